/*
 * Stand-in for the Daum map SDK (net.daum.mf.map.api), which no registry serves: only the members
 * the app calls. A marker that MapView draws at its point, with its selected image when selected.
 */
package net.daum.mf.map.api;

public class MapPOIItem {

	public enum MarkerType { CustomImage }

	public enum ShowAnimationType { SpringFromGround }

	public enum CalloutBalloonButtonType { MainButton }

	public static class ImageOffset {
		final int x, y;

		public ImageOffset(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	String itemName;
	int tag;
	MapPoint mapPoint;
	int customImageResourceId;
	int customSelectedImageResourceId;
	ImageOffset anchor = new ImageOffset(0, 0);

	public void setItemName(String name) {
		itemName = name;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void setMapPoint(MapPoint point) {
		mapPoint = point;
	}

	public void setMarkerType(MarkerType type) {
	}

	public void setSelectedMarkerType(MarkerType type) {
	}

	public void setShowAnimationType(ShowAnimationType type) {
	}

	public void setShowDisclosureButtonOnCalloutBalloon(boolean show) {
	}

	public void setCustomImageResourceId(int resId) {
		customImageResourceId = resId;
	}

	public void setCustomSelectedImageResourceId(int resId) {
		customSelectedImageResourceId = resId;
	}

	public int getCustomSelectedImageResourceId() {
		return customSelectedImageResourceId;
	}

	public void setCustomImageAnchorPointOffset(ImageOffset offset) {
		anchor = offset;
	}

}
