package norvefen.fellow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import nffice.server.Server;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.join.InstallProcess;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support of the colleagues and profile tests: the seeded stand-in server, a user signed in
 * the way the login screen does it (InstallProcess: login, department and member sync), and a
 * wait that runs the main looper while the app's background tasks talk to the server.
 */
public final class SignedIn {

	public static final String COMPANY = "workplace";

	private SignedIn() {
	}

	public static Server server() {
		Server s = Server.shared();
		s.reset();
		return s;
	}

	/** Resets the server and signs in as userID (password userID + "1234", as seeded). */
	public static Server as(String userID) {
		Server s = server();
		DatabaseManager.DeleteDataBase(RuntimeEnvironment.getApplication()); // statics outlive a test
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new InstallProcess(a, COMPANY, userID, userID + "1234");
		final SessionData session = new SessionData(a);
		waitUntil("signed in", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return session.isLogin();
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the main screen
		return s;
	}

	/** Runs the main looper until cond holds (background tasks post their results there). */
	public static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting: " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Opens the main screen's drawer and taps one of its rows, as the user does: the drawer slides
	 * (drawn frame by frame) and the screen is committed as it closes; stops early once done holds.
	 */
	public static void fromMenu(Activity main, int rowId, BooleanSupplier done) {
		((norvefen.main.MainActivity) main).menuOpen();
		slide(main, null);
		main.findViewById(rowId).performClick();
		slide(main, done);
	}

	public static void fromMenu(Activity main, int rowId) {
		fromMenu(main, rowId, null);
	}

	private static void slide(Activity a, BooleanSupplier done) {
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40 && (done == null || !done.getAsBoolean()); i++) {
			settle(25);
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	/**
	 * Selects an action bar item as a tap does: the activity builds and prepares its options menu,
	 * then gets the item with its title.
	 */
	public static void clickMenu(Activity a, int itemId) {
		android.view.MenuItem item = menu(a).findItem(itemId);
		a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** The activity's options menu as it shows now (items hidden by onPrepareOptionsMenu too). */
	public static android.view.Menu menu(Activity a) {
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
		a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Lets delayed main-thread messages (the app's 200-300 ms handlers) run. */
	public static void settle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}
}
