/*
 * Shows today's attendance screen: a clock-face progress ring with a running-figure icon at the
 * current time, flags for clock-in and clock-out, and a push button that registers clock-in or
 * clock-out. After the view is built, a background task loads a one-item AbsentData list. Its
 * callback fills the ring and pager and starts a once-a-second handler that redraws on each new
 * minute and reloads at the shift start time or at midnight. A button press goes through BLE
 * beacon scanning, a map screen for GPS, or a plain request. Each path ends in a task chain
 * (look-up, confirm dialog, register) whose success reloads the list through reSetting, and
 * mAbsentList, the beacon flags and the scan dialog are shared by these callbacks, the Timer
 * thread and the UI thread.
 */
package norvefen.absent2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.sysanex.sdk.central.Central;
import com.sysanex.sdk.central.CentralManager;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralScanListener;

import norvefen.absent.AbsentDialog;
import norvefen.absent.AbsentMapActivity;
import norvefen.absent.AbsentUtil;
import norvefen.absent.calendar.AbsentCalendarActivity;
import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.main.MenuFragment;
import norvefen.main.PageChange;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.pagertransformer.DepthPageTransformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.norvefen.nffice.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint({ "ValidFragment", "NewApi" })
public class AbsentCheckFragment2 extends SherlockFragment {
	/**
	 * AbsentCheckFragment2 instance 접근을 위한 변수
	 */
	public static AbsentCheckFragment2 mAbsentCheckFragment2;

	/**
	 * BLE 스캔 기능이 초기화되어 사용 중인지 여부
	 */
	public static boolean isAbsentBLEON = false;

	/**
	 * GPS Enable 체크 boolean, true:GPS 이용, false: GPS 사용X
	 */
	private boolean isGPS;

	/**
	 * Beacon Enable 체크 boolean, true:Beacon 이용, false: Beacon 사용X
	 */
	private boolean isBeacon;

	/**
	 * 출퇴근 하기 위해 Beacon Scanning 을 사용 중인지 판단
	 */
	private boolean isGowork_Beacon, isLeave_Beacon = false;

	/**
	 * Display 의 width 를 구하기 위한 변수
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Display 의 width Pixel 값
	 */
	private int deviceWidth;

	/**
	 * 24시간 or 12시간 선택에 사용되는 변수
	 */
	private static boolean isAbsentMode_24 = true;

	/**
	 * 주요 변수
	 * COUNT : 리스트에서 정보를 가져오기 위해사용하며 1개만 가져오기 위해 1로 설정
	 * timer_sec : Beacon 스캔 시 몇 초 동안 스캔 되는지 체크하는 변수
	 */
	private final int COUNT = 1;
	// Counted up by the Timer thread once per tick during a beacon scan and read by the dialog
	// updater; BeaconTimerStart resets it to 0.
	int timer_sec;

	/**
	 * 위젯
	 */
	private TextView tv_date;// 날짜 설정
	// A tap chooses between clock-in and clock-out from the first list item's times; see the
	// listener in setView.
	private ImageView iv_push;// 출퇴근 등록

	/**
	 * ArrayList
	 */
	private ArrayList<AbsentData> mAbsentList;// 실질적 데이터 리스트

	/**
	 * AsyncTask
	 */
	private AbsentAsyncPro2 mAbsentAsyncPro = null;

	// Created in setInit and read again in onDetach for the auto clock-in setting, so onDetach
	// depends on setInit having run.
	private SessionData mSession;

	/**
	 * TimerTask : Beacon Scanning 경과 시간 체크에 사용
	 */
	private TimerTask second;
	// Runs second every 1000 ms; both are cancelled together when a beacon matches or the scan
	// times out.
	private Timer beaconTimer;

	private AbsentProgress2 arc;// 출퇴근의 프로그레스를 표현
	private LinearLayout mPageMark;

	private static final int REQUEST_ENABLE_BT = 1000;// Beaocn 사용 설정
	// Request codes for the Bluetooth-enable prompt; onActivityResult uses them to resume the scan
	// for clock-in or clock-out.
	private static final int REQUEST_ENABLE_GOWORK = 1001;
	private static final int REQUEST_ENABLE_LEAVE = 1002;

	// Inflated once and reused on later onCreateView calls, so the icon and flags added at runtime
	// stay in the ring frame.
	private View rootView;// 전체적 Layout 배경
	// Offsets added to iv_id to give the current-time icon (2 after the first draw), the clock-in
	// flag (55) and the clock-out flag (66) separate view ids, so each can be found and removed
	// later; with iv_id = 32768 they are 32770, 32823 and 32834.
	private int iv_num;// 프로그레스바 사람 모양 중복을 방지하기 위해 사용
	private int iv_num_go;
	private int iv_num_leave;
	private int iv_id;

	// Index of the highlighted page dot, so onPageSelected knows which dot to clear.
	private int mPrevPosition;
	private FrameLayout fl_arc;
	private ViewPager mPager;
	private AbsentPagerAdapter2 mPagerAdapter;

	private Context mContext;
	private PageChange mListener;
	// Last minute value seen; mTimeHandler compares against it so its redraw work runs once per
	// minute, not once per second.
	private float tempMin;

	// Obtained in StartAbsent only on Android 4.3 and later; the beacon push methods run only when
	// isBeacon is true, and StartAbsent sets isBeacon to false on older versions.
	private CentralManager centralManager;
	// A new dialog is created for each scan and dismissed by the match listener or by the timeout
	// branch.
	private ProgressDialog mBeaconSanningDialog;

	// Public no-argument constructor so the framework can re-create the fragment.
	public AbsentCheckFragment2() {
	}

	// Registered in setInit for the action norvefen.absentpage and unregistered in onDetach; any
	// such broadcast reloads the data and redraws the screen.
	BroadcastReceiver AbsentPage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			reSetting();
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the minute poller; otherwise the handler would keep reposting itself after the
		// fragment leaves its activity.
		mTimeHandler.removeMessages(0);
		// A load or register task that is still running is cancelled so its callback does not act
		// after detach.
		if (mAbsentAsyncPro != null
				&& mAbsentAsyncPro.getStatus() == AsyncTask.Status.RUNNING) {
			mAbsentAsyncPro.cancel(true);
		}
		if (AndroidVersionCheck.hasJellyBean_4_3()) {
			if (centralManager != null) {
				// A running scan is stopped before the manager is closed.
				if (centralManager.isScanning())
					centralManager.stopScanning();
				centralManager.close();
			}
		}
		// Pairs with the 0 sent in setInit: with auto clock-in enabled on 4.3+, the service
		// receives 1 when this screen detaches.
		if (AndroidVersionCheck.hasJellyBean_4_3() && mSession.getIsAutoGowork()) {
			BroadCast.sendAbsentToService(getActivity(), 1);
		}
		isAbsentBLEON = false;
		// Matches the registration in setInit, which runs on the first onCreateView.
		getActivity().unregisterReceiver(AbsentPage);
	}

	// Lets other code stop the minute poller without detaching the fragment.
	public void StopHandler() {
		mTimeHandler.removeMessages(0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		// The hosting activity must implement PageChange, or this cast throws ClassCastException.
		mListener = (PageChange) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The first call inflates and wires everything. Later calls reuse rootView and detach it
		// from its previous parent, because a View can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.f_absentcheck2, container,
					false);
			setHasOptionsMenu(true);
			setView(rootView);
			setInit();
		} else {
			// 기존에 생성된 View를 다시 생성하기 전에 삭제합니다.
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Published before the load starts so other code can reach this instance through the
		// static field.
		mAbsentCheckFragment2 = this;

		// The initial load (task code 0) and, through its callback, the minute poller start only
		// on a fresh start, not when state is restored.
		if (savedInstanceState == null) {
			AbsentAsyncPro2.AbsentCallback2 callback = new AbsentAsyncPro2.AbsentCallback2() {

				@Override
				public void AbsentResult(int event, ArrayList<AbsentData> list) {
					// Event 1 means success: the list is stored, the ring and pager are built, and
					// the poller starts with no delay. Any other event code is shown in an error
					// dialog.
					if (event == 1) {
						mAbsentList = list;
						StartAbsent();
						// Started only after mAbsentList is set, because handleMessage reads its
						// first item.
						mTimeHandler.sendEmptyMessageDelayed(0, 0);
					} else {
						AbsentError2.ErrorDialog(mContext, String.valueOf(event),
								"");
					}
				}
			};

			mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(mContext,
					callback, true).execute(String.valueOf(0));
		}
		// Reports the screen view under this class's simple name.
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());

	}

	public void setView(View view) {
		arc = (AbsentProgress2) view.findViewById(R.id.arc);// 프로그레스 view
		fl_arc = (FrameLayout) view.findViewById(R.id.fl_arc);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		mPager = (ViewPager) view.findViewById(R.id.absent_pager);
		mPageMark = (LinearLayout) view.findViewById(R.id.page_mark);
		iv_push = (ImageView) view.findViewById(R.id.iv_push);
		iv_push.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until the first load fills mAbsentList. An empty GoWorkTime
				// string means no clock-in yet, and the same holds for LeaveWorkTime.
				if (mAbsentList != null) {
					boolean isGoWork = false;
					boolean isLeave = false;
					if (!mAbsentList.get(0).getGoWorkTime().equals("")) {
						isGoWork = true;
					}
					if (!mAbsentList.get(0).getLeaveWorkTime().equals("")) {
						isLeave = true;
					}

					// Neither time set: clock in. Clock-in set and no clock-out: clock out, except
					// when DateUtil.isTimeAfter2 holds for the start and end times and the
					// clock-in was not today, in which case the user picks. Both set: the tap does
					// nothing.
					if (!isGoWork && !isLeave) {
						pushGoWork();// 출근 등록
					} else if (isGoWork && !isLeave) {
						if (DateUtil.isTimeAfter2(
								mAbsentList.get(0).getStartTime(),
								mAbsentList.get(0).getEndTime())) {
							// GoWorkTime holds epoch milliseconds as a string, hence Long.valueOf.
							if (DateUtil.isToday(Long.valueOf(mAbsentList
									.get(0).getGoWorkTime()))) {
								pushLeave();
							} else {
								pushGoWork_Leave_Dialog();
							}
						} else {
							pushLeave();
						}
					}
				}
			}
		});
		mPageMark.setVisibility(View.GONE);
	}

	public void setInit() {
		// Registered here and unregistered in onDetach.
		getActivity().registerReceiver(AbsentPage, new IntentFilter(
				"norvefen.absentpage"));// 출퇴근 업데이트 브로드캐스터
		mSession = new SessionData(getActivity());
		// Sends 0 to the service when auto clock-in is on; onDetach sends 1 under the same
		// condition.
		if (AndroidVersionCheck.hasJellyBean_4_3() && mSession.getIsAutoGowork()) {
			BroadCast.sendAbsentToService(getActivity(), 0);
		}
		// auto_gowrok 여부 체크(jelly bean이상에서만)

		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// The pattern writes the Korean year, month and day units around the numbers, e.g. 2 March
		// becomes "... 03월 02일".
		SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
		String strCurDate = CurDateFormat.format(date);
		tv_date.setText(strCurDate);// 현재 날짜 출력

		displayMetrics = new DisplayMetrics();
		// If the metrics lookup throws, deviceWidth stays 0, so add_image and add_flag offset
		// their views by 0 and place them at the ring centre.
		try {
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			deviceWidth = displayMetrics.widthPixels;
		} catch (Exception e) {

		}
		// Seeds tempMin with the current minute, so the poller does nothing until the minute
		// changes; StartAbsent draws the first icon itself.
		tempMin = AbsentUtil2.getMin();
		// iv_num = 1 tells add_image that there is no earlier icon to remove yet.
		iv_num = 1;
		iv_num_go = 55;
		iv_num_leave = 66;
		// 32768, one above the largest short, used as a base for view ids created here.
		iv_id = Short.MAX_VALUE + 1;
		mPrevPosition = 0;
	}

	/**
	 * 현재 시간 아이콘, 출퇴근 깃발과 프로그레스를 설정하고
	 * Beacon/GPS 사용 여부를 판단한 뒤 ViewPager 를 구성한다.
	 */
	public void StartAbsent() {
		// Current time as fractional hours, e.g. 14:45 gives 14 + 45/60 = 14.75, which add_image
		// turns into an angle.
		float formula4 = AbsentUtil2.getHour() + AbsentUtil2.getMin() / 60.0F;
		add_image(formula4, rootView);

		// Beacon mode is on when the first item lists any beacon address. GPS mode is off only
		// when lat1 and lon1 are both the string "0".
		if (mAbsentList.get(0).getBeacon().size() == 0)
			isBeacon = false;
		else
			isBeacon = true;
		if (mAbsentList.get(0).getLat1().equals("0")
				&& mAbsentList.get(0).getLon1().equals("0"))
			isGPS = false;
		else
			isGPS = true;
		
		// Relies on MenuFragment having set its static instance; each branch below refreshes the
		// menu.
		MenuFragment mf = MenuFragment.mMenuFragment;
		if (mAbsentList.get(0).getGoWorkTime().equals("")) {
			mf.setAbsentMenu(getActivity());
		} else {
			// The ring's start, now-or-leave, overtime and midnight marks are all derived from the
			// clock-in millis; e.g. a 09:30 clock-in gives formula2 = 9 + 30/60 = 9.5 for the
			// start flag.
			long goworktime = Long.valueOf(mAbsentList.get(0).getGoWorkTime());
			String endtime = mAbsentList.get(0).getEndTime();
			float formula2 = AbsentUtil2.getSplitMilliHour(goworktime)
					+ AbsentUtil2.getSplitMilliMin(goworktime) / 60.0F;
			// Not yet clocked out: the second mark is the moving "now" position. After clock-out
			// it is the fixed leave position, and an end flag is added as well.
			if (mAbsentList.get(0).getLeaveWorkTime().equals("")) {
				arc.setmSubCurProgress(mAbsentList, AbsentUtil2
						.getStart_Gradation(goworktime, isAbsentMode_24),
						AbsentUtil2.getNow_Gradation(goworktime), AbsentUtil2
								.getOverTime_Gradation(goworktime, endtime),
						AbsentUtil2.getMidnight_Gradation(goworktime), true,
						isAbsentMode_24);
				add_flag(formula2, rootView, 1);
				mf.setAbsentMenu(getActivity());
			} else {// 퇴근 처리된 경우
				long leavetime = Long.valueOf(mAbsentList.get(0)
						.getLeaveWorkTime());
				float formula3 = AbsentUtil2.getSplitMilliHour(leavetime)
						+ AbsentUtil2.getSplitMilliMin(leavetime) / 60.0F;
				arc.setmSubCurProgress(mAbsentList, AbsentUtil2
						.getStart_Gradation(goworktime, isAbsentMode_24),
						AbsentUtil2.getLeave_Gradation(goworktime, leavetime),
						AbsentUtil2.getOverTime_Gradation(goworktime, endtime),
						AbsentUtil2.getMidnight_Gradation(goworktime), true,
						isAbsentMode_24);
				add_flag(formula2, rootView, 1);
				add_flag(formula3, rootView, 2);
				mf.setAbsentMenu(getActivity());
			}
		}
		
		// BLE scanning needs Android 4.3+. On older versions, or without BLE support, beacon mode
		// is dropped, so pushGoWork and pushLeave fall through to GPS or the plain request.
		if (AndroidVersionCheck.hasJellyBean_4_3()) {
			centralManager = CentralManager.getInstance();
			centralManager.init(getActivity());
			centralManager.setPeripheralScanListener(mPeripheralScanListener);
			isAbsentBLEON = true;
			if(!centralManager.isBLESupported()) isBeacon = false;
		}else isBeacon = false;

		// Warns about disabled location only when GPS will actually be used for clock-in and
		// clock-out.
		if (!isBeacon && isGPS && !AbsentUtil2.isLocationSetting(mContext)) {
			AbsentDialog2.isGPS_Dialog(mContext);
		}

		PagerSetting();
		initPageMark();
	}

	private PeripheralScanListener mPeripheralScanListener = new PeripheralScanListener() {

		@Override
		public void onPeripheralScan(Central central, final Peripheral peripheral) {
			// Compares the scanned device address with each registered beacon address of the first
			// item; a match ends the scan.
			for (int i = 0; i < mAbsentList.get(0).getBeacon().size(); i++) {
				if (peripheral.getBDAddress().equals(
						mAbsentList.get(0).getBeacon().get(i))) { // 등록된 Beacon 주소와
																	// scan 된
																	// 주소 매칭
					second.cancel();
					// The timer is cancelled right away on the callback thread so no further
					// timeout ticks are scheduled.
					beaconTimer.cancel();

					// Stopping the scan, dismissing the dialog and starting the register task run
					// on the UI thread. Each flag is cleared after use, so a second matching
					// report does not start a second registration.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (centralManager.isScanning())
								centralManager.stopScanning();
							mBeaconSanningDialog.dismiss();
							if (isGowork_Beacon) {
								GoWork_Beacon(peripheral.getBDAddress());
								isGowork_Beacon = false;
							}
							if (isLeave_Beacon) {
								Leave_Beacon(peripheral.getBDAddress());
								isLeave_Beacon = false;
							}
						}
					});
				}
			}
		}
	};

	// Starts a one-second ticker that limits the beacon scan. Each tick posts the elapsed time to
	// the dialog and then increments timer_sec. The first tick runs at once with 0, so the tick
	// that sees timer_sec >= 10 comes about ten seconds in; it stops scanning and offers proceed,
	// retry or cancel.
	public void BeaconTimerStart() {
		timer_sec = 0;
		second = new TimerTask() {

			@Override
			public void run() {
				Log.i("Test", "Timer start");
				if (timer_sec >= 10) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							second.cancel();
							beaconTimer.cancel();
							if (centralManager.isScanning()) {
								centralManager.stopScanning();
							}
							mBeaconSanningDialog.dismiss();
							BeaconTimer = 0;
							// Proceed sends "-1" as the beacon id so the request is made without a
							// match. Retry restarts the scan for whichever flag is still set.
							// Cancel clears both flags.
							DialogUtil
									.AlertDailog_addTitle_okneutralcancle(
											getActivity(),
											"Beacon Scan에 실패하였습니다. 아래 중 하나를 선택하세요.",
											"근태", "진행하기", "다시시도", "취소", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isGowork_Beacon) {
										GoWork_Beacon("-1");
									} else if (isLeave_Beacon) {
										Leave_Beacon("-1");
									}
									isGowork_Beacon = false;
									isLeave_Beacon = false;
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isGowork_Beacon) {
										// The flags are left set here because the restarted scan
										// sets its flag again.
										PushGoWorkBeacon();
									} else if (isLeave_Beacon) {
										PushLeaveBeacon();
									}
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isGowork_Beacon = false;
									isLeave_Beacon = false;
									dialog.dismiss();
								}
							});
						}
					});
				}
				// Runs on the Timer thread, so the text change is posted through beconehandler.
				BeaconDialogUpdate();
				timer_sec++;
			}

		};

		beaconTimer = new Timer();
		beaconTimer.schedule(second, 0, 1000);
	}
	
	// Created along with the fragment, so it is bound to the looper of the thread that constructs
	// the fragment; setMessage runs there instead of on the Timer thread.
	private final Handler beconehandler = new Handler();
	protected void BeaconDialogUpdate()
	{
		Runnable updater = new Runnable(){
			@Override
			public void run()
			{
				// Shows whole elapsed seconds, e.g. 3 on the tick about three seconds after the
				// start.
				mBeaconSanningDialog.setMessage("BeaconScanning...\n경과시간:" + timer_sec + "초");
			}
		};
		beconehandler.post(updater);
	}

	// COUNT = 1 limits the adapter to the first list item.
	public void PagerSetting() {
		mPagerAdapter = new AbsentPagerAdapter2(mContext, mAbsentList,
				COUNT);
		mPager.setAdapter(mPagerAdapter);

		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Moves the highlight from the previous dot to the selected one; it needs one dot
				// per page, which initPageMark adds.
				mPageMark.getChildAt(mPrevPosition).setBackgroundResource(
						R.drawable.page_not_select);
				mPageMark.getChildAt(position).setBackgroundResource(
						R.drawable.page_select);
				mPrevPosition = position;
			}

			@Override
			public void onPageScrolled(int state, float positionOffest,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

	}
	
	// Adds COUNT dots with the first one selected, then hides the row; with COUNT = 1 that is a
	// single dot.
	private void initPageMark() {
		for (int i = 0; i < COUNT; i++) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param1.setMargins(0, 0, 5, 0);
			param1.gravity = Gravity.CENTER;

			iv.setLayoutParams(param1);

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

	// Tries beacon first, then GPS, then a request with no location (0.0, 0.0). GPS mode opens the
	// map screen with the three stored lat/lon pairs; its result returns to onActivityResult under
	// request code 30.
	public void pushGoWork() {
		if(isBeacon) {
			PushGoWorkBeacon();
		} else if (isGPS) {
			if (!AbsentUtil2.isLocationSetting(mContext)) {
				AbsentDialog
						.isGPS_Dialog(mContext);
			} else {
				Intent i = new Intent(mContext, AbsentMapActivity.class);
				i.putExtra("mylat1", mAbsentList.get(0).getLat1());
				i.putExtra("mylon1", mAbsentList.get(0).getLon1());
				i.putExtra("mylat2", mAbsentList.get(0).getLat2());
				i.putExtra("mylon2", mAbsentList.get(0).getLon2());
				i.putExtra("mylat3", mAbsentList.get(0).getLat3());
				i.putExtra("mylon3", mAbsentList.get(0).getLon3());
				startActivityForResult(i, 30);
			}
		} else {
			GoWork(0.0, 0.0);
		}
	}

	// Same order as pushGoWork, returning under request code 40 and ending in Leave.
	public void pushLeave() {
		if(isBeacon) {
			PushLeaveBeacon();
		} else if (isGPS) {
			if (!AbsentUtil
					.isLocationSetting(mContext)) {
				AbsentDialog
						.isGPS_Dialog(mContext);
			} else {
				Intent i = new Intent(mContext, AbsentMapActivity.class);
				i.putExtra("mylat1", mAbsentList.get(0).getLat1());
				i.putExtra("mylon1", mAbsentList.get(0).getLon1());
				i.putExtra("mylat2", mAbsentList.get(0).getLat2());
				i.putExtra("mylon2", mAbsentList.get(0).getLon2());
				i.putExtra("mylat3", mAbsentList.get(0).getLat3());
				i.putExtra("mylon3", mAbsentList.get(0).getLon3());
				startActivityForResult(i, 40);
			}
		} else {
			Leave(0.0, 0.0);
		}
	}

	// Lets the user choose clock-in or clock-out; each button calls the matching push method,
	// which then picks beacon, GPS or plain.
	public void pushGoWork_Leave_Dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("출근/퇴근 선택");
		builder.setMessage("출근과 퇴근 중 하나를 선택해주세요.");
		builder.setPositiveButton("출근", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pushGoWork();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("퇴근", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pushLeave();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// With Bluetooth on and no scan active, it shows the scan dialog, starts scanning, sets the
	// clock-in flag and starts the timeout. If a scan is already running, it stops that scan and
	// calls itself again to start a fresh one. With Bluetooth off, the enable prompt's result
	// comes back through onActivityResult as REQUEST_ENABLE_GOWORK.
	public void PushGoWorkBeacon()
	{
		if (isBeacon && centralManager.isBLESupported()) {
			if (centralManager.isBluetoothEnabled()) {
				if(!centralManager.isScanning()) {
					mBeaconSanningDialog = DialogUtil.watingDailog(getActivity(), "BeaconScanning...");
					mBeaconSanningDialog.show();
					centralManager.startScanning();
					isGowork_Beacon = true;
					BeaconTimerStart();
				} else {
					centralManager.stopScanning();
					PushGoWorkBeacon();
				}
			} else {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_GOWORK);
			}
		}
	}
	
	// Clock-out version of PushGoWorkBeacon, using isLeave_Beacon and REQUEST_ENABLE_LEAVE.
	public void PushLeaveBeacon()
	{
		if (isBeacon && centralManager.isBLESupported()) {
			if (centralManager.isBluetoothEnabled()) {
				if(!centralManager.isScanning()) {
					mBeaconSanningDialog = DialogUtil.watingDailog(getActivity(), "BeaconScanning...");
					mBeaconSanningDialog.show();
					centralManager.startScanning();
					BeaconTimerStart();
					isLeave_Beacon = true;
				} else {
					centralManager.stopScanning();
					PushLeaveBeacon();
				}
			} else {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_LEAVE);
			}
		}
	}

	/**
	 * 위치 정보를 이용하여 퇴근정보를 받아오는 함수
	 * Lastcallback :	퇴근 정보와 함께 AbsentDialog 인터페이스를 통해 등록 창이나 에러 창을 출력하기 위해 구현 부분
	 */
	public void Leave(double lat, double lon) {
		// Three steps: task code 4 with lat/lon looks up clock-out data. On event 1, LeaveDialog
		// shows that data, and the user's answer is sent with task code 5. Success reloads through
		// reSetting; any other event opens an error dialog.
		AbsentAsyncPro2.AbsentGoLeaveCallback callback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {

			@Override
			public void AbsentResult(int event, HashMap<String, String> values) {
				if (event == 1) {
					AbsentDialogCallback ans = new AbsentDialogCallback() {
						@Override
						public void AbsentResult(int mode, String value1,
								String value2) {
							AbsentAsyncPro2.AbsentGoLeaveCallback Lastcallback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {
								@Override
								public void AbsentResult(int event,
										HashMap<String, String> values) {
									if (event == 1) {
										reSetting();
									} else {
										AbsentError2.ErrorDialog(mContext,
												String.valueOf(event), "");
									}
								}
							};

							mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
									mContext, Lastcallback, true).execute(
									String.valueOf(5), String.valueOf(mode),
									value1, value2);
						}
					};					
					AbsentDialog2.LeaveDialog(mContext, values, ans);
				} else {
					AbsentError2.ErrorDialog(mContext, String.valueOf(event), "");
				}
			}
		};

		// The fourth argument is null here; Leave_Beacon puts the beacon id in that slot and
		// passes nulls for the coordinates.
		mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
				mContext, callback, true).execute(String.valueOf(4),
						String.valueOf(lat), String.valueOf(lon), null);

	}

	// Clock-in version of Leave: code 2 with the coordinates, then GoWorkDialog, then code 3 with
	// the user's answer; success reloads through reSetting.
	public void GoWork(double lat, double lon) {
		AbsentAsyncPro2.AbsentGoLeaveCallback callback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {

			@Override
			public void AbsentResult(int event, HashMap<String, String> values) {
				if (event == 1) {
					AbsentDialogCallback ans = new AbsentDialogCallback() {
						public void AbsentResult(int mode, String value1,
								String value2) {

							AbsentAsyncPro2.AbsentGoLeaveCallback Lastcallback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {

								@Override
								public void AbsentResult(int event,
										HashMap<String, String> values) {
									if (event == 1) {
										reSetting();
									} else {
										AbsentError2.ErrorDialog(mContext,
												String.valueOf(event), "");
									}
								}
							};
							mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
									mContext, Lastcallback, true).execute(
									String.valueOf(3), String.valueOf(mode),
									value1, value2);
						}
					};
					AbsentDialog2.GoWorkDialog(mContext, values, ans);
				} else {
					AbsentError2.ErrorDialog(mContext, String.valueOf(event), "");
				}
			}
		};

		mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
				mContext, callback, true).execute(String.valueOf(2),
				String.valueOf(lat), String.valueOf(lon), null);

	}
	
	// Same chain as GoWork, but it sends the matched beacon address (or "-1" from the timeout
	// dialog) in the fourth slot with null coordinates.
	public void GoWork_Beacon(String beaconID) {
		AbsentAsyncPro2.AbsentGoLeaveCallback callback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {

			@Override
			public void AbsentResult(int event, HashMap<String, String> values) {
				if (event == 1) {
					AbsentDialogCallback ans = new AbsentDialogCallback() {
						public void AbsentResult(int mode, String value1,
								String value2) {

							AbsentAsyncPro2.AbsentGoLeaveCallback Lastcallback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {

								@Override
								public void AbsentResult(int event,
										HashMap<String, String> values) {
									if (event == 1) {
										reSetting();
									} else {
										AbsentError2.ErrorDialog(mContext,
												String.valueOf(event), "");
									}
								}
							};
							mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
									mContext, Lastcallback, true).execute(
									String.valueOf(3), String.valueOf(mode),
									value1, value2);
						}
					};
					AbsentDialog2.GoWorkDialog(mContext, values, ans);
				} else {
					AbsentError2.ErrorDialog(mContext, String.valueOf(event), "");
				}
			}
		};
		mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
				mContext, callback, true).execute(String.valueOf(2), null,
						null, beaconID);
	}

	// Clock-out chain with a beacon address: code 4 look-up, LeaveDialog, then code 5 register.
	public void Leave_Beacon(String beaconID) {
		AbsentAsyncPro2.AbsentGoLeaveCallback callback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {

			@Override
			public void AbsentResult(int event, HashMap<String, String> values) {
				if (event == 1) {
					AbsentDialogCallback ans = new AbsentDialogCallback() {
						@Override
						public void AbsentResult(int mode, String value1,
								String value2) {
							AbsentAsyncPro2.AbsentGoLeaveCallback Lastcallback = new AbsentAsyncPro2.AbsentGoLeaveCallback() {
								@Override
								public void AbsentResult(int event,
										HashMap<String, String> values) {
									if (event == 1) {
										reSetting();
									} else {
										AbsentError2.ErrorDialog(mContext,
												String.valueOf(event), "");
									}
								}
							};

							mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
									mContext, Lastcallback, true).execute(
									String.valueOf(5), String.valueOf(mode),
									value1, value2);
						}
					};
					AbsentDialog2.LeaveDialog(mContext, values, ans);
				} else {
					AbsentError2.ErrorDialog(mContext, String.valueOf(event), "");
				}
			}
		};
		mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
				mContext, callback, true).execute(String.valueOf(4), null, null,
				beaconID);
	}

	// Draws the animated running-figure icon on the ring at hour value i, first removing any
	// earlier icon by its id iv_id + 2 so that only one exists. The angle puts 0 h at the top: in
	// 24-hour mode t = 360*i/24 - 90, e.g. i = 6.5 gives 7.5 degrees. The radius is
	// deviceWidth/5*2*1.1, e.g. 475.2 px for 1080 px, so the icon sits about 471 px right of the
	// centre and 62 px below it.
	public void add_image(float i, View view) {
		// Runs only on SDK levels above HONEYCOMB; on other levels no icon is drawn.
		if (Build.VERSION_CODES.HONEYCOMB < android.os.Build.VERSION.SDK_INT) {

			if (iv_num != 1) {// 재생성시 기존 객체를 삭제
				ImageView v2 = (ImageView) view.findViewById(iv_id + iv_num);
				fl_arc.removeView(v2);
			}

			iv_num = 2;
			ImageView v = new ImageView(mContext);
			v.setId(iv_id + iv_num);
			v.setBackgroundResource(R.anim.ani_running);
			AnimationDrawable ani = (AnimationDrawable) v.getBackground();
			ani.start();

			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					30, getResources().getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					30, getResources().getDisplayMetrics());

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
			lp.gravity = Gravity.CENTER;

			v.setLayoutParams(lp);

			// isAbsentMode_24 is only read in this file, so the 24-hour formula applies; in
			// 12-hour mode i = 6.5 would give 195 - 90 = 105 degrees.
			float t = 360 * i / 24 - 90;
			if(isAbsentMode_24) t = 360 * i / 24 - 90;
			else t = 360 * i / 12 - 90;
			
			float angleRad = (float) (t * Math.PI / 180.0);// 프로그레스바상 아이콘 위치 이동
			// deviceWidth / 5 is integer division, done before the double multiply.
			v.setTranslationX((float) (deviceWidth / 5 * 2 * 1.1 * (float) Math.cos(angleRad)));
			v.setTranslationY((float) (deviceWidth / 5 * 2 * 1.1 * (float) Math.sin(angleRad)));

			// Turns the icon to follow the ring; at 0 h, t = -90 and the rotation is 0.
			v.setRotation(90 + t);

			fl_arc.addView(v);

		}
	}

	// Places a start flag (mode 1) or an end flag (any other mode) at hour value i, on a smaller
	// radius: 0.9 instead of 1.1, e.g. 388.8 px for 1080 px. The flags use the fixed ids iv_id+55
	// and iv_id+66 so reSetting can find and remove them; this method itself removes no earlier
	// flag.
	public void add_flag(float i, View view, int mode) {
		if (Build.VERSION_CODES.HONEYCOMB < android.os.Build.VERSION.SDK_INT) {

			ImageView v = new ImageView(mContext);

			if (mode == 1) {
				v.setId(iv_id + iv_num_go);
				v.setBackgroundResource(R.drawable.flag_start);
			} else {
				v.setId(iv_id + iv_num_leave);
				v.setBackgroundResource(R.drawable.flag_end);
			}

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;

			v.setLayoutParams(lp);

			float t = 360 * i / 24 - 90;
			if(isAbsentMode_24) t = 360 * i / 24 - 90;
			else t = 360 * i / 12 - 90;
			float angleRad = (float) (t * Math.PI / 180.0);
			v.setTranslationX((float) (deviceWidth / 5 * 2 * 0.9 * (float) Math.cos(angleRad)));
			v.setTranslationY((float) (deviceWidth / 5 * 2 * 0.9 * (float) Math.sin(angleRad)));

			fl_arc.addView(v);
		} // end if

	}

	/**
	 * 총 시간을 초과하거나 날짜가 바뀌면 리셋하는 함수 리셋되어도 즉시 반영되지 않으므로 리스트를 다시 받아온다
	 * 인터페이스를 사용하여 받아와 구성요소를 다시 설정한다.
	 */
	public void reSetting() {
		AbsentAsyncPro2.AbsentCallback2 REcallback = new AbsentAsyncPro2.AbsentCallback2() {

			// Reload with task code 1. On success it redraws the ring with the leave mark and
			// passes false where StartAbsent passes true, clears the pager's views and removes
			// both flags. StartAbsent then redraws the icon, flags, pager and dots.
			@Override
			public void AbsentResult(int event, ArrayList<AbsentData> list) {
				if (event == 1) {
					mAbsentList = list;

					long goworktime, leavetime;
					// An empty time string becomes 0 millis for the mark calculations.
					if (mAbsentList.get(0).getGoWorkTime().equals("")) {
						goworktime = 0;
					} else {
						goworktime = Long.valueOf(mAbsentList.get(0)
								.getGoWorkTime());
					}
					if (mAbsentList.get(0).getLeaveWorkTime().equals("")) {
						leavetime = 0;
					} else {
						leavetime = Long.valueOf(mAbsentList.get(0)
								.getLeaveWorkTime());
					}
					String endtime = mAbsentList.get(0).getEndTime();

					arc.setmSubCurProgress(mAbsentList,
							AbsentUtil2.getStart_Gradation(goworktime, isAbsentMode_24),
							AbsentUtil2.getLeave_Gradation(goworktime,
									leavetime), AbsentUtil2
									.getOverTime_Gradation(goworktime, endtime),
							AbsentUtil2.getMidnight_Gradation(goworktime),
							false, isAbsentMode_24);
					mPager.removeAllViews();

					// Both flags are looked up in rootView by their fixed ids and removed from the
					// ring frame before StartAbsent adds them again.
					if (getId() != iv_id + iv_num_go) {
						ImageView v2 = (ImageView) rootView.findViewById(iv_id
								+ iv_num_go);
						fl_arc.removeView(v2);
					}
					if (getId() != iv_id + iv_num_leave) {
						ImageView v3 = (ImageView) rootView.findViewById(iv_id
								+ iv_num_leave);
						fl_arc.removeView(v3);
					}

					StartAbsent();
					PagerSetting();
					initPageMark();
				} else {
					AbsentError2.ErrorDialog(mContext, String.valueOf(event), "");
				}
			}
		};

		mAbsentAsyncPro = (AbsentAsyncPro2) new AbsentAsyncPro2(
				mContext, REcallback, true).execute(String.valueOf(1));
	}

	// Each Bluetooth-enable request code resumes its beacon scan unless one is already running.
	// Codes 30 and 40 come from the map screen with Latitude and Longitude extras (0.0 if absent)
	// and continue with GoWork or Leave. Results other than RESULT_OK do nothing here.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_ENABLE_GOWORK:
			if (resultCode == Activity.RESULT_OK) {
				if(!centralManager.isScanning()) {
					mBeaconSanningDialog = DialogUtil.watingDailog(getActivity(), "BeaconScanning...");
					mBeaconSanningDialog.show();
					centralManager.startScanning();
					BeaconTimerStart();
					isGowork_Beacon = true;
				}
			}
			break;
		case REQUEST_ENABLE_LEAVE:
			if (resultCode == Activity.RESULT_OK) {
				if(!centralManager.isScanning()) {
					mBeaconSanningDialog = DialogUtil.watingDailog(getActivity(), "BeaconScanning...");
					mBeaconSanningDialog.show();
					centralManager.startScanning();
					BeaconTimerStart();
					isLeave_Beacon = true;
				}
			}
			break;
		case 30:
			if (resultCode == Activity.RESULT_OK) {
				double lat = data.getDoubleExtra("Latitude", 0.0);
				double lon = data.getDoubleExtra("Longitude", 0.0);
				GoWork(lat, lon);
			}
			break;

		case 40:
			if (resultCode == Activity.RESULT_OK) {
				double lat = data.getDoubleExtra("Latitude", 0.0);
				double lon = data.getDoubleExtra("Longitude", 0.0);
				Leave(lat, lon);
			}
			break;
		}

		// Checked apart from the request code: result code 10 from any request shows a toast
		// saying GPS was turned off.
		switch (resultCode) {
		case 10:
			Toast.makeText(mContext, "GPS가 종료되어 현재 페이지에서 빠져나갑니다.",
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

	// 타이머
	private int BeaconTimer = 0;

	// Minute poller, started from the initial load callback. It reposts itself every 1000 ms until
	// onDetach or StopHandler removes message 0, and its work runs only when the minute differs
	// from tempMin.
	Handler mTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			float temp = AbsentUtil2.getMin();// 분이 계속 넘어오고 있는지 체크하기 위해
			if (tempMin != temp) {
				tempMin = temp;

				float formula3 = AbsentUtil2.getHour() + AbsentUtil2.getMin() / 60.0F;
				add_image(formula3, rootView);

				// The ring's moving mark advances only while clocked in and not yet clocked out;
				// before clock-in or after clock-out the ring stays as drawn.
				if (!mAbsentList.get(0).getGoWorkTime().equals("")
						&& mAbsentList.get(0).getLeaveWorkTime().equals("")) {

					long goworktime = Long.valueOf(mAbsentList.get(0)
							.getGoWorkTime());
					String endtime = mAbsentList.get(0).getEndTime();

					arc.setmSubCurProgress(mAbsentList,
							AbsentUtil2.getStart_Gradation(goworktime, isAbsentMode_24),
							AbsentUtil2.getNow_Gradation(goworktime), AbsentUtil2
									.getOverTime_Gradation(goworktime, endtime),
							AbsentUtil2.getMidnight_Gradation(goworktime), true, isAbsentMode_24);
				}

				// The data is reloaded for the new day when the current hour and minute equal the
				// HHmm shift start, and again at 00:00; a 00:00 start triggers both calls in the
				// same tick.
				String starttime = mAbsentList.get(0).getStartTime();

				if (AbsentUtil2.getHour() == AbsentUtil2.getSplitHHmm_Hour(starttime)
						&& AbsentUtil2.getMin() == AbsentUtil2
								.getSplitHHmm_Min(starttime)) {
					reSetting();// 하루가 지난 경우
				}

				if (AbsentUtil2.getHour() == 0 && AbsentUtil2.getMin() == 0) { // 자정
					reSetting();
				}
			}
			mTimeHandler.sendEmptyMessageDelayed(0, 1000);

		}// end handleMessage
	};

	// Receives the answer from AbsentDialog2's go-work and leave dialogs; mode and the two values
	// are passed unchanged to the register task.
	public interface AbsentDialogCallback {
		void AbsentResult(int mode, String value1, String value2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Item id 23 opens the attendance calendar; the event is still passed to super afterwards.
		case 23:
			/** 달력으로 근태 이동 */
			Intent i = new Intent(mContext, AbsentCalendarActivity.class);
			mContext.startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
