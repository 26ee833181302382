/*
 * Exercises login end to end against the test server. The login helper fills company ID, user ID
 * and password and clicks the button. Each test then waits for a started intent or a non-progress
 * dialog, and checks the session, the local SQLite tables (through count) and the server store.
 * The resync tests log in first, change the server store, then run GroupAsync and MemberAsync
 * directly. Callback results and captured intents pass through one-element arrays, because lambdas
 * can only capture effectively final locals.
 */
package norvefen.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import net.norvefen.nffice.R;
import nffice.server.Store;
import norvefen.ServerTest;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.fellow.group.GroupAsync;
import norvefen.fellow.member.MemberAsync;
import norvefen.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

	/**
	 * Fills the three fields and clicks login, then returns at once without waiting. Each caller
	 * waits for whatever the click should produce.
	 */
	private LoginActivity login(String cID, String userID, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_c_id)).setText(cID);
		((EditText) login.findViewById(R.id.et_p_id)).setText(userID);
		((EditText) login.findViewById(R.id.et_p_pw)).setText(password);
		login.findViewById(R.id.b_login).performClick();
		return login;
	}

	/**
	 * Runs a query that yields one integer and reads column 0 of the first row. It expects at
	 * least one row, which count(*) always returns. The cursor is closed through DatabaseManager
	 * before the value is returned.
	 */
	private int count(String sql) {
		Cursor c = DatabaseManager.openCursor(app, sql);
		c.moveToFirst();
		int n = c.getInt(0);
		DatabaseManager.closeCursor(c);
		return n;
	}

	/** The first login stores the session and fills departments and colleagues, then opens main. */
	@Test
	public void firstLoginSyncsAndOpensMain() {
		login("workplace", "minsu", "minsu1234");
		final Intent[] main = new Intent[1];
		// The started intent is stored into the array inside the lambda so the assertions below
		// can read it after the wait.
		waitUntil(() -> (main[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK is required so that main replaces the login screen instead of
		// sitting above it in the back stack.
		assertTrue((main[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		SessionData session = new SessionData(app);
		assertTrue(session.isJoin() && session.isLogin());
		assertEquals("minsu", session.getClientID());
		assertEquals("https://www.workplace.example", session.getCompanyURL());
		assertEquals(server.store().user("workplace", "minsu").token, session.getToken());
		assertEquals(server.store().user("workplace", "minsu").certificate, session.getCertificate());
		// Four groups and four members are the counts that the test server's seeded company yields
		// after the first sync.
		assertEquals(4, count("SELECT count(*) FROM c_group"));
		assertEquals(4, count("SELECT count(*) FROM member"));
		// Joins member.code to c_group._id, so this checks that the user's row links to the
		// expected department by name.
		assertEquals(1, count("SELECT count(*) FROM member m JOIN c_group g ON m.code=g._id WHERE m.m_id='minsu' AND g.name='개발팀'"));
	}

	@Test
	public void wrongPasswordShowsMismatch() {
		login("workplace", "minsu", "wrong-password");
		// ProgressDialog extends AlertDialog, so the wait skips the loading dialog and stops at
		// the error dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("로그인", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("정보가 일치하지 않습니다."));
		assertNull(nextStarted());
		assertFalse(new SessionData(app).isLogin());
	}

	/** Empty fields turn their hints red and nothing is sent. */
	@Test
	public void emptyFieldsTurnHintsRed() {
		// The user ID is a single space, and the test expects it to count as empty just like the
		// empty password. The filled company ID keeps its normal hint colour.
		LoginActivity login = login("workplace", " ", "");
		assertEquals(0x44FF0000, ((EditText) login.findViewById(R.id.et_p_id)).getCurrentHintTextColor());
		assertEquals(0x44FF0000, ((EditText) login.findViewById(R.id.et_p_pw)).getCurrentHintTextColor());
		assertFalse(0x44FF0000 == ((EditText) login.findViewById(R.id.et_c_id)).getCurrentHintTextColor());
		// No dialog at all means no loading dialog was opened for a request.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Waits only for some started intent. The tests that call this do not check which screen it
	 * was.
	 */
	private void loginAndWaitForMain() {
		login("workplace", "minsu", "minsu1234");
		waitUntil(() -> nextStarted() != null);
	}

	/** The background resync takes the server's changes: new department, renamed and removed users. */
	@Test
	public void backgroundResyncFollowsServer() {
		loginAndWaitForMain();
		// The store is changed after the first sync, so only the resync below can bring these
		// changes onto the device.
		Store.Company c = server.store().company("workplace");
		Store.Dept d = new Store.Dept();
		d.id = "d0103";
		d.code = "0103";
		d.name = "영업팀";
		// The parent code ties the new department under an existing one, and its code differs from
		// the seeded ones, so the group table grows by one.
		d.pCode = "01";
		d.updateTime = System.currentTimeMillis();
		c.depts.put(d.code, d);
		c.users.remove("hyunwoo");
		c.users.get("jiyoung").status = "휴가 중";
		// The status change comes with an updateTime bump, and the resync is expected to pick it
		// up.
		c.users.get("jiyoung").updateTime++;
		// Zero means a callback has not answered yet. The asserts below expect -1 from both
		// GroupAsync and MemberAsync.
		final int[] done = { 0, 0 };
		new GroupAsync(app, GroupAsync.TYPE_SYNCHRONIZIATION, e -> done[0] = e, false).execute("");
		new MemberAsync(app, MemberAsync.TYPE_SYNCHRONIZIATION, e -> done[1] = e, false).execute("");
		waitUntil(() -> done[0] != 0 && done[1] != 0);
		assertEquals(-1, done[0]);
		assertEquals(-1, done[1]);
		// Five is the four groups from the first sync plus d0103.
		assertEquals(5, count("SELECT count(*) FROM c_group"));
		assertEquals(0, count("SELECT count(*) FROM member WHERE m_id='hyunwoo'"));
		assertEquals(1, count("SELECT count(*) FROM member WHERE m_id='jiyoung' AND status='휴가 중'"));
		// The member list kept in the session must drop the removed user as well as the table row.
		assertFalse(new SessionData(app).getMemberInfo().contains("hyunwoo"));
	}

	/** A colleague removed by a pushed message also leaves the member map that the next diff sync sends. */
	@Test
	public void removedColleagueLeavesMemberMap() {
		loginAndWaitForMain();
		final int[] done = { 0 };
		// The payload is the JSON a pushed removal would carry, naming only the user ID.
		new MemberAsync(app, MemberAsync.TYPE_DELETE, e -> done[0] = e, false).execute("{\"userID\":\"hyunwoo\"}");
		waitUntil(() -> done[0] != 0);
		assertEquals(0, count("SELECT count(*) FROM member WHERE m_id='hyunwoo'"));
		assertFalse(new SessionData(app).getMemberInfo().contains("hyunwoo"));
		// Only the named user leaves. The other colleagues stay in the session's member list.
		assertTrue(new SessionData(app).getMemberInfo().contains("jiyoung"));
	}

	/** A failed first group sync takes down the loading dialog and says so, and main is not opened. */
	@Test
	public void failedGroupSyncShowsError() {
		// Only the company's HTTPS address is changed, so the login itself still succeeds and the
		// failure comes from the group sync that follows.
		server.store().company("workplace").uriHttps = "https://www.workplace.example/nowhere";
		login("workplace", "minsu", "minsu1234");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// the unreachable company URL counts as a network error
		assertEquals(app.getString(R.string.error_msg_network), shadowOf(dialog).getMessage().toString());
		// Checks that every other dialog shown during the attempt, including the loading dialog,
		// was dismissed.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertTrue(d == dialog || !d.isShowing());
		}
		assertNull(nextStarted());
	}
}
