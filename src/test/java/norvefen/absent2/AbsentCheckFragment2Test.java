/*
 * Exercises the attendance page's check-in and check-out flows for three departments. jiyoung's
 * department sends requests directly, admin's checks GPS sites through AbsentMapActivity, and
 * minsu's waits for a Bluetooth LE beacon. Each test sets the shift times so the expected dialog
 * appears, taps the push button, and answers the dialogs with the Attendance helpers. It then
 * waits for the page title that the reload writes. Further tests cover the empty page, a blank
 * reason, GPS switched off, Bluetooth needing to be enabled, and a scan that finds no beacon.
 */
package norvefen.absent2;

import static norvefen.absent2.Attendance.answer;
import static norvefen.absent2.Attendance.dialog;
import static norvefen.absent2.Attendance.fragment;
import static norvefen.absent2.Attendance.text;
import static norvefen.absent2.Attendance.waitForTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import norvefen.absent.AbsentMapActivity;
import norvefen.fellow.SignedIn;
import norvefen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class AbsentCheckFragment2Test {

	@Test
	public void openShowsTodayTheRunnerAndAnEmptyPage() {
		// With the shift starting at 23:59, no check-in exists yet and the page shows no data.
		Attendance.signIn("jiyoung", "23:59", "23:59");
		Attendance.open();
		assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()), text(R.id.tv_date));
		assertEquals("today / 상태", text(R.id.tv_title));
		assertEquals("정보 없음", text(R.id.tv_go_work));
		// The runner view has no resource id. It is found by the id used for it, Short.MAX_VALUE +
		// 1 + 2, which is 32770.
		View runner = fragment().getView().findViewById(Short.MAX_VALUE + 1 + 2);
		assertTrue(runner.getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void plainCheckInLateThenCheckOutEarlyReloadsThePage() {
		// a department with neither sites nor beacons: plain requests; shift 00:00-23:59
		Attendance.signIn("jiyoung", "00:00", "23:59");
		Attendance.open();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		// dialog() waits for the late-reason dialog, and answer() types the reason and presses the
		// positive button.
		answer(dialog("지각"), "버스 지연");
		waitForTitle("today / 지각");
		assertNotEquals("정보 없음", text(R.id.tv_go_work));

		fragment().getView().findViewById(R.id.iv_push).performClick();
		answer(dialog("조퇴"), "병원");
		// A late check-in followed by an early check-out shows both states joined by "+".
		waitForTitle("today / 지각+조퇴");
		assertNotEquals("정보 없음", text(R.id.tv_leave_work));
	}

	@Test
	public void aBlankLateReasonIsRefused() {
		Attendance.signIn("jiyoung", "00:00", "23:59");
		Attendance.open();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		AlertDialog late = dialog("지각");
		// A reason of only spaces counts as blank: a toast appears, the dialog stays open and no
		// check-in time is shown.
		answer(late, "   ");
		assertEquals("사유를 입력하세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(late.isShowing());
		assertEquals("정보 없음", text(R.id.tv_go_work));
	}

	/**
	 * Checks the intent the GPS flow starts: AbsentMapActivity with the department's site
	 * coordinates, where site 3 arrives as "0".
	 */
	private Intent mapRequest(MainActivity main) {
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(AbsentMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("37.5665", map.getStringExtra("mylat1"));
		assertEquals("0", map.getStringExtra("mylat3"));
		return map;
	}

	@Test
	public void gpsCheckInNearASiteOnlyConfirms() {
		Attendance.signIn("admin", "23:59", "23:59");
		Attendance.allowGps(true);
		MainActivity main = Attendance.open();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		Intent map = mapRequest(main);
		// The map screen is not run. Its result is delivered directly, with a position about 40 m
		// from site 1.
		shadowOf(main).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("Latitude", 37.5668).putExtra("Longitude", 126.9782));
		// Near a site only a confirm dialog follows, with no reason box, so null is passed and the
		// title ends in "-".
		answer(dialog("출근"), null);
		waitForTitle("today / -");
	}

	@Test
	public void gpsCheckInFarFromTheSitesAsksForThePlaceReason() {
		Attendance.signIn("admin", "23:59", "23:59");
		Attendance.allowGps(true);
		MainActivity main = Attendance.open();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		Intent map = mapRequest(main);
		// Busan is far from every site, so the mismatch dialog asks for a reason and the day is
		// recorded as 타근무지.
		shadowOf(main).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("Latitude", 35.1796).putExtra("Longitude", 129.0756));
		answer(dialog("근무지 위치 정보 불일치"), "부산 출장");
		waitForTitle("today / 타근무지");
	}

	@Test
	public void gpsOffAsksForTheLocationSettings() {
		Attendance.signIn("admin", "23:59", "23:59");
		Attendance.allowGps(false);
		MainActivity main = Attendance.open();
		// Opening the page with GPS off already shows the settings dialog. It is dismissed so the
		// test can show that the push tap brings it back and starts no map activity.
		dialog("GPS 위치 정보 사용 설정").dismiss();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		dialog("GPS 위치 정보 사용 설정");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Declares the BLE system feature on the shadow PackageManager and sets the default adapter's
	 * enabled state for the test.
	 */
	private static BluetoothAdapter bluetooth(boolean on) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(on);
		return adapter;
	}

	/**
	 * A registered LE scan callback shows that scanning has begun.
	 */
	private static void waitForScan(final BluetoothAdapter adapter) {
		SignedIn.waitUntil("scan", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
			}
		});
	}

	@Test
	public void beaconCheckInTurnsBluetoothOnAndMatchesTheAddress() {
		Attendance.signIn("minsu", "23:59", "23:59");
		BluetoothAdapter adapter = bluetooth(false);
		MainActivity main = Attendance.open();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		// With Bluetooth off, the tap starts an enable request rather than a scan. The adapter is
		// switched on before RESULT_OK is delivered.
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		waitForScan(adapter);
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// A device whose address differs from DEV_BEACON does not end the scan: its callback is
		// still registered 300 ms later.
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:AA:BB:99"), -60, new byte[0]);
		SignedIn.settle(300);
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The matching address leads to the confirm dialog, and the scan callback is gone once the
		// check-in is done.
		scan.onLeScan(adapter.getRemoteDevice(Attendance.DEV_BEACON), -60, new byte[0]);
		answer(dialog("출근"), null);
		waitForTitle("today / -");
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void noBeaconIn10SecondsLetsTheUserGoOnWithAPlaceReason() {
		Attendance.signIn("minsu", "23:59", "23:59");
		BluetoothAdapter adapter = bluetooth(true);
		Attendance.open();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		// With Bluetooth already on, no enable request is started and the scan begins directly.
		waitForScan(adapter);
		answer(dialog("근태"), null); // 진행하기
		// Going on without a beacon leads to the place-mismatch dialog, whose reason records the
		// day as 타근무지.
		answer(dialog("근무지 위치 정보 불일치"), "비콘 고장");
		waitForTitle("today / 타근무지");
	}
}
