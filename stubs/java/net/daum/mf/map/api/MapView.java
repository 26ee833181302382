/*
 * Stand-in for the Daum map SDK (net.daum.mf.map.api), which no registry serves: only the members
 * the app calls. A plain view with no map tiles: it holds the centre, the markers and the device
 * location, and draws the markers and the location circle around the centre. Tracking takes the
 * device location from LocationManager's GPS provider.
 */
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the centre, the markers, the selection and the last device fix in fields that onDraw
 * reads, and the setters for centre, markers and selection call invalidate so the view is redrawn.
 * Turning tracking on registers the gps listener with LocationManager. Each fix then goes through
 * deliver, which drops it once tracking is off, stores it, redraws and passes it to the location
 * listener. Positions are drawn as offsets from the centre at a fixed metres-per-pixel scale.
 */
public class MapView extends View {

	public enum MapType { Standard }

	public enum CurrentLocationTrackingMode { TrackingModeOff, TrackingModeOnWithoutHeading }

	public interface MapViewEventListener {
		void onMapViewInitialized(MapView mapView);
		void onMapViewCenterPointMoved(MapView mapView, MapPoint point);
		void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);
		void onMapViewSingleTapped(MapView mapView, MapPoint point);
		void onMapViewDoubleTapped(MapView mapView, MapPoint point);
		void onMapViewLongPressed(MapView mapView, MapPoint point);
		void onMapViewDragStarted(MapView mapView, MapPoint point);
		void onMapViewDragEnded(MapView mapView, MapPoint point);
		void onMapViewMoveFinished(MapView mapView, MapPoint point);
	}

	public interface CurrentLocationEventListener {
		void onCurrentLocationUpdate(MapView mapView, MapPoint point, float accuracyInMeters);
		void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float headingAngle);
		void onCurrentLocationUpdateFailed(MapView mapView);
		void onCurrentLocationUpdateCancelled(MapView mapView);
	}

	public interface POIItemEventListener {
		void onPOIItemSelected(MapView mapView, MapPOIItem item);
		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem item);
		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem item, MapPOIItem.CalloutBalloonButtonType type);
		void onDraggablePOIItemMoved(MapView mapView, MapPOIItem item, MapPoint point);
	}

	/** Metres per pixel of the drawing. */
	private static final float SCALE = 2f;

	private MapViewEventListener mapListener;
	private CurrentLocationEventListener locationListener;
	private final List<MapPOIItem> items = new ArrayList<MapPOIItem>();
	private MapPOIItem selected;
	private MapPoint center = MapPoint.mapPointWithGeoCoord(0, 0);
	private Location location;
	private boolean tracking, showLocationMarker;
	private int radius, radiusFill, radiusStroke, locationImage, trackingImage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final LocationListener gps = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			deliver(l);
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (tracking && locationListener != null) locationListener.onCurrentLocationUpdateFailed(MapView.this);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setMapTilePersistentCacheEnabled(boolean enabled) {
	}

	/**
	 * The key is ignored, so no key check ever fails here. The Daum SDK, by contrast,
	 * authenticates the key before it shows a map.
	 */
	public void setDaumMapApiKey(String key) {
	}

	public void setMapType(MapType type) {
	}

	public void setMapViewEventListener(MapViewEventListener l) {
		mapListener = l;
	}

	public void setCurrentLocationEventListener(CurrentLocationEventListener l) {
		locationListener = l;
	}

	/**
	 * The listener is dropped, so marker selection and callout callbacks never fire in this stub.
	 * The Daum SDK reports taps on markers to this listener.
	 */
	public void setPOIItemEventListener(POIItemEventListener l) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (mapListener != null) mapListener.onMapViewInitialized(MapView.this);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		setCurrentLocationTrackingMode(CurrentLocationTrackingMode.TrackingModeOff);
		super.onDetachedFromWindow();
	}

	public void setMapCenterPoint(MapPoint point, boolean animated) {
		center = point;
		invalidate();
	}

	public MapPoint getMapCenterPoint() {
		return center;
	}

	public void addPOIItem(MapPOIItem item) {
		items.add(item);
		invalidate();
	}

	public void selectPOIItem(MapPOIItem item, boolean animated) {
		if (item != null) {
			selected = item;
			invalidate();
		}
	}

	public void deselectPOIItem(MapPOIItem item) {
		if (item != null && item == selected) {
			selected = null;
			invalidate();
		}
	}

	/** On: the last GPS fix at once (if any), then every new one; off: no more updates. */
	public void setCurrentLocationTrackingMode(CurrentLocationTrackingMode mode) {
		LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean on = mode != CurrentLocationTrackingMode.TrackingModeOff;
		if (on == tracking) return;
		tracking = on;
		try {
			if (!on) {
				lm.removeUpdates(gps);
				if (locationListener != null) locationListener.onCurrentLocationUpdateCancelled(this);
				return;
			}
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps, Looper.getMainLooper());
			final Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				post(new Runnable() {
					@Override
					public void run() {
						deliver(last);
					}
				});
			}
		} catch (RuntimeException e) {
			tracking = false;
			if (locationListener != null) locationListener.onCurrentLocationUpdateFailed(this);
		}
	}

	private void deliver(Location l) {
		if (!tracking) return;
		location = l;
		invalidate();
		if (locationListener != null) {
			locationListener.onCurrentLocationUpdate(this, MapPoint.mapPointWithGeoCoord(l.getLatitude(), l.getLongitude()), l.getAccuracy());
		}
	}

	public void setShowCurrentLocationMarker(boolean show) {
		showLocationMarker = show;
	}

	public void setCurrentLocationRadius(int meters) {
		radius = meters;
	}

	public void setCurrentLocationRadiusFillColor(int color) {
		radiusFill = color;
	}

	public void setCurrentLocationRadiusStrokeColor(int color) {
		radiusStroke = color;
	}

	public void setCustomCurrentLocationMarkerTrackingImage(int resId, MapPOIItem.ImageOffset offset) {
		trackingImage = resId;
	}

	public void setCustomCurrentLocationMarkerImage(int resId, MapPOIItem.ImageOffset offset) {
		locationImage = resId;
	}

	/** Pixel offset of a point from the centre (north up). */
	private float[] toScreen(double lat, double lon) {
		MapPoint.GeoCoordinate c = center.getMapPointGeoCoord();
		float dx = (float) ((lon - c.longitude) * 111320 * Math.cos(Math.toRadians(c.latitude)) / SCALE);
		float dy = (float) ((c.latitude - lat) * 110540 / SCALE);
		return new float[] { getWidth() / 2f + dx, getHeight() / 2f + dy };
	}

	private void drawImage(Canvas canvas, int resId, float[] p, int ax, int ay) {
		if (resId == 0) return;
		Drawable d = getResources().getDrawable(resId);
		int w = Math.max(d.getIntrinsicWidth(), 24), h = Math.max(d.getIntrinsicHeight(), 24);
		int left = (int) p[0] - ax, top = (int) p[1] - (ay == 0 ? h : ay);
		d.setBounds(left, top, left + w, top + h);
		d.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xE6));
		for (MapPOIItem item : items) {
			MapPoint.GeoCoordinate g = item.mapPoint.getMapPointGeoCoord();
			drawImage(canvas, item == selected ? item.customSelectedImageResourceId : item.customImageResourceId,
					toScreen(g.latitude, g.longitude), item.anchor.x, item.anchor.y);
		}
		if (showLocationMarker && location != null) {
			float[] p = toScreen(location.getLatitude(), location.getLongitude());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(radiusFill);
			canvas.drawCircle(p[0], p[1], radius / SCALE, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(radiusStroke);
			canvas.drawCircle(p[0], p[1], radius / SCALE, paint);
			drawImage(canvas, tracking ? trackingImage : locationImage, p, 16, 16);
		}
	}

}
