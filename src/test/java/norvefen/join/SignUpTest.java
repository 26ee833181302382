/*
 * Runs company and user sign-up against the test server, screen by screen. Robolectric records
 * started intents without opening them, so each test checks the next intent with waitStarted and
 * then builds that activity itself. Progress is carried between screens in JoinTempData, which the
 * tests read and preset. smsReceived builds a raw SMS_RECEIVED broadcast so the verification code
 * the server "sent" (taken from its outbox by lastSmsTo) reaches the app the way a real message
 * would. The other tests check form rules one rejection at a time, the domain spinner, the live
 * company-ID check, and the reset of a join when back is pressed twice.
 */
package norvefen.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.norvefen.nffice.R;
import norvefen.ServerTest;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.main.MainActivity;
import norvefen.util.ServerConnector;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends ServerTest {

	/**
	 * Holds the intent found by the most recent waitStarted call.
	 */
	private Intent started;

	private void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls until an activity start is recorded, then requires it to target the given class.
	 */
	private void waitStarted(Class<?> cls) {
		waitUntil(() -> (started = nextStarted()) != null);
		assertEquals(cls.getName(), started.getComponent().getClassName());
	}

	/** An incoming SMS (SMS-DELIVER PDU, UCS-2 text) as the phone's radio hands it to the app. */
	static Intent smsReceived(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length is the number of digits, not bytes. For example, 11 digits take 6
		// bytes below.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two per byte, so an odd-length number is padded with F to fill the
		// last byte.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is swapped, with the second digit in the high nibble. For "01055556666F",
			// the pairs "01", "05" and "6F" become 0x10, 0x50 and 0xF6.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // PID
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x62, 0x21, 0x11, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		// UCS-2 text is written as big-endian UTF-16, two bytes for each character the code text
		// uses.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// write(int) keeps only the low 8 bits, so the body must stay within 255 bytes.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		// The pdus and format extras are what the platform's SMS_RECEIVED broadcast carries, and
		// "3gpp" matches the GSM-style PDU built above.
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
	}

	/**
	 * Scans the whole server outbox and keeps the last message to the number, or returns null if
	 * none went there.
	 */
	private String lastSmsTo(String phone) {
		String text = null;
		for (Map<String, Object> m : server.store().outbox) {
			if (phone.equals(m.get("to"))) text = String.valueOf(m.get("text"));
		}
		return text;
	}

	/** Company ID and name → SMS code (auto-filled from the SMS) → user → login with first sync → main. */
	@Test
	public void newCompanyAndAdminReachMain() {
		JoinCStepOneActivity one = Robolectric.buildActivity(JoinCStepOneActivity.class).setup().get();
		type(one, R.id.et_c_name, "새회사");
		type(one, R.id.et_c_id, "newco");
		one.findViewById(R.id.b_next).performClick();
		waitStarted(JoinCStepTwoActivity.class);
		JoinTempData join = new JoinTempData(app);
		assertEquals(2, join.getStep());
		assertEquals("newco", join.getCompanyID());

		// A new step-two activity is built by hand because the started intent is only recorded,
		// not launched.
		final JoinCStepTwoActivity two = Robolectric.buildActivity(JoinCStepTwoActivity.class).setup().get();
		type(two, R.id.et_phonenumber, "01055556666");
		two.findViewById(R.id.bt_send).performClick();
		final EditText code = (EditText) two.findViewById(R.id.et_checknumber);
		// The code field is enabled only after the send request completes, so the outbox holds the
		// message once this wait ends.
		waitUntil(() -> code.isEnabled());
		// The server's own message text is fed back as an incoming SMS, so the code must be read
		// from the PDU rather than typed by the test.
		app.sendBroadcast(smsReceived("01055556666", lastSmsTo("01055556666")));
		waitUntil(() -> code.getText().length() == 4);
		two.findViewById(R.id.bt_check).performClick();
		// Both conditions are needed: step 3 in storage and a completion message on screen.
		waitUntil(() -> new JoinTempData(app).getStep() == 3
				&& ((TextView) two.findViewById(R.id.tv_check_msg)).getText().toString().contains("완료"));
		two.findViewById(R.id.bt_next).performClick();
		waitStarted(JoinPActivity.class);

		JoinPActivity user = Robolectric.buildActivity(JoinPActivity.class).setup().get();
		assertEquals("newco", ((TextView) user.findViewById(R.id.tv_com_id)).getText().toString());
		type(user, R.id.et_p_id, "boss");
		type(user, R.id.et_p_pw, "secret123");
		type(user, R.id.et_p_pw_check, "secret123");
		type(user, R.id.et_p_name, "홍길동");
		// Only the local part is typed. The check below expects the spinner's default domain to be
		// appended.
		type(user, R.id.et_p_email, "boss");
		((CheckBox) user.findViewById(R.id.cb_terms)).setChecked(true);
		user.findViewById(R.id.b_login).performClick();
		waitStarted(MainActivity.class);

		SessionData session = new SessionData(app);
		assertTrue(session.isJoin() && session.isLogin());
		assertEquals("새회사", session.getCompanyName());
		assertEquals(server.store().user("newco", "boss").token, session.getToken());
		Cursor c = DatabaseManager.openCursor(app, "SELECT m_name, email FROM member WHERE m_id='boss'");
		assertTrue(c.moveToFirst());
		assertEquals("홍길동", c.getString(0));
		assertEquals("boss@gmail.com", c.getString(1));
		DatabaseManager.closeCursor(c);
	}

	/** An invited phone signs up into the inviting company and its colleagues are synced. */
	@Test
	public void invitedUserJoinsCompany() {
		// The granted permissions and the line number let the screen read a phone number that has
		// an invitation in the test server.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01099990001");
		JoinTempData join = new JoinTempData(app);
		join.setCompanyID("workplace");
		// Step 4 with the company ID preset puts the screen straight into the personal step, as an
		// invitation does.
		join.setStep(4);
		JoinPActivity user = Robolectric.buildActivity(JoinPActivity.class).setup().get();
		type(user, R.id.et_p_id, "newbie");
		type(user, R.id.et_p_pw, "newbie1234");
		type(user, R.id.et_p_pw_check, "newbie1234");
		type(user, R.id.et_p_name, "신입");
		type(user, R.id.et_p_email, "newbie");
		((CheckBox) user.findViewById(R.id.cb_terms)).setChecked(true);
		user.findViewById(R.id.b_login).performClick();
		waitStarted(MainActivity.class);
		assertTrue(server.store().company("workplace").users.containsKey("newbie"));
		Cursor c = DatabaseManager.openCursor(app, "SELECT count(*) FROM member");
		c.moveToFirst();
		// Five members means the seeded four plus the new user, so this checks that the company
		// sync ran after sign-up.
		assertEquals(5, c.getInt(0));
		DatabaseManager.closeCursor(c);
	}

	/** Each sign-up rule stops the form with its own message, in the order the form checks them. */
	@Test
	public void userFormRules() {
		// One activity is reused for all cases. Each row passes every earlier rule and breaks the
		// next one, so each toast shows which check fires first.
		JoinPActivity user = Robolectric.buildActivity(JoinPActivity.class).setup().get();
		String[][] cases = {
				// id, pw, pw again, name, e-mail, expected message start
				{ "ab", "secret123", "secret123", "홍길동", "boss", "3~20자" },
				{ "boss", "short12", "short12", "홍길동", "boss", "비밀번호는 최소8자" },
				{ "boss", "secret123", "secret124", "홍길동", "boss", "비밀번호가 일치하지" },
				{ "boss", "secret123", "secret123", "1홍길동", "boss", "이름은" },
				{ "boss", "secret123", "secret123", "홍길동", "bo ss", "email" },
				{ "boss", "secret123", "secret123", "홍길동", "boss", "이용약관" } };
		// The final row is fully valid, but the terms box is never ticked in this test, so only
		// the terms message remains.
		for (String[] k : cases) {
			type(user, R.id.et_p_id, k[0]);
			type(user, R.id.et_p_pw, k[1]);
			type(user, R.id.et_p_pw_check, k[2]);
			type(user, R.id.et_p_name, k[3]);
			type(user, R.id.et_p_email, k[4]);
			user.findViewById(R.id.b_login).performClick();
			// The expected prefix doubles as the failure message, so a failing row names itself.
			assertTrue(k[5], ShadowToast.getTextOfLatestToast().startsWith(k[5]));
		}
	}

	/** Choosing "직접입력" swaps the domain list for a typed domain. */
	@Test
	public void typedMailDomain() {
		JoinPActivity user = Robolectric.buildActivity(JoinPActivity.class).setup().get();
		Spinner domains = (Spinner) user.findViewById(R.id.sp_email);
		// The typed-domain choice is taken to be the spinner's last entry.
		domains.setSelection(domains.getCount() - 1);
		// The swap happens after the selection callback runs, so the test waits for the text group
		// to appear.
		waitUntil(() -> user.findViewById(R.id.email_edit_group).isShown());
		assertEquals(android.view.View.GONE, domains.getVisibility());
	}

	@Test
	public void companyRules() {
		JoinCStepOneActivity one = Robolectric.buildActivity(JoinCStepOneActivity.class).setup().get();
		type(one, R.id.et_c_name, "새회사");
		// Two characters fall below the ID's minimum length, so the ID rule fires before the name
		// is judged.
		type(one, R.id.et_c_id, "ab");
		one.findViewById(R.id.b_next).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("회사 아이디 = 3~20자"));
		type(one, R.id.et_c_id, "newco");
		// The ID is valid now, so the punctuation in the name is the only thing left to reject.
		type(one, R.id.et_c_name, "새회사!");
		one.findViewById(R.id.b_next).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("회사 이름 ="));
		// a taken ID gets the fail mark from the live check, and the duplicate message on next
		type(one, R.id.et_c_id, "workplace");
		// The mark appears only after the live check replies, so it is captured final for the
		// wait.
		final android.widget.ImageView mark = (android.widget.ImageView) one.findViewById(R.id.iv_check);
		waitUntil(() -> mark.isShown());
		// getCreatedFromResId tells which drawable resource was set, separating the fail mark from
		// the success mark.
		assertEquals(R.drawable.sign_check_fail, shadowOf(mark.getDrawable()).getCreatedFromResId());
		type(one, R.id.et_c_name, "새회사");
		one.findViewById(R.id.b_next).performClick();
		// The duplicate message comes from an asynchronous server check on next, so the toast is
		// polled for.
		waitUntil(() -> "회사ID 중복입니다.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Back twice during sign-up drops the join here and on the server, so the company ID is free again. */
	@Test
	public void backTwiceResetsJoin() {
		JoinCStepOneActivity one = Robolectric.buildActivity(JoinCStepOneActivity.class).setup().get();
		type(one, R.id.et_c_name, "새회사");
		type(one, R.id.et_c_id, "newco");
		one.findViewById(R.id.b_next).performClick();
		waitStarted(JoinCStepTwoActivity.class);
		JoinCStepTwoActivity two = Robolectric.buildActivity(JoinCStepTwoActivity.class).setup().get();
		// The first back press leaves step 2 in place.
		two.onBackPressed();
		assertEquals(2, new JoinTempData(app).getStep());
		two.onBackPressed();
		// The second back press clears the stored step to 0.
		assertEquals(0, new JoinTempData(app).getStep());
		// The release on the server is asynchronous, so the server's own check is polled until the
		// ID is reported free.
		waitUntil(() -> checkFree("newco"));
	}

	/** The server's own company-ID check, as the first sign-up screen asks it. */
	private boolean checkFree(String cID) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("cID", cID);
		// A reply containing the quoted S is taken as "free". The request goes straight through
		// ServerConnector, bypassing any screen.
		return ServerConnector.httpsRequest("https://www.signup-service.example/_app/signup/check/cID", values)
				.contains("\"S\"");
	}

	/** The privacy link opens the bundled privacy page. */
	@Test
	public void privacyLinkOpensBundledPage() {
		JoinPActivity user = Robolectric.buildActivity(JoinPActivity.class).setup().get();
		// The click must start TermsJoinActivity, and its intent is then used to build that screen
		// so its extras arrive.
		user.findViewById(R.id.tv_b).performClick();
		Intent terms = nextStarted();
		assertEquals(TermsJoinActivity.class.getName(), terms.getComponent().getClassName());
		TermsJoinActivity page = Robolectric.buildActivity(TermsJoinActivity.class, terms).setup().get();
		// The WebView is expected as the first child of the content view, and its last loaded URL
		// must be a page from the app's assets.
		assertEquals("file:///android_asset/terms/terms2_20141001.htm",
				shadowOf((android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
	}
}
