/*
 * Robolectric tests of AlarmSettingActivity: row clicks toggle settings kept through
 * SettingManager and SessionData, and the auto check-in row also arms or cancels an AlarmManager
 * alarm. Which beacon behaviour appears depends on the department of the seeded account signed in
 * first.
 */
package norvefen.profile.alarmetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;

import norvefen.data.SessionData;
import norvefen.fellow.SignedIn;
import norvefen.test.seol.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {

	@Test
	public void theMasterSwitchSetsAllMessageAlarmsAndEachSubSwitchItsOwn() {
		SignedIn.as("minsu");
		AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		SettingManager setting = new SettingManager(a);
		// Turning the master message switch off also clears sound and LED and disables the sound
		// row.
		a.findViewById(R.id.ll_msg_alarm_onoff).performClick();
		assertFalse(setting.getMessegeAlarm());
		assertFalse(setting.getAlarmSound());
		assertFalse(setting.getAlarmLED());
		assertFalse(a.findViewById(R.id.ll_msg_sound_onoff).isEnabled());

		// Back on, then the sound row off: only sound changes, while the message alarm and vibrate
		// stay on and the checkbox follows the stored value.
		a.findViewById(R.id.ll_msg_alarm_onoff).performClick();
		a.findViewById(R.id.ll_msg_sound_onoff).performClick();
		assertTrue(setting.getMessegeAlarm());
		assertFalse(setting.getAlarmSound());
		assertTrue(setting.getAlarmVibrate());
		assertFalse(((CheckBox) a.findViewById(R.id.cb_msg_sound_onoff)).isChecked());
	}

	@Test
	public void autoBeaconCheckInIsScheduledAndCancelled() {
		SignedIn.as("minsu"); // 개발팀 has a beacon
		AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		// The sign-in sync stores the department's beacons and switches auto check-in on, so the
		// first click turns it off.
		assertTrue(new SessionData(a).getIsAutoGowork()); // on since the sync brought the beacon
		a.findViewById(R.id.ll_auto_beacon_onoff).performClick();
		assertFalse(new SessionData(a).getIsAutoGowork());
		assertFalse(((CheckBox) a.findViewById(R.id.cb_auto_beacon_onoff)).isChecked());
		// Turning the feature off leaves no alarm pending; turning it on again schedules one.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		a.findViewById(R.id.ll_auto_beacon_onoff).performClick();
		assertTrue(new SessionData(a).getIsAutoGowork());
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void aDepartmentWithoutBeaconsGetsOnlyANotice() {
		SignedIn.as("admin"); // 경영지원팀 has none
		AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		// Without beacons the row shows a toast only, and the flag stays off.
		a.findViewById(R.id.ll_auto_beacon_onoff).performClick();
		assertEquals("부서에서 Beacon을 사용하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionData(a).getIsAutoGowork());
	}
}
