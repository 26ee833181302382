/*
 * Stand-in for the Daum map SDK (net.daum.mf.map.api), which no registry serves: only the members
 * the app calls. Looks the address of a point up with the platform's Geocoder on a worker thread
 * and answers on the activity's UI thread.
 */
package net.daum.mf.map.api;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class MapReverseGeoCoder {

	public interface ReverseGeoCodingResultListener {
		void onReverseGeoCoderFoundAddress(MapReverseGeoCoder coder, String address);

		void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder coder);
	}

	private final MapPoint point;
	private final ReverseGeoCodingResultListener listener;
	private final Activity activity;

	public MapReverseGeoCoder(String apiKey, MapPoint point, ReverseGeoCodingResultListener listener, Activity activity) {
		this.point = point;
		this.listener = listener;
		this.activity = activity;
	}

	public void startFindingAddress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String found = null;
				try {
					MapPoint.GeoCoordinate geo = point.getMapPointGeoCoord();
					List<Address> list = new Geocoder(activity, Locale.KOREA).getFromLocation(geo.latitude, geo.longitude, 1);
					if (list != null && !list.isEmpty()) {
						found = list.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					found = null;
				}
				final String address = found;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (address == null) {
							listener.onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder.this);
						} else {
							listener.onReverseGeoCoderFoundAddress(MapReverseGeoCoder.this, address);
						}
					}
				});
			}
		}).start();
	}

}
