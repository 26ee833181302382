package norvefen.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nffice.server.Server;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.join.InstallProcess;
import norvefen.main.MainActivity;
import norvefen.service.ConnectionService;
import norvefen.util.ServerConnector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support of the main screen and chat tests: the seeded stand-in server, a user signed in the
 * way the login screen does it, ConnectionService run and bound as the system would, the chat
 * opened as a chat notification opens it, and a second user connected from outside the app.
 */
public final class ChatTestSupport {

	public static final String CID = "workplace";
	static final String URL = "https://www.workplace.example";

	private ChatTestSupport() {
	}

	/** Resets the server and, on a freshly installed app, signs in as userID (password userID + "1234"). */
	public static Server signIn(String userID) {
		Server s = Server.shared();
		s.reset();
		// the database helper is static: drop the one an earlier test left open
		DatabaseManager.DeleteDataBase(RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new InstallProcess(a, CID, userID, userID + "1234");
		final SessionData session = new SessionData(a);
		await("signed in", session::isLogin);
		while (shadowOf(a).getNextStartedActivity() != null)
			; // the main screen the login started: tests start it themselves
		return s;
	}

	/** Creates ConnectionService, lets bindService reach it, and waits until its XMPP login. */
	public static ConnectionService startService() {
		Application app = RuntimeEnvironment.getApplication();
		final boolean[] up = { false };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				up[0] |= intent.getBooleanExtra("result", false);
			}
		}, new IntentFilter("norvefen.serrors"));
		ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
				service.onBind(new Intent()));
		try {
			await("chat server login", () -> up[0]);
		} catch (AssertionError e) { // the test gets no service to stop: don't let its loop outlive the test
			try {
				stopService(service);
			} catch (Exception x) {
				e.addSuppressed(x);
			}
			throw e;
		}
		return service;
	}

	/**
	 * Ends the service's connection loop, which runs on its own thread and would outlive the test
	 * (its static connection and broadcasts would serve the next test's service), then its connection.
	 */
	public static void stopService(ConnectionService service) throws Exception {
		Field stop = ConnectionService.class.getDeclaredField("isStop");
		stop.setAccessible(true);
		Field loop = ConnectionService.class.getDeclaredField("mConnectThread");
		loop.setAccessible(true);
		Thread t = (Thread) loop.get(service);
		long end = System.currentTimeMillis() + 60000;
		do { // a failed login starts the loop over (relogin sets the flag again): clear it until the thread ends
			stop.setBoolean(service, false);
			if (t != null)
				t.join(100);
		} while (t != null && t.isAlive() && System.currentTimeMillis() < end);
		Field connection = ConnectionService.class.getDeclaredField("mConnection");
		connection.setAccessible(true);
		Object c = connection.get(null);
		if (c != null)
			((XMPPConnection) c).disconnect();
		connection.set(null, null);
	}

	/** Opens the main screen with the chat to toID, as a chat notification does. */
	public static MainActivity openChat(String toID) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("toID", toID);
		ChatFragment.mChatFragment = null; // not the chat of an earlier test
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		await("chat shown", () -> ChatFragment.mChatFragment != null && ChatFragment.mChatFragment.isResumed());
		settle(600);
		return main;
	}

	/** The other phone: userID logged in to the chat server with a Smack client of its own. */
	public static XMPPConnection partner(Server s, String userID) throws Exception {
		String certificate = "cert-" + userID + System.nanoTime(); // one of an earlier test can't log in again
		s.store().user(CID, userID).certificate = certificate;
		ConnectionConfiguration config = new ConnectionConfiguration("www.workplace.example", 5222, CID);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(userID + "!" + CID, certificate, "m");
		return c;
	}

	/** userID signs in on a phone of their own: the session token the server gives that phone. */
	public static String otherPhone(String userID) throws Exception {
		Map<String, Object> login = new HashMap<String, Object>();
		login.put("cID", CID);
		login.put("userID", userID);
		login.put("password", userID + "1234");
		login.put("deviceID", "phone-" + userID);
		login.put("version", "1.0.0");
		return new JSONObject(ServerConnector.httpsRequest(URL + "/_app/login", login)).getString("token");
	}

	/** A multipart request from that phone (name, value pairs; a File value is a file part). */
	public static JSONObject post(String path, String token, Object... params) throws Exception {
		List<Object> form = new ArrayList<Object>();
		ServerConnector.addParameter(form, "cID", CID);
		ServerConnector.addParameter(form, "token", token);
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] instanceof File)
				ServerConnector.addFile(form, (String) params[i], (File) params[i + 1]);
			else
				ServerConnector.addParameter(form, (String) params[i], params[i + 1]);
		}
		return new JSONObject(ServerConnector.sendMultipart(URL + path, form));
	}

	/** The chat rows with partnerID, oldest first: v_type, message. */
	public static List<String[]> rows(String partnerID) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = DatabaseManager.openCursor(RuntimeEnvironment.getApplication(), QueryData.searchChat(partnerID));
		while (c.moveToNext())
			rows.add(new String[] { c.getString(c.getColumnIndex("v_type")), c.getString(c.getColumnIndex("message")),
					c.getString(c.getColumnIndex("_id")) });
		DatabaseManager.closeCursor(c);
		return rows;
	}

	/** Runs the main looper until cond holds (the service and the tasks post their results there). */
	public static void await(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// the app's own delays (handlers of 200-500 ms) pass in steps of the looper's clock
			settle(20);
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting: " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets delayed main-thread messages (the app's 200-500 ms handlers) run. */
	public static void settle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}
}
