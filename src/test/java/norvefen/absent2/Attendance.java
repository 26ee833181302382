package norvefen.absent2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import nffice.server.Server;
import nffice.server.Store;
import norvefen.data.SessionData;
import norvefen.fellow.SignedIn;
import norvefen.join.InstallProcess;
import norvefen.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.norvefen.nffice.R;

/** Test support of the attendance tests: a signed-in user with chosen shift times, the attendance screen, its dialogs. */
public final class Attendance {

	public static final String DEV_BEACON = "00:11:22:AA:BB:01";

	private Attendance() {
	}

	/** "HH:mm" of now plus minutes (the stand-in server and the app read the same clock). */
	public static String inMinutes(int minutes) {
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	/** Signs userID in (as the login screen does) after giving the department its shift (start/end "HH:mm"). */
	public static Server signIn(String userID, String start, String end) {
		Server s = SignedIn.server();
		Store.Company c = s.store().company(SignedIn.COMPANY);
		Store.Dept d = c.depts.get(c.users.get(userID).deptCode);
		d.startTime = start;
		d.endTime = end;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new InstallProcess(a, SignedIn.COMPANY, userID, userID + "1234");
		final SessionData session = new SessionData(a);
		SignedIn.waitUntil("signed in", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return session.isLogin();
			}
		});
		return s;
	}

	/** MainActivity with the attendance screen loaded, opened by the drawer's attendance row. */
	public static MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_menu_absent).performClick();
		slideDrawerShut(main);
		waitForPage();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the sign-in started
		}
		return main;
	}

	/** The drawer's slide events of a closing drawer (Robolectric draws no frames, so it does not slide). */
	public static void slideDrawerShut(MainActivity main) {
		try {
			DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
			java.lang.reflect.Field f = DrawerLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			DrawerLayout.DrawerListener l = (DrawerLayout.DrawerListener) f.get(drawer);
			View menu = drawer.getChildAt(drawer.getChildCount() - 1);
			l.onDrawerSlide(menu, 0.5f);
			l.onDrawerSlide(menu, 0.05f);
			l.onDrawerClosed(menu);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		SignedIn.settle(100);
	}

	public static AbsentCheckFragment2 fragment() {
		return AbsentCheckFragment2.mAbsentCheckFragment2;
	}

	public static String text(int id) {
		return ((TextView) fragment().getView().findViewById(id)).getText().toString();
	}

	public static void waitForPage() {
		SignedIn.waitUntil("attendance page", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return fragment() != null && fragment().getView() != null && fragment().getView().findViewById(R.id.tv_title) != null;
			}
		});
	}

	/** Waits for the next dialog with a positive button (the app's confirm and reason dialogs). */
	public static AlertDialog dialog(final String title) {
		SignedIn.waitUntil("dialog " + title, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the reason (if the dialog asks for one) and presses 확인. */
	public static void answer(AlertDialog d, String reason) {
		if (reason != null) {
			EditText box = findEditText(d.getWindow().getDecorView());
			assertNotNull("reason box", box);
			box.setText(reason);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static EditText findEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEditText(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/** Waits until the page title (after a reload) reads title. */
	public static void waitForTitle(final String title) {
		SignedIn.waitUntil("title " + title, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View v = fragment().getView().findViewById(R.id.tv_title);
				return v != null && ((TextView) v).getText().toString().equals(title);
			}
		});
	}

	public static void allowGps(boolean on) {
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, on);
	}
}
