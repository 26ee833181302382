/*
 * Shows a map on which the user confirms a GPS position, sees which of up to three work sites it
 * is near, and then returns that position to the caller. Site coordinates arrive as string extras
 * in onCreate. They become markers and buttons once the map reports that it is initialized, and a
 * delayed handler message then turns on location tracking. The first location fix while
 * PushTracking is true picks the closest site, selects it and starts a reverse geocode whose
 * callback fills the address panel. Later fixes only refresh mLatitude and mLongitude, and every
 * exit path saves the last position to SessionData and removes the GPS listener.
 */
package norvefen.absent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.profile.ClientData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPOIItem.ImageOffset;
import net.daum.mf.map.api.MapPOIItem.MarkerType;
import net.daum.mf.map.api.MapPOIItem.ShowAnimationType;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapReverseGeoCoder.ReverseGeoCodingResultListener;
import net.daum.mf.map.api.MapView;
import net.daum.mf.map.api.MapView.CurrentLocationEventListener;
import net.daum.mf.map.api.MapView.MapType;
import net.daum.mf.map.api.MapView.MapViewEventListener;
import net.daum.mf.map.api.MapView.POIItemEventListener;
import net.norvefen.nffice.R;

public class AbsentMapActivity extends BaseFragmentActivity implements
		MapViewEventListener, CurrentLocationEventListener, POIItemEventListener, ReverseGeoCodingResultListener,
		OnClickListener, LocationListener {

	/* API KEY */
	private final static String APIKEY = "YOUR_DAUM_MAP_API_KEY";
	/**
	 * Passed to every MapReverseGeoCoder this activity creates; the map view itself gets APIKEY
	 * instead.
	 */
	private final static String LOCAL_APIKEY = "YOUR_DAUM_LOCAL_API_KEY";
	private final static String LOG_TAG = "AbsentMapActivity";
	
	/* MAP 컴포넌트 */
	private MapView mapView;
	/**
	 * Tracking button. Its background is absent_map_tracking_p while a fix is awaited and
	 * absent_map_tracking once onCurrentLocationUpdate has handled one.
	 */
	private ImageButton iv_btn;
	/**
	 * One button per work site. A button is hidden when its site has no coordinates, and its
	 * selected state marks the site whose details are shown.
	 */
	private ImageButton iv_com1;
	private ImageButton iv_com2;
	private ImageButton iv_com3;
	private ImageButton bt_close;
	/**
	 * Address panel. It starts hidden, is shown when a reverse geocode succeeds or fails, and is
	 * hidden again by bt_close or a single tap on the map.
	 */
	private LinearLayout ll_address;
	private TextView tv_address;
	private TextView tv_Group;
	private TextView tv_subGroup;
	private ProgressBar pb_spin;	

	/* 각각의 툴팁(근무지) 정보 */
	private MapPOIItem mCustomMarker1;
	/**
	 * A marker stays null when its site has no coordinates. The tracking and tap handlers check
	 * for null, and the buttons that select markers directly are hidden in that case.
	 */
	private MapPOIItem mCustomMarker2;
	private MapPOIItem mCustomMarker3;

	/* 현재 위치 추적 상태 및 좌표 */
	private boolean PushTracking = true;
	/**
	 * Both 0 until the map delivers a fix; the done menu item refuses to return a position while
	 * either is still 0.
	 */
	private double mLatitude;
	private double mLongitude;

	/* 근무지 다중 좌표 */
	private double myLat1;
	/**
	 * A site counts as absent when both its latitude and longitude are 0, and every per-site
	 * branch in this class tests that pair.
	 */
	private double myLon1;
	private double myLat2;
	private double myLon2;
	private double myLat3;
	private double myLon3;

	/**
	 * Replaced by a new coder for each lookup; the result callbacks receive the coder that
	 * finished as their parameter.
	 */
	private MapReverseGeoCoder mReverseGeoCoder = null;
	
	/* 마지막 위치 */
	private double LastLat;
	/**
	 * Read from the session once in onCreate, only to choose the first map center.
	 */
	private double LastLon;
	
	/**
	 * True from onCreate until the first location fix, which saves that fix to the session and
	 * clears it. After that, PushPOIItem toasts while tracking is restarted.
	 */
	private boolean isLast;
	private ClientData mClient;
	
	/**
	 * Holds the last position as strings; it is written on home, back, done, provider loss and the
	 * first fix.
	 */
	private SessionData mSession;

	/**
	 * Any message, whatever its content, switches the map to tracking without heading;
	 * onMapViewInitialized posts one with a 1000 ms delay.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
		}

	};

	private LocationManager lm;

	/**
	 * setInit must run first because the centering at the end needs mapView. The site coordinates
	 * read here are consumed later by createCustomMarker, when the map signals initialization.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_absent_map);
		
		mSession = new SessionData(this);

		isLast = true;
		setInit();

		LastLat = Double.valueOf(mSession.getLastLat());
		LastLon = Double.valueOf(mSession.getLastLon());

		// An extra equal to the string "0" means the site is absent; any other value is parsed.
		// For example, "37.5" gives 37.5, while "0.0" parses to 0.0 and is still treated as absent
		// by the numeric checks.
		if (!(getIntent().getStringExtra("mylat1").equals("0"))) {
			myLat1 = Double.valueOf(getIntent().getStringExtra("mylat1"));
		} else {
			myLat1 = 0;
		}
		if (!(getIntent().getStringExtra("mylon1").equals("0"))) {
			myLon1 = Double.valueOf(getIntent().getStringExtra("mylon1"));
		} else {
			myLon1 = 0;
		}
		
		if (!(getIntent().getStringExtra("mylat2").equals("0"))) {
			myLat2 = Double.valueOf(getIntent().getStringExtra("mylat2"));
		} else {
			myLat2 = 0;
		}
		if (!(getIntent().getStringExtra("mylon2").equals("0"))) {
			myLon2 = Double.valueOf(getIntent().getStringExtra("mylon2"));
		} else {
			myLon2 = 0;
		}
		
		if (!(getIntent().getStringExtra("mylat3").equals("0"))) {
			myLat3 = Double.valueOf(getIntent().getStringExtra("mylat3"));
		} else {
			myLat3 = 0;
		}
		if (!(getIntent().getStringExtra("mylon3").equals("0"))) {
			myLon3 = Double.valueOf(getIntent().getStringExtra("mylon3"));
		} else {
			myLon3 = 0;
		}
		
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Updates every 1000 ms or 10 distance units. onLocationChanged is empty, so positions
		// come from the map's onCurrentLocationUpdate. The registration is what lets
		// onProviderDisabled close the screen when GPS is switched off.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);

		// A saved position of 0.0,0.0 means none was stored, so the map keeps its current center;
		// otherwise it opens on the last saved position without animation.
		if (LastLat == 0.0 && LastLon == 0.0) {
			mapView.setMapCenterPoint(mapView.getMapCenterPoint(), false);
		} else {
			mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(LastLat, LastLon), false);
		}
		
	}

	public void setInit() {

		mClient = new ClientData(this);
		
		ViewUtil.setActionBar(getSupportActionBar(), this);

		// 지도상 지역/이미지 캐쉬 옵션
		MapView.setMapTilePersistentCacheEnabled(true);

		// DaumMapView 관련
		mapView = (MapView) findViewById(R.id.daumMapView);

		// Compoennt 연결
		iv_btn = (ImageButton) findViewById(R.id.iv_btn);
		// Starts in the waiting image because tracking begins as soon as the map is initialized.
		iv_btn.setBackgroundResource(R.drawable.absent_map_tracking_p);
		iv_btn.setOnClickListener(this);

		iv_com1 = (ImageButton) findViewById(R.id.iv_com1);
		iv_com1.setOnClickListener(this);

		iv_com2 = (ImageButton) findViewById(R.id.iv_com2);
		iv_com2.setOnClickListener(this);

		iv_com3 = (ImageButton) findViewById(R.id.iv_com3);
		iv_com3.setOnClickListener(this);

		bt_close = (ImageButton) findViewById(R.id.bt_close);
		bt_close.setOnClickListener(this);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_address.setVisibility(View.GONE);

		tv_Group = (TextView) findViewById(R.id.tv_group); // 회사명
		tv_subGroup = (TextView) findViewById(R.id.tv_subgroup); // 근무 지점명
		tv_address = (TextView) findViewById(R.id.tv_address); // 주소

		pb_spin = (ProgressBar) findViewById(R.id.pb_spin); // 프로그래스 바

		// DAUM API KEY 적용
		mapView.setDaumMapApiKey(APIKEY);

		// MapView관련 리스너들 등록
		mapView.setCurrentLocationEventListener(this);
		mapView.setMapViewEventListener(this);
		mapView.setPOIItemEventListener(this);

		mapView.setMapType(MapType.Standard);

		// Resets the position so that no stale value can be returned before a fix.
		mLatitude = 0;
		mLongitude = 0;

	}

	// 회사 현황을 알려줄 커스텀 마커
	private void createCustomMarker(MapView mapView) {
		// Each of the three blocks either hides the site button or builds a marker. The marker has
		// a small pin normally and a larger pin when selected, and its button is shown.
		if (myLat1 == 0 && myLon1 == 0) {
			iv_com1.setVisibility(View.GONE);
		} else {
			mCustomMarker1 = new MapPOIItem();
			// The callout reads as the group's short name followed by the site number, e.g. "(1)"
			// for the first site.
			mCustomMarker1.setItemName(mClient.getGroupShortName() + "(" + 1 + ")");
			// The tag is the site number that onPOIItemSelected and
			// onCalloutBalloonOfPOIItemTouched switch on.
			mCustomMarker1.setTag(1);
			mCustomMarker1.setMapPoint(MapPoint.mapPointWithGeoCoord(myLat1, myLon1));
			mCustomMarker1.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			mCustomMarker1.setCustomImageResourceId(R.drawable.absent_map_small_pin); 
			mCustomMarker1.setSelectedMarkerType(MarkerType.CustomImage);
			mCustomMarker1.setShowAnimationType(ShowAnimationType.SpringFromGround);
			mCustomMarker1.setCustomSelectedImageResourceId(R.drawable.absent_map_pin);
			mCustomMarker1.setShowDisclosureButtonOnCalloutBalloon(false);
			mCustomMarker1.setCustomImageAnchorPointOffset(new ImageOffset(24, 0));
			
			mapView.addPOIItem(mCustomMarker1);
			iv_com1.setVisibility(View.VISIBLE);
		}

		if (myLat2 == 0 && myLon2 == 0) {
			iv_com2.setVisibility(View.GONE);
		} else {

			mCustomMarker2 = new MapPOIItem();
			mCustomMarker2.setItemName(mClient.getGroupShortName() + "(" + 2 + ")");
			mCustomMarker2.setTag(2);
			mCustomMarker2.setMapPoint(MapPoint.mapPointWithGeoCoord(myLat2, myLon2));
			mCustomMarker2.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			mCustomMarker2.setCustomImageResourceId(R.drawable.absent_map_small_pin); 
			mCustomMarker2.setSelectedMarkerType(MarkerType.CustomImage);
			mCustomMarker2.setShowAnimationType(ShowAnimationType.SpringFromGround);
			mCustomMarker2.setCustomSelectedImageResourceId(R.drawable.absent_map_pin);
			mCustomMarker2.setShowDisclosureButtonOnCalloutBalloon(false);
			mCustomMarker2.setCustomImageAnchorPointOffset(new ImageOffset(24, 0));
			
			mapView.addPOIItem(mCustomMarker2);
			iv_com2.setVisibility(View.VISIBLE);
		}

		if (myLat3 == 0 && myLon3 == 0) {
			iv_com3.setVisibility(View.GONE);
		} else {

			mCustomMarker3 = new MapPOIItem();
			mCustomMarker3.setItemName(mClient.getGroupShortName() + "(" + 3 + ")");
			mCustomMarker3.setTag(3);
			mCustomMarker3.setMapPoint(MapPoint.mapPointWithGeoCoord(myLat3, myLon3));
			mCustomMarker3.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			mCustomMarker3.setCustomImageResourceId(R.drawable.absent_map_small_pin); 
			mCustomMarker3.setSelectedMarkerType(MarkerType.CustomImage);
			mCustomMarker3.setShowAnimationType(ShowAnimationType.SpringFromGround);
			mCustomMarker3.setCustomSelectedImageResourceId(R.drawable.absent_map_pin);
			mCustomMarker3.setShowDisclosureButtonOnCalloutBalloon(false);
			mCustomMarker3.setCustomImageAnchorPointOffset(new ImageOffset(24, 0));
			
			mapView.addPOIItem(mCustomMarker3);
			iv_com3.setVisibility(View.VISIBLE);
		}
	}

	// 위치 확인 및 전송
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setTitle("GPS 위치 확인");
		// Id 90 is the done action handled in onOptionsItemSelected.
		menu.add(0, 90, 0, "gps_ok").setTitle("완료").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	/**
	 * Home saves the position and finishes without setting a result code. Execution then falls
	 * through to the id 90 check and the superclass call.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			mSession.setLastLat(String.valueOf(mLatitude));
			mSession.setLastLon(String.valueOf(mLongitude));
			lm.removeUpdates(this);
			finish();
			break;
		}

		if (item.getItemId() == 90) {
			// While the first fix is still awaited, only a warning dialog is shown and the screen
			// stays open.
			if (PushTracking) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("경고");
				alertDialog.setMessage("현재 위치를 갱신중입니다.");
				alertDialog.setPositiveButton("확인", null);
				alertDialog.show();
			} else {

				// A fix exists only when both coordinates are nonzero. Otherwise the case is
				// handed to AbsentDialog.isGPS_LongTime and the screen stays open.
				if (mLatitude != 0 && mLongitude != 0) {
					mSession.setLastLat(String.valueOf(mLatitude));
					mSession.setLastLon(String.valueOf(mLongitude));
					
					// The launching intent is reused as the result data, carrying the position as
					// the double extras "Latitude" and "Longitude" with RESULT_OK.
					Intent i = getIntent();
					i.putExtra("Latitude", mLatitude);
					i.putExtra("Longitude", mLongitude);

					setResult(RESULT_OK, i);
					lm.removeUpdates(this);
					finish();

				} else {
					AbsentDialog.isGPS_LongTime(this);

				}

			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onLocationChanged(Location location) {
	}

	/**
	 * Losing the GPS provider ends the screen with result code 10 after saving the position.
	 */
	public void onProviderDisabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			mSession.setLastLat(String.valueOf(mLatitude));
			mSession.setLastLon(String.valueOf(mLongitude));
			
			Intent i = getIntent();
			setResult(10, i);
			lm.removeUpdates(this);
			finish();
		}
	}

	public void onProviderEnabled(String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
		}
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		// Only the first back event is handled here; repeats go to the superclass. Tracking is
		// turned off before finishing, and the result code is 11.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mSession.setLastLat(String.valueOf(mLatitude));
			mSession.setLastLon(String.valueOf(mLongitude));
			mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
			
			Intent i = getIntent();
			setResult(11, i);

			lm.removeUpdates(this);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		

		return result;
	}

	/**
	 * Dispatches on the marker tag, so tags other than 1 to 3 are ignored.
	 */
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView,
			MapPOIItem mapPOIItem) {
		// POIItem 어노테이션 클릭하면 들어오는 곳.

		switch (mapPOIItem.getTag()) {

		case 1:
			PushPOIItem(1);
			break;

		case 2:
			PushPOIItem(2);

			break;

		case 3:
			PushPOIItem(3);

			break;
		}

	}

	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView arg0, MapPOIItem arg1,
			MapPOIItem.CalloutBalloonButtonType arg2) {
	}

	@Override
	public void onDraggablePOIItemMoved(MapView arg0, MapPOIItem arg1,
			MapPoint arg2) {

	}

	/**
	 * The tracking button first checks location settings through AbsentUtil. If they are enabled,
	 * it sets PushTracking again, clears every site selection and turns tracking on, so the next
	 * fix picks the nearest site anew.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn:
			if (!AbsentUtil.isLocationSetting(this)) {
				AbsentDialog.isGPS_Dialog(this);
			} else {
				PushTracking = true;
				pb_spin.setVisibility(View.VISIBLE);
				iv_btn.setBackgroundResource(R.drawable.absent_map_tracking_p);
				iv_com1.setSelected(false);
				iv_com2.setSelected(false);
				iv_com3.setSelected(false);
				
				if (mCustomMarker1 != null) {
					mapView.deselectPOIItem(mCustomMarker1);
				}

				if (mCustomMarker2 != null) {
					mapView.deselectPOIItem(mCustomMarker2);
				}

				if (mCustomMarker3 != null) {
					mapView.deselectPOIItem(mCustomMarker3);
				}
				
				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
			}
			break;

		case R.id.iv_com1:
			// Selects the marker and shows its site details directly. While PushTracking is true,
			// PushPOIItem undoes the selection instead.
			mapView.selectPOIItem(mCustomMarker1, true);
			PushPOIItem(1);
			break;

		case R.id.iv_com2:
			mapView.selectPOIItem(mCustomMarker2, true);
			PushPOIItem(2);
			break;

		case R.id.iv_com3:
			mapView.selectPOIItem(mCustomMarker3, true);
			PushPOIItem(3);
			break;

		case R.id.bt_close:
			ll_address.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Same dispatch as a callout tap, so selecting a marker on the map shows its site details.
	 */
	@Override
	public void onPOIItemSelected(MapView mapview, MapPOIItem mapPOIItem) {
		// POIItem 어노테이션 클릭하면 들어오는 곳.

		switch (mapPOIItem.getTag()) {

		case 1:
			PushPOIItem(1);
			break;

		case 2:
			PushPOIItem(2);

			break;

		case 3:
			PushPOIItem(3);

			break;
		}

	}

	/**
	 * While a fix is awaited, any marker selection is undone so the automatic choice in
	 * onCurrentLocationUpdate is not pre-empted. Otherwise the chosen site is shown, centered with
	 * animation and reverse geocoded, and tracking is switched off so the map stays on the site.
	 */
	public void PushPOIItem(int tag) {
		if (PushTracking) {
			if (mCustomMarker1 != null) {
				mapView.deselectPOIItem(mCustomMarker1);
			}

			if (mCustomMarker2 != null) {
				mapView.deselectPOIItem(mCustomMarker2);
			}

			if (mCustomMarker3 != null) {
				mapView.deselectPOIItem(mCustomMarker3);
			}
			
			// isLast is false only after the first fix, so this toast appears only when tracking
			// was restarted with the tracking button.
			if(!isLast) {
				Toast.makeText(this, "현재 위치를 갱신중입니다.", Toast.LENGTH_SHORT).show();
			}
		} else {
			
			tv_Group.setText(mClient.getGroupName());
			switch (tag) {
			case 1:
				tv_subGroup.setText("근무지위치1");
				iv_com1.setSelected(true);
				iv_com2.setSelected(false);
				iv_com3.setSelected(false);

				mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(myLat1, myLon1), true);

				mReverseGeoCoder = new MapReverseGeoCoder(LOCAL_APIKEY, MapPoint.mapPointWithGeoCoord(myLat1, myLon1), this, this);
				mReverseGeoCoder.startFindingAddress();

				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);

				break;

			case 2:
				tv_subGroup.setText("근무지위치2");
				iv_com1.setSelected(false);
				iv_com2.setSelected(true);
				iv_com3.setSelected(false);

				mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(myLat2, myLon2), true);

				mReverseGeoCoder = new MapReverseGeoCoder(LOCAL_APIKEY, MapPoint.mapPointWithGeoCoord(myLat2, myLon2), this, this);
				mReverseGeoCoder.startFindingAddress();

				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);

				break;

			case 3:
				tv_subGroup.setText("근무지위치3");
				iv_com1.setSelected(false);
				iv_com2.setSelected(false);
				iv_com3.setSelected(true);

				mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(myLat3, myLon3), true);

				mReverseGeoCoder = new MapReverseGeoCoder(LOCAL_APIKEY, MapPoint.mapPointWithGeoCoord(myLat3, myLon3), this, this);
				mReverseGeoCoder.startFindingAddress();

				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);

				break;
			}
		}
	}

	/**
	 * Every update stores the position. Only the first update after PushTracking becomes true
	 * picks a site, hides the spinner and re-centers the map.
	 */
	@Override
	public void onCurrentLocationUpdate(MapView mapView,
			MapPoint currentLocation, float accuracyInMeters) {
		
		MapPoint.GeoCoordinate mapPointGeo = currentLocation.getMapPointGeoCoord();
		mLatitude = mapPointGeo.latitude;
		mLongitude = mapPointGeo.longitude;
		
		if (PushTracking) {
			Toast.makeText(this, "현 위치는 약 50m 오차가 있을수 있습니다.", Toast.LENGTH_SHORT).show();
			
			pb_spin.setVisibility(View.GONE);
			iv_btn.setBackgroundResource(R.drawable.absent_map_tracking);
			
			// An absent site keeps a distance of 0, which the selection below treats as "no site".
			double ans1 = 0, ans2 = 0, ans3 = 0;
			if (myLat1 == 0 && myLon1 == 0) {
				ans1 = 0;
			} else {
				ans1 = AbsentUtil.Distance(mLatitude, mLongitude, myLat1, myLon1);
			}
			
			if (myLat2 == 0 && myLon2 == 0){
				ans2 = 0;
			} else {
				ans2 = AbsentUtil.Distance(mLatitude, mLongitude, myLat2, myLon2);
			}
			
			if (myLat3 == 0 && myLon3 == 0){
				ans3 = 0;
			} else {
				ans3 = AbsentUtil.Distance(mLatitude, mLongitude, myLat3, myLon3);
				System.out.println("ans3= "+ans3);
			}
			
			// 가장 가까운 근무지 선택, 500 초과 시 4 (선택 없음)
			int tag = 1;
							
			// The nearest nonzero distance wins, and a winner above 500 becomes tag 4. For
			// example, distances 300, 120 and 800 give min(300,120)=120, then min(120,800)=120, so
			// tag 2. Distances 700, 900 and 0 give tag 1, which becomes 4 because 700>500.
			if (ans1!= 0){
				if (ans2!=0){
					if(ans3!=0){
						if (Math.min(ans1, ans2) == ans1) {
							if (Math.min(ans1, ans3) == ans1) {
								tag = 1;
								if(ans1>500){
									tag = 4;
								}
							} else {
								tag = 3;
								if(ans3>500){
									tag = 4;
								}
							}
						} else {
							if (Math.min(ans2, ans3) == ans2) {
								tag = 2;
								if(ans2>500){
									tag = 4;
								}
							}else{
								tag = 3;
								if(ans3>500){
									tag = 4;
								}
							}
						}
					} else {
						if (Math.min(ans1, ans2) == ans1) {
							tag = 1;
							if(ans1>500){
								tag = 4;
							}
						} else {
							tag = 2;
							if(ans2>500){
								tag = 4;
							}
						}
					}
				} else {
					if (ans3 != 0 && Math.min(ans1, ans3) != ans1) {
						tag = 3;
						if(ans3>500){
							tag = 4;
						}
					} else {
						tag = 1;
						if(ans1>500){
							tag = 4;
						}
					}
				}
			} else {
				tag = 4;
				if (ans2 != 0 && (ans3 == 0 || Math.min(ans2, ans3) == ans2)) {
					if (ans2 <= 500) {
						tag = 2;
					}
				} else if (ans3 != 0) {
					if (ans3 <= 500) {
						tag = 3;
					}
				}
			}
			
			// Tag 4 matches no case in startSelect, so only the group name is set and no site is
			// selected.
			startSelect(tag);

			// Centers on the device without animation, after startSelect has selected the chosen
			// marker.
			mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(mLatitude, mLongitude), false);

			// Later updates only refresh the stored coordinates until the tracking button sets
			// this again.
			PushTracking = false;
		}

		// Saves the first fix once, so the next launch can open centered on it.
		if (isLast) {
			mSession.setLastLat(String.valueOf(mLatitude));
			mSession.setLastLon(String.valueOf(mLongitude));
			isLast = false;
		}
	}

	/**
	 * Unlike PushPOIItem, this neither re-centers nor turns tracking off, and it only marks the
	 * chosen button. The tracking button clears the other buttons before tracking restarts.
	 */
	public void startSelect(int tag) {
		tv_Group.setText(mClient.getGroupName());

		switch (tag) {

		case 1:
			tv_subGroup.setText("근무지위치1");

			mapView.selectPOIItem(mCustomMarker1, true);

			mReverseGeoCoder = new MapReverseGeoCoder(LOCAL_APIKEY, MapPoint.mapPointWithGeoCoord(myLat1, myLon1), this, this);
			mReverseGeoCoder.startFindingAddress();

			iv_com1.setSelected(true);

			break;

		case 2:
			tv_subGroup.setText("근무지위치2");

			mapView.selectPOIItem(mCustomMarker2, true);

			mReverseGeoCoder = new MapReverseGeoCoder(LOCAL_APIKEY, MapPoint.mapPointWithGeoCoord(myLat2, myLon2), this, this);
			mReverseGeoCoder.startFindingAddress();

			iv_com2.setSelected(true);

			break;

		case 3:
			tv_subGroup.setText("근무지위치3");

			mapView.selectPOIItem(mCustomMarker3, true);

			mReverseGeoCoder = new MapReverseGeoCoder(LOCAL_APIKEY, MapPoint.mapPointWithGeoCoord(myLat3, myLon3), this, this);
			mReverseGeoCoder.startFindingAddress();

			iv_com3.setSelected(true);

			break;
		}
	}

	@Override
	public void onCurrentLocationDeviceHeadingUpdate(MapView mapView,
			float headingAngle) {
	}

	@Override
	public void onCurrentLocationUpdateCancelled(MapView arg0) {

	}

	/**
	 * PushTracking is not reset here, so the done action keeps showing its warning until a fix
	 * arrives.
	 */
	@Override
	public void onCurrentLocationUpdateFailed(MapView mapView) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("경고");
		alertDialog.setMessage("현재 위치 찾기에 실패하였습니다.");
		alertDialog.setPositiveButton("확인", null);
		alertDialog.show();
	}

	@Override
	public void onMapViewCenterPointMoved(MapView arg0, MapPoint mapPoint) {
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
	}

	@Override
	public void onMapViewDoubleTapped(MapView arg0, MapPoint mapPoint) {
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
	}

	@Override
	public void onMapViewLongPressed(MapView arg0, MapPoint mapPoint) {
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
	}

	@Override
	public void onMapViewDragEnded(MapView arg0, MapPoint mapPoint) {
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
	}

	@Override
	public void onMapViewDragStarted(MapView arg0, MapPoint mapPoint) {
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
	}

	/**
	 * Sets PushTracking and the spinner before tracking starts. Markers are built here, using the
	 * coordinates read in onCreate, and tracking is enabled 1000 ms later through the handler.
	 */
	@Override
	public void onMapViewInitialized(MapView arg0) {

		PushTracking = true;
		pb_spin.setVisibility(View.VISIBLE);
		mapView.setShowCurrentLocationMarker(true);
		mapView.setCurrentLocationRadius(150);
		// An alpha of 30 out of 255 keeps the location circle mostly transparent.
		mapView.setCurrentLocationRadiusFillColor(Color.argb(30, 255, 59, 48));
		mapView.setCurrentLocationRadiusStrokeColor(Color.argb(30, 255, 59, 48));
		
		// on/off 할때 각각 다르게 설정한다.
		ImageOffset trackingImageAnchorPointOffset = new ImageOffset(16, 16);
		ImageOffset directionImageAnchorPointOffset = new ImageOffset(65, 65);
		ImageOffset offImageAnchorPointOffset = new ImageOffset(15, 15);
		
		// The same drawable serves both tracking and non-tracking states, with anchor offsets of
		// 16,16 and 15,15.
		mapView.setCustomCurrentLocationMarkerTrackingImage(R.drawable.absent_map_present, trackingImageAnchorPointOffset);
		mapView.setCustomCurrentLocationMarkerImage(R.drawable.absent_map_present, offImageAnchorPointOffset);

		createCustomMarker(mapView);
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
	}

	@Override
	public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();

		// Every marker built in createCustomMarker has absent_map_pin as its selected image, so
		// for any existing marker this hides the address panel and unmarks its button.
		if (mCustomMarker1 != null) {

			if (mCustomMarker1.getCustomSelectedImageResourceId() == R.drawable.absent_map_pin) {
				ll_address.setVisibility(View.GONE);
				iv_com1.setSelected(false);
			}
		}
		if (mCustomMarker2 != null) {

			if (mCustomMarker2.getCustomSelectedImageResourceId() == R.drawable.absent_map_pin) {
				ll_address.setVisibility(View.GONE);
				iv_com2.setSelected(false);
			}
		}
		if (mCustomMarker3 != null) {

			if (mCustomMarker3.getCustomSelectedImageResourceId() == R.drawable.absent_map_pin) {
				ll_address.setVisibility(View.GONE);
				iv_com3.setSelected(false);
			}
		}
	}

	@Override
	public void onMapViewZoomLevelChanged(MapView arg0, int arg1) {}

	/******************************************************************************************/
	@Override
	public void onReverseGeoCoderFoundAddress(
			MapReverseGeoCoder mReverseGeoCoder, String address) {
		mReverseGeoCoder.toString();
		// Both the success and failure callbacks end here, so the panel appears after every
		// lookup.
		onFinishReverseGeoCoding(address);
	}

	@Override
	public void onReverseGeoCoderFailedToFindAddress(
			MapReverseGeoCoder mReverseGeoCoder) {
		// On failure the panel shows a fixed failure message instead of an address.
		onFinishReverseGeoCoding("주소 불러오기 실패");
	}

	/**
	 * Replaces the previous address; a lookup that finishes late overwrites whatever site is shown
	 * at that moment.
	 */
	private void onFinishReverseGeoCoding(String result) {
		tv_address.setText(result);
		ll_address.setVisibility(View.VISIBLE);
	}
	/******************************************************************************************/

	@Override
	protected void onPause() {
		super.onPause();
		// Stops GPS updates when paused. The exit paths also remove updates before finishing.
		lm.removeUpdates(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
	}

}
