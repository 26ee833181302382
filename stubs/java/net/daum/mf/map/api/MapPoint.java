/*
 * Stand-in for the Daum map SDK (net.daum.mf.map.api), which no registry serves: only the members
 * the app calls. A point on the map by its WGS84 coordinates.
 */
package net.daum.mf.map.api;

public class MapPoint {

	public static class GeoCoordinate {
		public double latitude;
		public double longitude;

		GeoCoordinate(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private final GeoCoordinate geo;

	private MapPoint(double latitude, double longitude) {
		geo = new GeoCoordinate(latitude, longitude);
	}

	public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
		return new MapPoint(latitude, longitude);
	}

	public GeoCoordinate getMapPointGeoCoord() {
		return new GeoCoordinate(geo.latitude, geo.longitude);
	}

}
