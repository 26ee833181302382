/*
 * Shows the user's notification preferences and the automatic beacon check-in flag, and lets the
 * user change them. onCreate calls setInit, which binds the views and creates the SettingManager
 * and SessionData stores. setContent then copies the message-alarm flags from SettingManager into
 * the checkboxes, and setAutoBeacon copies the beacon flag from SessionData. A row click in
 * onClick first flips the stored value and then re-runs setContent or setAutoBeacon, so the stored
 * settings are the source of truth and the views are always redrawn from them. The checkboxes are
 * only ever written to, never read.
 */
package norvefen.profile.alarmetting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.service.BeaconAlarmService;
import norvefen.service.ConnectionService;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.SettingManager;
import norvefen.util.AndroidVersionCheck;
import norvefen.views.ViewUtil;

import net.norvefen.nffice.R;

public class AlarmSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Click listeners sit on these row containers, not on the checkboxes. The checkboxes and
	 * labels are display only and are refreshed from the stored settings after every change.
	 */
	private LinearLayout ll_msg_alarm_onoff, ll_msg_alarm_pop_onoff, ll_msg_screen_alarm_pop_onoff, ll_msg_sound_onoff, ll_msg_vibrate_onoff, ll_msg_vibrate_change_onoff,ll_auto_beacon_onoff;
	private CheckBox cb_msg_alarm_onoff, cb_msg_alarm_pop_onoff, cb_msg_screen_alarm_pop_onoff, cb_msg_sound_onoff, cb_msg_vibrate_onoff, cb_msg_vibrate_change_onoff, cb_auto_beacon_onoff;
	private TextView tv_msg_alarm_onoff, tv_msg_alarm_pop_onoff, tv_msg_screen_alarm_pop_onoff, tv_msg_sound_onoff, tv_msg_vibrate_onoff, tv_msg_vibrate_change_onoff, tv_auto_beacon_onoff;
	private SessionData mSession;
	private SettingManager mSetting;
	
	int mHourOfDayint,mMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_alarmsetting);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		getSupportActionBar().setTitle("알림 설정");
		// The order matters: setInit must run first, because setContent and setAutoBeacon use the
		// stores and views it assigns, and would throw a NullPointerException otherwise.
		setInit();
		setContent();
		setAutoBeacon();
	}

	public void setInit() {
		mSetting = new SettingManager(this);
		mSession = new SessionData(this);
		
		ll_msg_alarm_onoff = (LinearLayout) findViewById(R.id.ll_msg_alarm_onoff);
		ll_msg_alarm_pop_onoff = (LinearLayout) findViewById(R.id.ll_msg_alarm_pop_onoff);
		ll_msg_screen_alarm_pop_onoff = (LinearLayout) findViewById(R.id.ll_msg_screen_alarm_pop_onoff);
		ll_msg_sound_onoff = (LinearLayout) findViewById(R.id.ll_msg_sound_onoff);
		ll_msg_vibrate_onoff = (LinearLayout) findViewById(R.id.ll_msg_vibrate_onoff);
		ll_msg_vibrate_change_onoff = (LinearLayout) findViewById(R.id.ll_msg_vibrate_change_onoff);
		ll_auto_beacon_onoff = (LinearLayout) findViewById(R.id.ll_auto_beacon_onoff);

		cb_msg_alarm_onoff = (CheckBox) findViewById(R.id.cb_msg_alarm_onoff);
		cb_msg_alarm_pop_onoff = (CheckBox) findViewById(R.id.cb_msg_alarm_pop_onoff);
		cb_msg_screen_alarm_pop_onoff = (CheckBox) findViewById(R.id.cb_msg_screen_alarm_pop_onoff);
		cb_msg_sound_onoff = (CheckBox) findViewById(R.id.cb_msg_sound_onoff);
		cb_msg_vibrate_onoff = (CheckBox) findViewById(R.id.cb_msg_vibrate_onoff);
		cb_msg_vibrate_change_onoff = (CheckBox) findViewById(R.id.cb_msg_vibrate_change_onoff);
		cb_auto_beacon_onoff = (CheckBox) findViewById(R.id.cb_auto_beacon_onoff);

		tv_msg_alarm_onoff = (TextView) findViewById(R.id.tv_msg_alarm_onoff);
		tv_msg_alarm_pop_onoff = (TextView) findViewById(R.id.tv_msg_alarm_pop_onoff);
		tv_msg_screen_alarm_pop_onoff = (TextView) findViewById(R.id.tv_msg_screen_alarm_pop_onoff);
		tv_msg_sound_onoff = (TextView) findViewById(R.id.tv_msg_sound_onoff);
		tv_msg_vibrate_onoff = (TextView) findViewById(R.id.tv_msg_vibrate_onoff);
		tv_msg_vibrate_change_onoff = (TextView) findViewById(R.id.tv_msg_vibrate_change_onoff);
		tv_auto_beacon_onoff = (TextView) findViewById(R.id.tv_auto_beacon_onoff);

		ll_msg_alarm_onoff.setOnClickListener(this);
		ll_msg_alarm_pop_onoff.setOnClickListener(this);
		ll_msg_screen_alarm_pop_onoff.setOnClickListener(this);
		ll_msg_sound_onoff.setOnClickListener(this);
		ll_msg_vibrate_onoff.setOnClickListener(this);
		ll_msg_vibrate_change_onoff.setOnClickListener(this);
		ll_auto_beacon_onoff.setOnClickListener(this);

	}

	public void setContent() {
		// Each checkbox mirrors one stored flag. The ll_msg_vibrate_change_onoff row is backed by
		// the AlarmLED flag, both here and in onClick.
		cb_msg_alarm_onoff.setChecked(mSetting.getMessegeAlarm());
		cb_msg_alarm_pop_onoff.setChecked(mSetting.getMessegeAlarmPop());
		cb_msg_screen_alarm_pop_onoff.setChecked(mSetting.getMessegeAlarmScreen());
		cb_msg_sound_onoff.setChecked(mSetting.getAlarmSound());
		cb_msg_vibrate_onoff.setChecked(mSetting.getAlarmVibrate());
		cb_msg_vibrate_change_onoff.setChecked(mSetting.getAlarmLED());

		// While the master message alarm is off, the five dependent rows are greyed and disabled,
		// so they deliver no clicks. That is what keeps the sub-option cases in onClick reachable
		// only while the master flag is on. Turning the master back on restores black text and
		// re-enables the rows.
		if (mSetting.getMessegeAlarm()) {
			tv_msg_alarm_pop_onoff.setTextColor(Color.parseColor("#000000"));
			tv_msg_screen_alarm_pop_onoff.setTextColor(Color.parseColor("#000000"));
			tv_msg_sound_onoff.setTextColor(Color.parseColor("#000000"));
			tv_msg_vibrate_onoff.setTextColor(Color.parseColor("#000000"));
			tv_msg_vibrate_change_onoff.setTextColor(Color.parseColor("#000000"));

			ll_msg_alarm_pop_onoff.setEnabled(true);
			ll_msg_screen_alarm_pop_onoff.setEnabled(true);
			ll_msg_sound_onoff.setEnabled(true);
			ll_msg_vibrate_onoff.setEnabled(true);
			ll_msg_vibrate_change_onoff.setEnabled(true);
		} else {
			tv_msg_alarm_pop_onoff.setTextColor(Color.parseColor("#9e9e9e"));
			tv_msg_screen_alarm_pop_onoff.setTextColor(Color.parseColor("#9e9e9e"));
			tv_msg_sound_onoff.setTextColor(Color.parseColor("#9e9e9e"));
			tv_msg_vibrate_onoff.setTextColor(Color.parseColor("#9e9e9e"));
			tv_msg_vibrate_change_onoff.setTextColor(Color.parseColor("#9e9e9e"));

			ll_msg_alarm_pop_onoff.setEnabled(false);
			ll_msg_screen_alarm_pop_onoff.setEnabled(false);
			ll_msg_sound_onoff.setEnabled(false);
			ll_msg_vibrate_onoff.setEnabled(false);
			ll_msg_vibrate_change_onoff.setEnabled(false);
		}

		mSetting.getMessegeAlarmPop();
		mSetting.getMessegeAlarmScreen();
		mSetting.getAlarmSound();

		mSetting.getAlarmSound();
		mSetting.getAlarmVibrate();
		mSetting.getAlarmLED();

	}

	public void setAutoBeacon() {
		// The checkbox always shows the stored auto-go-work flag, even on devices below Android
		// 4.3. On those devices only the label is greyed and the row disabled.
		cb_auto_beacon_onoff.setChecked(mSession.getIsAutoGowork());
		if (AndroidVersionCheck.hasJellyBean_4_3()) {
			tv_auto_beacon_onoff.setTextColor(Color.parseColor("#000000"));
		} else {
			tv_auto_beacon_onoff.setTextColor(Color.parseColor("#9e9e9e"));
			ll_auto_beacon_onoff.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Every message case follows the same pattern: read the stored flag, write its opposite,
		// then call setContent. setContent rebuilds all checkboxes and enabled states from
		// storage.
		switch (v.getId()) {
		case R.id.ll_msg_alarm_onoff:
			// The master toggle writes the same value to all six flags, so turning it off and then
			// on resets every sub-option to on. For example, if sound alone is off, master off
			// makes all six false, and master on makes all six true, including sound.
			if (mSetting.getMessegeAlarm()) {
				cb_msg_alarm_onoff.setChecked(false);
				mSetting.setMessegeAlarm(false);
				mSetting.setMessegeAlarmPop(false);
				mSetting.setMessegeAlarmScreen(false);
				mSetting.setAlarmSound(false);
				mSetting.setAlarmVibrate(false);
				mSetting.setAlarmLED(false);
			} else {
				cb_msg_alarm_onoff.setChecked(true);
				mSetting.setMessegeAlarm(true);
				mSetting.setMessegeAlarmPop(true);
				mSetting.setMessegeAlarmScreen(true);
				mSetting.setAlarmSound(true);
				mSetting.setAlarmVibrate(true);
				mSetting.setAlarmLED(true);
			}
			setContent();
			break;
		case R.id.ll_msg_alarm_pop_onoff:
			// Only this one flag changes. The master flag and the other sub-options are untouched.
			if (mSetting.getMessegeAlarmPop()) {
				mSetting.setMessegeAlarmPop(false);
			} else {
				mSetting.setMessegeAlarmPop(true);
			}
			setContent();
			break;
		case R.id.ll_msg_screen_alarm_pop_onoff:
			if (mSetting.getMessegeAlarmScreen()) {
				mSetting.setMessegeAlarmScreen(false);
			} else {
				mSetting.setMessegeAlarmScreen(true);
			}
			setContent();
			break;
		case R.id.ll_msg_sound_onoff:
			if (mSetting.getAlarmSound()) {
				mSetting.setAlarmSound(false);
			} else {
				mSetting.setAlarmSound(true);
			}
			setContent();
			break;
		case R.id.ll_msg_vibrate_onoff:
			if (mSetting.getAlarmVibrate()) {
				mSetting.setAlarmVibrate(false);
			} else {
				mSetting.setAlarmVibrate(true);
			}
			setContent();
			break;
		case R.id.ll_msg_vibrate_change_onoff:
			if (mSetting.getAlarmLED()) {
				mSetting.setAlarmLED(false);
			} else {
				mSetting.setAlarmLED(true);
			}
			setContent();
			break;
		case R.id.ll_auto_beacon_onoff:
			// On devices below 4.3 this case does nothing. The row is also disabled there by
			// setAutoBeacon.
			if (AndroidVersionCheck.hasJellyBean_4_3()) {
				// If the session's beacon list is empty, the flag is left unchanged and only a
				// long toast is shown.
				if(mSession.getBeaconList().size()!=0) {
					// Turning the flag off cancels the scheduled beacon alarm. Turning it on
					// schedules one at the session's auto-go-work start time and sets the static
					// ConnectionService.isBtw to true. Only the turning-on path touches isBtw.
					if(mSession.getIsAutoGowork()) {
						mSession.setIsAutoGowork(false);
						BeaconAlarmService.cancleBeaconAlarm(this);
					} else {
						mSession.setIsAutoGowork(true);
						BeaconAlarmService.registerBeaconAlarm(this, mSession.getAutoGoWorkStartTime());
						ConnectionService.isBtw = true;
					}
					// The checkbox is redrawn from the session after the flip. setContent is not
					// called here because the beacon flag lives in SessionData, not
					// SettingManager.
					setAutoBeacon();
				} else {
					Toast.makeText(this, "부서에서 Beacon을 사용하지 않습니다.", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up/home action just closes this screen. Every item, including this one, is still
		// passed to the superclass, whose result is returned.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
