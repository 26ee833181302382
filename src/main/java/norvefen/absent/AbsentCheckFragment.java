/*
 * Runs an attendance screen that fetches the day's check-in and check-out data through
 * AbsentAsyncPro, draws start and end flags and a running figure around a 24-hour dial, and drives
 * one push button for check-in or check-out. A delayed message 101 loads session ids and screen
 * width and requests the data. SettingValue and reSettingValue then build the dial and button from
 * the shared static map and start a START tick that fires every second. The tick redraws when the
 * minute changes and refetches at the start time, one minute after it, and at 00:00 and 00:01.
 * With GPS in use, a press goes through AbsentMapActivity and onActivityResult before coordinates
 * are sent, and the Step2 and Step3 methods carry the dialog choice into a second request.
 */
package norvefen.absent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import norvefen.absent.calendar.AbsentCalendarActivity;
import norvefen.data.SessionData;
import norvefen.main.MenuFragment;
import norvefen.main.PageChange;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.StringUtil;
import norvefen.util.pagertransformer.DepthPageTransformer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.norvefen.nffice.R;

@SuppressLint({ "ValidFragment", "NewApi" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AbsentCheckFragment extends SherlockFragment implements
		View.OnClickListener, AbsentCallback {
	// Command codes sent as the first string argument to AbsentAsyncPro.execute and also used as
	// handler message codes; GPS_NO and GPS_ERROR share the value 305.
	public static final int GPS_PRO = 300, GOWORK_PRO = 301, LEAVE_PRO = 302, LATE_PRO = 303,
			EARLY_LEAVE_PRO = 304, GPS_NO = 305, GPS_ERROR = 305, RE_SETTING = 306, START = 307,
			GOWORK = 309, LEAVE = 310, DETAIL = 311, MONTHDATA = 312, DAYDATA = 313;
	public final static String Go_Work = "출근", Leave_Work = "퇴근",
			Late_Work = "지각", Early_Leave = "조퇴", Normal_Work = "정상";
	public static AbsentCheckFragment mAbsentCheckFragment;
	public Context mContext;
	private ViewPager mPager;
	private LinearLayout mPageMark;
	private AbsentPagerAdapter mPagerAdapter;
	private FrameLayout fl_arc;
	private AbsentProgress arc;
	private ImageView iv_push;
	private TextView tv_date;
	// Offsets added to iv_id (32768) to give dynamic views known ids: the runner gets 32770, the
	// start flag 32823 and the end flag 32834, so later calls can find and remove them.
	private int iv_num, iv_num_go, iv_num_leave, iv_id;
	public static boolean isGPS;
	public boolean AbsentCheck;
	private float tempMin, empty;
	private int mPrevPosition, deviceWidth;
	// Static, so it is shared by every instance of this fragment; it is written to and read back
	// from the saved-instance bundle.
	public static HashMap<String, String> Absent_ArrayList;
	private DisplayMetrics displayMetrics;
	private View rootView;
	private final int COUNT = 1;
	private SessionData mSession;
	private String token, myID, companyURL, companyID, currentTime, startTime,
			endTime, goWorkTime, leaveWorkTime, nightOvertime, holidayOvertime,
			flag, earlyLeaveWork, workPlace, lat1, lon1, lat2, lon2, lat3,
			lon3, absence;
	private PageChange mListener;
	private boolean isGoWork, isLeave;

	// Resets every field to its starting value and cancels pending START ticks; it runs on attach,
	// on detach and from StopHandler, so each attach starts with no view and no data.
	public void init() {
		Absent_ArrayList = null;
		AbsentCheck = false;
		isGPS = false;
		iv_num = 1;
		iv_num_go = 55;
		iv_num_leave = 66;
		iv_id = 32768;
		mPrevPosition = 0;

		token = null;
		myID = null;
		companyURL = null;
		companyID = null;
		currentTime = null;
		startTime = null;
		endTime = null;
		goWorkTime = null;
		leaveWorkTime = null;
		nightOvertime = null;
		holidayOvertime = null;
		flag = null;
		earlyLeaveWork = null;
		workPlace = null;
		lat1 = null;
		lon1 = null;
		lat2 = null;
		lon2 = null;
		lat3 = null;
		lon3 = null;
		absence = null;

		tempMin = 0;
		deviceWidth = 0;
		empty = 0;
		rootView = null;
		mPager = null;
		mPagerAdapter = null;
		displayMetrics = null;
		mHandler.removeMessages(START);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		init();
		// Also drops a pending initial-load message so the handler does not touch the activity
		// after detach.
		mHandler.removeMessages(101);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		// The host activity must implement PageChange, otherwise this cast throws
		// ClassCastException.
		mListener = (PageChange) activity;
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// onAttach's init clears rootView, so a fresh view is inflated after each attach; the else
		// branch reuses the view when onCreateView runs again while still attached, and first
		// detaches it because a view cannot have two parents.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.f_absentcheck, container,
					false);
			setHasOptionsMenu(true);
			setInit(rootView);

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAbsentCheckFragment = this;

		//google Analytics
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore the map comes back from the bundle and message 101 is not posted, so no load
		// or tick is started here.
		if (savedInstanceState != null) {
			Absent_ArrayList = (HashMap<String, String>) savedInstanceState
					.getSerializable("Absent_ArrayList");
		} else {
			// The half-second delay runs the initial load after the view and activity are set up.
			mHandler.sendEmptyMessageDelayed(101, 500);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Absent_ArrayList", Absent_ArrayList);
	}

	public void setInit(View view) {
		arc = (AbsentProgress) view.findViewById(R.id.arc);
		fl_arc = (FrameLayout) view.findViewById(R.id.fl_arc);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		mPager = (ViewPager) view.findViewById(R.id.absent_pager);
		mPageMark = (LinearLayout) view.findViewById(R.id.page_mark);
		mPageMark.setVisibility(View.GONE);

		iv_push = (ImageView) view.findViewById(R.id.iv_push);
		iv_push.setOnClickListener(this);
		// Shows today's date in the header, built from the current clock time.
		long now = System.currentTimeMillis();
		// 현재시간을 date 변수에 저장한다.
		Date date = new Date(now);
		// 시간을 나타냇 포맷을 정한다 ( yyyy/MM/dd 같은 형태로 변형 가능 )
		SimpleDateFormat CurDateFormat = new SimpleDateFormat(
				"yyyy년 MM월 dd일");
		// strCurDate 변수에 값을 저장한다.
		String strCurDate = CurDateFormat.format(date);
		// 텍스트뷰에 현재 날짜가 출력된다.
		tv_date.setText(strCurDate);

	}

	public void getTimeInfo() {
		// 1.현재시간 및 기준시간 정보 받아오기
		getAbsentInfo();

	}

	public void Checking_Absent() {

		// Every key read here must be present in the map; a missing key returns null and toString
		// then throws NullPointerException.
		currentTime = Absent_ArrayList.get("currentTime").toString();
		startTime = Absent_ArrayList.get("startTime").toString();
		endTime = Absent_ArrayList.get("endTime").toString();
		goWorkTime = Absent_ArrayList.get("goWorkTime").toString();
		leaveWorkTime = Absent_ArrayList.get("leaveWorkTime").toString();
		nightOvertime = Absent_ArrayList.get("nightOvertime").toString();
		holidayOvertime = Absent_ArrayList.get("holidayOvertime").toString();
		flag = Absent_ArrayList.get("flag").toString();
		earlyLeaveWork = Absent_ArrayList.get("earlyLeaveWork").toString();
		workPlace = Absent_ArrayList.get("workPlace").toString();
		lat1 = Absent_ArrayList.get("lat1").toString();
		lon1 = Absent_ArrayList.get("lon1").toString();
		lat2 = Absent_ArrayList.get("lat2").toString();
		lon2 = Absent_ArrayList.get("lon2").toString();
		lat3 = Absent_ArrayList.get("lat3").toString();
		lon3 = Absent_ArrayList.get("lon3").toString();
		absence = Absent_ArrayList.get("absence").toString();

		// GPS is used unless the first coordinate pair is the string "0","0"; the second and third
		// pairs are not checked.
		if (lat1.equals("0") && lon1.equals("0")) {
			isGPS = false;
		} else {
			isGPS = true;
		}

		MenuFragment mf = MenuFragment.mMenuFragment;
		
		// Three cases: no check-in yet (no flags), checked in but not out (start flag and live
		// progress), or both done (both flags and progress up to the leave time).
		if (goWorkTime.equals("")) {
			AbsentCheck = false;
			mf.setAbsentMenu(getActivity());	
		} else {
			// Fractional hour for the dial, e.g. getAhour 8 and getAmin 30 give 8.5.
			float formula1 = AbsentUtil.getAhour() + AbsentUtil.getAmin() / 60.0F;

			if (leaveWorkTime.equals("")) {
				AbsentCheck = true;
				arc.setmSubCurProgress(AbsentUtil.getStart_Gradation(),
						AbsentUtil.getNow_Gradation(),
						AbsentUtil.getOverTime_Gradation(),
						AbsentUtil.getMidnight_Gradation(), true);
				add_flag(formula1, rootView, 1);
				mf.setAbsentMenu(getActivity());
				
			} else {
				float formula2 = AbsentUtil.getOhour() + AbsentUtil.getOmin()
						/ 60.0F;

				AbsentCheck = false;
				arc.setmSubCurProgress(AbsentUtil.getStart_Gradation(),
						AbsentUtil.getLeave_Gradation(),
						AbsentUtil.getOverTime_Gradation(),
						AbsentUtil.getMidnight_Gradation(), true);
				add_flag(formula1, rootView, 1);
				add_flag(formula2, rootView, 2);
				mf.setAbsentMenu(getActivity());

			}
		}
		// Must come after AbsentCheck is set above, since the button state depends on it.
		set_AbsentButton();
		float formula = AbsentUtil.getHour() + AbsentUtil.getMin() / 60.0F;
		add_image(formula, rootView);
		// Starts the once-per-second tick that keeps the runner and progress current.
		mHandler.sendEmptyMessageDelayed(START, 500);
	}

	// Both times recorded disables the button; otherwise not checked in allows only check-in,
	// checked in allows only check-out, and checked in while AbsentUtil.isAM_GOWORK() is true
	// allows both, which makes onClick show the choice dialog.
	public void set_AbsentButton() {
		if (!"".equals(goWorkTime) && !"".equals(leaveWorkTime)) {
			isGoWork = false;
			isLeave = false;
			iv_push.setEnabled(false);
		} else {
			if (AbsentUtil.isAM_GOWORK()) {
				if (AbsentCheck) {
					isGoWork = true;
					isLeave = true;
					iv_push.setEnabled(true);
				} else {
					isGoWork = true;
					isLeave = false;
					iv_push.setEnabled(true);
				}
			} else {
				if (AbsentCheck) {
					isGoWork = false;
					isLeave = true;
					iv_push.setEnabled(true);
				} else {
					isGoWork = true;
					isLeave = false;
					iv_push.setEnabled(true);
				}
			}
		}
	}

	// Places the animated runner on the dial at the given hour; it does nothing on API 11 or
	// lower.
	public void add_image(float hour, View v) {
		if (Build.VERSION_CODES.HONEYCOMB < android.os.Build.VERSION.SDK_INT) {

			// iv_num is 1 only before the first draw, so later calls remove the previous runner
			// (id 32770) before adding a new one and the dial never shows two.
			if (iv_num != 1) {
				ImageView view1 = (ImageView) v.findViewById(iv_id + iv_num);
				fl_arc.removeView(view1);
			}
			iv_num = 2;
			// 차후 getid로 어떤 이미지인지 구분하기위해
			ImageView image = new ImageView(mContext);
			image.setId(iv_id + iv_num);
			image.setBackgroundResource(R.anim.ani_running);
			AnimationDrawable ani = (AnimationDrawable) image.getBackground();
			ani.start();
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

			lp.gravity = Gravity.CENTER;
			image.setLayoutParams(lp);
			// Hour 0 maps to -90 degrees (top of the dial) and each hour adds 15 degrees, e.g. 9.5
			// gives 52.5 degrees; the rotation of angle plus 90 turns the figure along the circle.
			float angleDeg = (360 * hour / 24 - 90);
			float angleRad = (float) (angleDeg * Math.PI / 180.0);
			// deviceWidth / 5 is integer division, e.g. 1080 gives 216, times 2 times 1.1 gives a
			// radius of 475.2 pixels; with deviceWidth 0 the image stays at the center.
			float x = (float) (deviceWidth / 5 * 2 * 1.1 * (float) Math
					.cos(angleRad));
			float y = (float) (deviceWidth / 5 * 2 * 1.1 * (float) Math
					.sin(angleRad));
			image.setTranslationX(x);
			image.setTranslationY(y);
			image.setRotation(angleDeg + 90);
			fl_arc.addView(image);
		}

	}

	// Adds a start flag (mode 1) or end flag (any other mode) on the dial at the given hour, with
	// the same angle rule as add_image.
	public void add_flag(float hour, View v, int mode) {
		// 기준점 오른쪽중심 : tx ty시 이미지 왼쪽아래꼭짓점
		if (android.os.Build.VERSION_CODES.HONEYCOMB < android.os.Build.VERSION.SDK_INT) {
			ImageView imageView = new ImageView(mContext);
			if (mode == 1) {
				imageView.setId(iv_id + iv_num_go);
				imageView.setBackgroundResource(R.drawable.flag_start);
			} else {
				imageView.setId(iv_id + iv_num_leave);
				imageView.setBackgroundResource(R.drawable.flag_end);
			}
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			imageView.setLayoutParams(lp);
			float angleDeg = (360 * hour / 24 - 90);
			float angleRad = (float) (angleDeg * Math.PI / 180.0);
			// A 0.9 factor puts flags on a smaller circle than the runner, e.g. 388.8 instead of
			// 475.2 pixels for a width of 1080.
			float x = (float) (deviceWidth / 5 * 2 * 0.9 * (float) Math
					.cos(angleRad));
			float y = (float) (deviceWidth / 5 * 2 * 0.9 * (float) Math
					.sin(angleRad));
			imageView.setTranslationX(x);
			imageView.setTranslationY(y);
			fl_arc.addView(imageView);

		}
	}

	// Creates a fresh adapter with COUNT pages each time, so calling it again from reSetting
	// replaces the old pages.
	public void PagerSetting() {
		mPagerAdapter = new AbsentPagerAdapter(mContext, COUNT);
		mPager.setAdapter(mPagerAdapter);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffest,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Moves the selected mark from the last position to the new one; with COUNT at 1
				// only position 0 exists.
				mPageMark.getChildAt(mPrevPosition).setBackgroundResource(
						R.drawable.page_not_select);
				mPageMark.getChildAt(position).setBackgroundResource(
						R.drawable.page_select);
				mPrevPosition = position;

			}
		});

	}

	// Adds one mark per page with the first one selected, then hides the strip and resets the
	// remembered position to 0.
	private void initPageMark() {
		for (int i = 0; i < COUNT; i++) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(0, 0, 5, 0);
			params.gravity = Gravity.CENTER;
			iv.setLayoutParams(params);

			if (i == 0) {
				iv.setBackgroundResource(R.drawable.page_select);
			} else {
				iv.setBackgroundResource(R.drawable.page_not_select);
			}
			mPageMark.addView(iv);
		}
		mPageMark.setVisibility(View.GONE);
		mPrevPosition = 0;
	}

	@Override
	public void getAbsentInfo() {
		// Requests the day's data with the START code; the task gets this fragment as its
		// callback.
		AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
				true);
		task.execute(String.valueOf(START));

	}

	public void SettingValue() {
		FirstSetting();
	}

	// Same request as getAbsentInfo but with the RE_SETTING code.
	@Override
	public void regetAbsentInfo() {
		AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
				true);
		task.execute(String.valueOf(RE_SETTING));

	}

	@Override
	public void reSettingValue() {
		reSetting();
	}

	@Override
	public void GPS_Error() {
		// Left empty, so this callback has no effect here.
		;
	}

	@Override
	public void GoWork(double lat, double lon) {
		// 4-2.출근하기

		AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
				true);
		// Sends the GOWORK code followed by the latitude and longitude as strings.
		task.execute(String.valueOf(GOWORK), String.valueOf(lat),
				String.valueOf(lon));

	}

	@Override
	public void GoWork_Step2(HashMap<String, String> value) {
		AbsentDialog.GoWorkDialog(mContext, this, mListener, value);

	}

	@Override
	public void GoWork_Step3(int mode, String type, String reason) {
		AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
				true);
		// Sends the dialog result as code, mode, type and reason, in that order.
		task.execute(String.valueOf(GOWORK_PRO), String.valueOf(mode), type,
				reason);

	}

	@Override
	public void Leave(double lat, double lon) {
		// 5-2.퇴근하기
		AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
				true);
		task.execute(String.valueOf(LEAVE), String.valueOf(lat),
				String.valueOf(lon));

	}

	@Override
	public void Leave_Step2(HashMap<String, String> value) {
		AbsentDialog.LeaveDialog(mContext, this, mListener, value);
	}

	@Override
	public void Leave_Step3(int mode, String type, String reason) {
		AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
				true);
		task.execute(String.valueOf(LEAVE_PRO), String.valueOf(mode), type,
				reason);

	}

	// Needs arc, rootView and fl_arc from onCreateView, and deviceWidth from message 101, before
	// Checking_Absent draws.
	public void FirstSetting() {

		Checking_Absent();

		PagerSetting();
		initPageMark();

		if (isGPS && !AbsentUtil.isLocationSetting(mContext) ) {
			AbsentDialog.isGPS_Dialog(mContext);

		}

	}

	// Resets the progress arc and removes both flags before Checking_Absent draws them again, so
	// flags are not doubled.
	public void reSetting() {
		arc.setmSubCurProgress(AbsentUtil.getStart_Gradation(),
				AbsentUtil.getLeave_Gradation(),
				AbsentUtil.getOverTime_Gradation(),
				AbsentUtil.getMidnight_Gradation(), false);
		mPager.removeAllViews();
		// getId() here is the fragment's own id, compared with the flag view id.
		if (getId() != iv_id + iv_num_go) {
			ImageView imageView = (ImageView) rootView
					.findViewById(iv_id + iv_num_go);
			fl_arc.removeView(imageView);
		}
		if (getId() != iv_id + iv_num_leave) {
			ImageView imageView = (ImageView) rootView
					.findViewById(iv_id + iv_num_leave);
			fl_arc.removeView(imageView);
		}

		PagerSetting();
		Checking_Absent();
		initPageMark();
	}

	public void Absent_cancel() {
		getSherlockActivity().getSupportFragmentManager().popBackStack();

	}

	// Message 101 does the one-time load; START is the repeating tick.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				Absent_ArrayList = new HashMap<String, String>();
				displayMetrics = new DisplayMetrics();

				try {

					// If this throws, deviceWidth stays 0 and dial images are drawn at the center.
					getActivity().getWindowManager().getDefaultDisplay()
							.getMetrics(displayMetrics);
					deviceWidth = displayMetrics.widthPixels;
				} catch (Exception e) {
					;
				}

				// Stores the current minute as the baseline for detecting the minute change in the
				// START tick.
				tempMin = AbsentUtil.getMin();

				mSession = new SessionData(mContext);
				myID = mSession.getClientID();
				companyURL = mSession.getCompanyURL();
				companyID = mSession.getCompanyID();
				getTimeInfo();

				break;
			case START:
				float temp = AbsentUtil.getMin();
				// Redraw work runs only when the minute value changes, so the steps below run once
				// per minute even though the tick fires every second.
				if (tempMin != temp) {
					tempMin = temp;
					float formula = AbsentUtil.getHour() + AbsentUtil.getMin()
							/ 60.0F;
					add_image(formula, rootView);
					if (AbsentCheck) {

						arc.setmSubCurProgress(AbsentUtil.getStart_Gradation(),
								AbsentUtil.getNow_Gradation(),
								AbsentUtil.getOverTime_Gradation(),
								AbsentUtil.getMidnight_Gradation(), true);
					}
					set_AbsentButton();
					// Refetches when the clock reaches the start time from
					// AbsentUtil.getStartTime.
					if (AbsentUtil.getHour() == Integer
							.valueOf(StringUtil.splitHour(AbsentUtil
									.getStartTime()))
							&& AbsentUtil.getMin() == Float.valueOf(StringUtil
									.splitMin(AbsentUtil.getStartTime()))) {
						regetAbsentInfo();

					}
					// Also refetches one minute later, e.g. a start time of 09:00 triggers at
					// 09:00 and 09:01.
					float ans = 0;
					ans = Float.valueOf(StringUtil.splitMin(AbsentUtil
							.getStartTime())) + 1;

					if (AbsentUtil.getHour() == Integer.valueOf(StringUtil
							.splitHour(AbsentUtil.getStartTime()))
							&& AbsentUtil.getMin() == ans) {
						regetAbsentInfo();
					}
					// Refetches at 00:00 and again at 00:01 so the new day's data is loaded.
					if (AbsentUtil.getHour() == 0 && AbsentUtil.getMin() == 0) {
						regetAbsentInfo();

					}
					if (AbsentUtil.getHour() == 0 && AbsentUtil.getMin() == 1) {
						regetAbsentInfo();

					}

				}
				// Reschedules itself every second whether or not the minute changed; only
				// removeMessages(START) in init stops it.
				mHandler.sendEmptyMessageDelayed(START, 1000);
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_push:

			// Routes by the flags from set_AbsentButton: check-in only, check-out only, or both,
			// which asks the user to choose.
			if (isGoWork || isLeave) {
				if (isGoWork && !isLeave) {
					pushGoWork();
				} else if (!isGoWork && isLeave) {
					pushLeave();
				} else if (isGoWork && isLeave) {
					pushGoWork_Leave_Dialog();
				}
			}
			break;
		default:
			break;
		}

	}

	public void pushGoWork() {

		// With GPS, location settings must be on before the map screen opens; without GPS the
		// request goes straight to the task.
		if (isGPS) {

			if (!AbsentUtil.isLocationSetting(mContext)) {
				AbsentDialog.isGPS_Dialog(mContext);

			} else {
				Intent i = new Intent(mContext, AbsentMapActivity.class);
				i.putExtra("mylat1", lat1);
				i.putExtra("mylon1", lon1);
				i.putExtra("mylat2", lat2);
				i.putExtra("mylon2", lon2);
				i.putExtra("mylat3", lat3);
				i.putExtra("mylon3", lon3);

				// Request code 30 is matched in onActivityResult to continue with GoWork.
				startActivityForResult(i, 30);
			}

		} else {
			AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
					true);
			// The non-GPS path sends GPS_ERROR with GOWORK as its second argument.
			task.execute(String.valueOf(GPS_ERROR), String.valueOf(GOWORK));
		}
	}

	public void pushLeave() {
		if (isGPS) {
			if (!AbsentUtil.isLocationSetting(mContext)) {
				AbsentDialog.isGPS_Dialog(mContext);

			} else {

				Intent i = new Intent(mContext, AbsentMapActivity.class);
				i.putExtra("mylat1", lat1);
				i.putExtra("mylon1", lon1);
				i.putExtra("mylat2", lat2);
				i.putExtra("mylon2", lon2);
				i.putExtra("mylat3", lat3);
				i.putExtra("mylon3", lon3);

				// Request code 40 is matched in onActivityResult to continue with Leave.
				startActivityForResult(i, 40);
			}

		} else {

			AbsentAsyncPro task = new AbsentAsyncPro(mContext, this, mListener,
					true);
			task.execute(String.valueOf(GPS_ERROR), String.valueOf(LEAVE));
		}
	}

	// Shown when both actions are allowed; the message says the previous day's check-out was
	// missed and asks the user to pick check-in or check-out.
	public void pushGoWork_Leave_Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("출근/퇴근 선택");
		builder.setMessage("전 일 퇴근체크를 안하셨습니다.\n출근/퇴근을 선택해주세요.");
		builder.setPositiveButton("출근", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				pushGoWork();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("퇴근", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				pushLeave();
				dialog.dismiss();
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
			// A missing extra defaults to 0.
			double lat = data.getDoubleExtra("Latitude", 0);
			double lon = data.getDoubleExtra("Longitude", 0);
			GoWork(lat, lon);
		}
		if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
			double lat = data.getDoubleExtra("Latitude", 0);
			double lon = data.getDoubleExtra("Longitude", 0);
			Leave(lat, lon);
		}
		// Checked for any request code; it only shows a toast and does not close the screen.
		if (resultCode == 10) {
			Toast.makeText(mContext, "GPS가 종료되어 현재 페이지에서 빠져나갑니다.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 23 opens the attendance calendar; other items pass to the superclass.
		if (item.getItemId() == 23) {
			Intent i = new Intent(mContext, AbsentCalendarActivity.class);
			mContext.startActivity(i);

		}

		return super.onOptionsItemSelected(item);
	}
	
    // Runs init, which cancels the START tick and clears all state.
    public void StopHandler(){
    	init();

    }

}
