/*
 * Stand-in for the device (not a test, not part of the app): Robolectric hosts Nffice outside
 * surefire. main() runs one JUnit request through RobolectricTestRunner on this class; device()
 * then plays the phone and its user. It taps the launcher icon, starts each activity and service
 * the app asks for (results go back to the caller), fires due alarms, keeps the clock on real time
 * while the app's background work and the server's answers run, prints what the app shows
 * (screens, toasts, dialogs, notifications) and takes the user's commands from standard input:
 *
 *   click <id> [n]  type <id> <text>  item <list id> <row>  menu <item id or title>  back
 *   wait [max seconds]  shot <file.png>  where  sms <number> <text>  quit
 *   hold <id> [n | list row]  file <path>  send <text>  gps <latitude> <longitude>  beacon <address [password] | off>  network on|off
 *   contact <mobile number> <name>  home  launch  swipe <id> up|down [n]  ble-example <address> [password] (the BLE SDK's example, BleExample)
 *   screen on|off  gps off
 *
 * It only acts as the device and its user do (touch, keys, input method, broadcasts); it calls
 * no method of the app's own to skip a step. With no input it waits until the app settles, saves
 * a PNG of that first screen (argument 1, default nffice-screen.png) and exits.
 * Run it with the system properties of surefire's argLine (see start.sh).
 */
package nffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Gravity;
import android.view.WindowManagerGlobal;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.MenuBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { HostSystem.class, HostRadio.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("nffice.host.shot", args[0]);
		}
		Result result = new JUnitCore().run(Request.method(Host.class, "device"));
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Request code that marks a startService request. */
	static final int SERVICE = Integer.MIN_VALUE;
	private static final String EOF = new String("end of input");

	private static Host device;
	private static final ConcurrentLinkedQueue<Object[]> requests = new ConcurrentLinkedQueue<>();

	/** One activity on the back stack. */
	private static final class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		Activity caller;
		int requestCode;
		boolean paused, stopped;
	}

	/** One running service. */
	private static final class Running {
		ServiceController<? extends Service> controller;
		Service service;
		IBinder binder;
		boolean started;
		int startId;
		final Set<ServiceConnection> connections = new LinkedHashSet<>();
	}

	private Application app;
	private Handler main;
	private final Deque<Screen> screens = new ArrayDeque<>();
	private final Map<ComponentName, Running> services = new LinkedHashMap<>();
	private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
	private final Map<Dialog, String> dialogsShown = new WeakHashMap<>();
	private final Map<String, Long> beacons = new LinkedHashMap<>();
	private final Set<Notification> notificationsShown = new LinkedHashSet<>();
	private int toastsShown;
	private Activity shownActivity;
	private boolean quit;
	private NetworkInfo network;
	private PowerManager.WakeLock wakeLock;
	private int wakeLockHeld;

	@Test
	public void device() throws Exception {
		device = this;
		app = RuntimeEnvironment.getApplication();
		main = new Handler(Looper.getMainLooper());
		ShadowAlarmManager.setAutoSchedule(true);
		// The display: windows are drawn each frame, so animations run from drawing as on a phone.
		ShadowView.setUseRealDrawTraversals(true);
		// Frames come with the clock (real time), not at once: a view that animates without end
		// (the attendance dial) would otherwise keep the main looper from ever going idle.
		ShadowChoreographer.setPaused(true);
		// The phone has BLE with Bluetooth on, its storage mounted, and a gallery: the images in the
		// storage's top folder.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Gallery gallery = new Gallery();
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		gallery.attachInfo(app, media);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The SIM's own number (start.sh's PHONE_NUMBER), which the app may read.
		String phone = System.getProperty("nffice.phone", "");
		if (!phone.isEmpty()) {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
		}
		tick();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(System.in, StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null;) {
					input.add(line);
				}
			} catch (Exception e) {
				// end of input
			}
			input.add(EOF);
		}, "stdin");
		reader.setDaemon(true);
		reader.start();

		// The launcher icon: the MAIN/LAUNCHER activity of the package, in a new task.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ResolveInfo icon = app.getPackageManager().resolveActivity(launch, 0);
		if (icon == null) {
			say("[device] the app has no launcher activity");
			return;
		}
		launch.setComponent(new ComponentName(icon.activityInfo.packageName,
				icon.activityInfo.name));
		say("[device] launcher icon tapped: " + icon.activityInfo.name);
		startActivity(launch, null, -1);

		boolean echo = System.console() == null;
		boolean typed = false;
		while (!quit) {
			pump();
			String line = input.poll(20, TimeUnit.MILLISECONDS);
			if (line == null) {
				continue;
			}
			if (line == EOF) {
				if (!typed) {
					command("wait");
					command("shot " + System.getProperty("nffice.host.shot", "nffice-screen.png"));
				}
				break;
			}
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			typed = true;
			if (echo) {
				say("> " + line);
			}
			command(line);
		}
		say("[device] off");
		// Power-off: the app's process ends with the device and its running work (the chat
		// service's connection loop) with it, as on a phone; TestNfficeApplication's check of
		// left-over work is for the tests.
		System.exit(0);
	}

	// ---------------------------------------------------------------- commands

	private void command(String line) {
		String[] w = line.split("\\s+", 3);
		try {
			switch (w[0]) {
			case "click":
				tap(need(w, 1), w.length > 2 ? Integer.parseInt(w[2].trim()) : 0);
				break;
			case "hold":
				press(need(w, 1), w.length > 2 ? Integer.parseInt(w[2].trim()) : 0, true);
				break;
			case "type":
				type(need(w, 1), w.length > 2 ? w[2] : "");
				break;
			case "item":
				item(need(w, 1), Integer.parseInt(need(w, 2).trim()));
				break;
			case "menu":
				menu(line.substring(4).trim());
				break;
			case "back":
				back();
				break;
			case "wait":
				waitIdle(w.length > 1 ? Integer.parseInt(w[1]) : 30);
				break;
			case "shot":
				shot(need(w, 1) + (w.length > 2 ? " " + w[2] : ""));
				break;
			case "where":
				where();
				break;
			case "sms":
				sms(need(w, 1), w.length > 2 ? w[2] : "");
				break;
			case "file":
				file(line.substring(4).trim());
				break;
			case "send":
				send(line.substring(4).trim());
				break;
			case "gps":
				if (need(w, 1).equals("off")) {
					gpsOff();
					break;
				}
				gps(Double.parseDouble(w[1]), Double.parseDouble(need(w, 2).trim()));
				break;
			case "beacon":
				beacon(need(w, 1), w.length > 2 ? w[2].trim() : null);
				break;
			case "ble-example":
				new BleExample(this::pump).run(app, need(w, 1), w.length > 2 ? w[2].trim() : null);
				break;
			case "network":
				network(need(w, 1).equals("on"));
				break;
			case "contact":
				contacts.names.put(need(w, 1), need(w, 2).trim());
				say("[device] contact saved: " + w[2].trim() + " " + w[1]);
				break;
			case "home":
			case "launch":
				home(w[0].equals("home"));
				break;
			case "screen":
				screen(need(w, 1).trim().equals("on"));
				break;
			case "swipe":
				swipe(need(w, 1), need(w, 2).trim().split("\\s+"));
				break;
			case "quit":
				quit = true;
				break;
			default:
				say("commands: click <id> [n] | type <id> <text> | item <list id> <row> | menu <item>"
						+ " | back | wait [seconds] | shot <file.png> | where | sms <number> <text>"
						+ " | hold <id> [n | row] | file <path> | send <text> | gps <lat> <lon> | beacon <address> [password] | network on|off | contact <mobile> <name> | home | launch | ble-example <address> [password]"
						+ " | screen on|off | gps off"
						+ " | swipe <id> up|down [n] | quit");
			}
		} catch (Refused e) {
			say("[device] " + e.getMessage());
		} catch (NumberFormatException e) {
			say("[device] not a number: " + e.getMessage());
		} catch (RuntimeException e) {
			crash(e);
		}
		pump();
	}

	/** A command the device cannot carry out. */
	private static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	private static String need(String[] w, int i) {
		if (w.length <= i) {
			throw new Refused(w[0] + ": missing argument");
		}
		return w[i];
	}

	/** A tap in the middle of the view, as the touch screen delivers it to the view's window. */
	private void tap(String id) {
		tap(id, 0);
	}

	/** A tap on the nth (from 0) shown view with that id, as in a list's rows. */
	private void tap(String id, int nth) {
		press(id, nth, false);
	}

	/** A touch in the middle of the view; held, it lasts until the long press fires (n: a list's row). */
	private void press(String id, int nth, boolean hold) {
		View v = view(id);
		if (hold && v instanceof AdapterView) {
			v = row((AdapterView<?>) v, nth);
		} else if (nth > 0) {
			v = nth(top().getWindow().getDecorView(), id(id), nth);
		}
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
			throw new Refused(id + " is not on the screen");
		}
		if (!v.isEnabled()) {
			say("[device] " + id + " is disabled");
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		down.recycle();
		for (long end = now() + ViewConfiguration.getLongPressTimeout() + 200; hold && now() < end;) {
			pump();
			sleep(20);
		}
		long u = hold ? SystemClock.uptimeMillis() : t + 60;
		MotionEvent up = MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
		up.recycle();
	}

	/**
	 * A finger drag over half the view's height, up or down (down, a move every frame, up), starting
	 * on its content (a short list's empty part takes no drag); n times, each time until the content
	 * comes to rest (a fling ends, a pull springs back).
	 */
	private void swipe(String id, String[] how) {
		if (!how[0].matches("up|down")) {
			throw new Refused("swipe " + id + " up|down [n]");
		}
		float by = how[0].equals("up") ? -0.05f : 0.05f;
		for (int n = how.length > 1 ? Integer.parseInt(how[1]) : 1; n > 0; n--) {
			View v = view(id);
			List<View> seen = new ArrayList<>(); // of views with that id, one on the screen (not a pager's next page)
			all(v.getRootView(), v.getId(), seen);
			seen.removeIf(o -> !o.isShown() || !o.getGlobalVisibleRect(new Rect()));
			v = seen.isEmpty() || id.contains("#") ? v : seen.get(0);
			if (!v.isShown() || v.getHeight() == 0) {
				throw new Refused(id + " is not on the screen");
			}
			int[] at = new int[2];
			v.getLocationInWindow(at);
			float x = at[0] + v.getWidth() / 2f, y = v.getHeight() * (by < 0 ? 0.75f : 0.25f);
			if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) { // on the rows, not under a short list
				y = Math.min(y, ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1).getBottom() - 1);
			}
			y += at[1];
			long t = SystemClock.uptimeMillis();
			for (int step = 0; step <= 11; step++) {
				MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), step == 0 ? MotionEvent.ACTION_DOWN
						: step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0);
				v.getRootView().dispatchTouchEvent(e);
				e.recycle();
				y += step < 10 ? by * v.getHeight() : 0;
				sleep(16);
				pump();
			}
			String place = "";
			for (long end = now() + 5000, still = now(); now() < end && now() - still < 200; sleep(20)) {
				pump();
				if (!place.equals(place = place(v))) {
					still = now();
				}
			}
		}
	}

	/** Where the content under v stands: down its first children, each one's top (and a list's first row). */
	private static String place(View v) {
		StringBuilder s = new StringBuilder();
		for (; v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0; v = ((ViewGroup) v).getChildAt(0)) {
			s.append(v instanceof AdapterView ? ((AdapterView<?>) v).getFirstVisiblePosition() : 0).append(':')
					.append(((ViewGroup) v).getChildAt(0).getTop()).append(' ');
		}
		return s.toString();
	}

	/** The view of a list's row, scrolled into view. */
	private View row(AdapterView<?> list, int row) {
		if (row < 0 || row >= list.getCount()) {
			throw new Refused("the list has rows 0.." + (list.getCount() - 1));
		}
		if (row < list.getFirstVisiblePosition() || row > list.getLastVisiblePosition()) {
			list.setSelection(row);
			pump();
			list.requestLayout();
			pump();
		}
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	/** Taps the field, then the input method replaces its text with the typed text. */
	private void type(String id, String text) {
		View v = view(id);
		if (!(v instanceof TextView)) {
			throw new Refused(id + " is no text field");
		}
		tap(id);
		pump();
		v.requestFocus();
		InputConnection ic = v.onCreateInputConnection(new EditorInfo());
		if (ic == null) {
			throw new Refused(id + " takes no typing");
		}
		ic.beginBatchEdit();
		ic.setSelection(0, ((TextView) v).getText().length());
		ic.commitText(text, 1);
		ic.endBatchEdit();
	}

	/** Picks a row of a list, grid or spinner, or a page of a pager, as a finger does. */
	private void item(String id, int row) {
		View v = view(id);
		if (v instanceof ViewPager) {
			((ViewPager) v).setCurrentItem(row, true);
			return;
		}
		if (!(v instanceof AdapterView)) {
			throw new Refused(id + " is no list");
		}
		AdapterView<?> list = (AdapterView<?>) v;
		if (row < 0 || row >= list.getCount()) {
			throw new Refused(id + " has rows 0.." + (list.getCount() - 1));
		}
		if (list instanceof AbsSpinner) {
			list.setSelection(row);
			return;
		}
		if (row < list.getFirstVisiblePosition() || row > list.getLastVisiblePosition()) {
			list.setSelection(row); // scrolls the row into view
			pump();
			list.requestLayout();
			pump();
		}
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		View own = clickable(child, child.getWidth() / 2, child.getHeight() / 2);
		if (own != null) {
			own.performClick(); // the finger lands on a view in the row that takes taps itself
			return;
		}
		list.performItemClick(child, row, list.getItemIdAtPosition(row));
	}

	/** The innermost view under the point (in v's coordinates) with its own click listener. */
	private static View clickable(View v, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View c = g.getChildAt(i);
				if (c.getVisibility() == View.VISIBLE && x >= c.getLeft() && x < c.getRight()
						&& y >= c.getTop() && y < c.getBottom()) {
					View hit = clickable(c, x - c.getLeft(), y - c.getTop());
					if (hit != null) {
						return hit;
					}
				}
			}
		}
		return v.hasOnClickListeners() ? v : null;
	}

	/** An options-menu item (by id name or title), or the action bar's home/up. */
	private void menu(String name) {
		Activity a = top();
		if (name.equals("home") || name.equals("up") || name.equals("android:id/home")) {
			a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
					new ActionMenuItem(a, 0, android.R.id.home, 0, 0, a.getTitle()));
			return;
		}
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		List<MenuItem> all = new ArrayList<>();
		items(menu, all);
		StringBuilder names = new StringBuilder();
		for (MenuItem it : all) {
			String idName = idName(it.getItemId());
			if (name.equals(idName) || (it.getTitle() != null
					&& name.equalsIgnoreCase(it.getTitle().toString().trim()))) {
				if (!it.isVisible() || !it.isEnabled()) {
					throw new Refused("menu item " + name + " is not available");
				}
				menu.setCallback(new MenuBuilder.Callback() {
					@Override
					public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
						return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					}

					@Override
					public void onMenuModeChange(MenuBuilder m) {
					}
				});
				menu.performItemAction(it, 0);
				return;
			}
			names.append(' ').append(idName).append(" \"").append(it.getTitle()).append('"');
		}
		throw new Refused("no menu item " + name + "; the menu has: home" + names);
	}

	private static void items(Menu menu, List<MenuItem> out) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem it = menu.getItem(i);
			out.add(it);
			if (it.hasSubMenu()) {
				items(it.getSubMenu(), out);
			}
		}
	}

	/** The back key, delivered to the window in front (a dialog or the activity). */
	private void back() {
		Dialog d = topDialog();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		root.dispatchKeyEvent(new KeyEvent(t, t + 60, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	/**
	 * The home key: the app's screens go to the background (paused, stopped). Its launcher icon
	 * again: as FLAG_ACTIVITY_NEW_TASK|RESET_TASK_IF_NEEDED on the existing task, the task comes
	 * back to the front with its top screen (restarted, resumed).
	 */
	private void home(boolean leave) {
		Screen top = background(leave);
		say(leave ? "[device] home screen" : "[device] launcher icon tapped: back to "
				+ top.activity.getClass().getSimpleName());
	}

	/** The app's screens go to the background (paused, stopped), or its top screen comes back. */
	private Screen background(boolean leave) {
		Screen top = screens.peek();
		if (top == null) {
			throw new Refused("no screen is open");
		}
		for (Screen s : screens) {
			if (leave && !s.paused) {
				s.controller.pause();
				s.paused = true;
			}
			if (leave && !s.stopped) {
				s.controller.stop();
				s.stopped = true;
			}
		}
		if (!leave && top.stopped) {
			top.controller.restart();
			top.stopped = false;
		}
		if (!leave && top.paused) {
			top.controller.resume();
			top.paused = false;
		}
		return top;
	}

	/**
	 * The power key: the screen goes dark and the keyguard locks (SCREEN_OFF), the app's screens
	 * stop as on the home key; or the screen is lit and unlocked (SCREEN_ON) and the top one resumes.
	 */
	private void screen(boolean on) {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(on);
		shadowOf(keyguard).setKeyguardLocked(!on);
		shadowOf(keyguard).setinRestrictedInputMode(!on);
		if (!screens.isEmpty()) {
			background(!on);
		}
		say(on ? "[device] screen on, unlocked" : "[device] screen off, locked");
	}

	/**
	 * A new wake lock of the app's with ACQUIRE_CAUSES_WAKEUP lights a dark screen (the keyguard
	 * stays); a window with FLAG_DISMISS_KEYGUARD in front of a lit screen dismisses the keyguard.
	 */
	private void wake() throws ReflectiveOperationException {
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		if (lock != null && (lock != wakeLock || shadowOf(lock).getTimesHeld() != wakeLockHeld)) {
			wakeLock = lock;
			wakeLockHeld = shadowOf(lock).getTimesHeld();
			Field flags = PowerManager.WakeLock.class.getDeclaredField("mFlags");
			flags.setAccessible(true);
			if (!power.isInteractive() && (flags.getInt(lock) & PowerManager.ACQUIRE_CAUSES_WAKEUP) != 0) {
				shadowOf(power).turnScreenOn(true);
				say("[device] the app's wake lock lit the screen");
			}
		}
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		if (power.isInteractive() && keyguard.isKeyguardLocked() && !screens.isEmpty()
				&& (screens.peek().activity.getWindow().getAttributes().flags
						& WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0) {
			shadowOf(keyguard).setKeyguardLocked(false);
			shadowOf(keyguard).setinRestrictedInputMode(false);
			say("[device] keyguard dismissed by " + screens.peek().activity.getClass().getSimpleName());
		}
	}

	/** Saves the screen as PNG: the windows that show, each floating one centred over the rest. */
	private void shot(String file) {
		pump();
		top();
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (Window window : windows()) {
			WindowManager.LayoutParams lp = window.getAttributes();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Math.round(lp.dimAmount * 255) << 24);
			}
			View v = window.getDecorView();
			int save = canvas.save();
			canvas.translate((w - v.getWidth()) / 2f, (h - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restoreToCount(save);
		}
		for (View p : popups()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p.getLayoutParams();
			Rect at = new Rect();
			Gravity.apply(lp.gravity, p.getWidth(), p.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
			int save = canvas.save();
			canvas.translate(at.left, at.top);
			p.draw(canvas);
			canvas.restoreToCount(save);
		}
		File f = new File(file).getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new Refused("cannot write " + f + ": " + e);
		}
		say("[device] screen saved to " + f + " (" + w + "x" + h + ")");
	}

	/**
	 * The windows that show, bottom first: the top activity and those under it down to the first
	 * one that fills the screen, each followed by its open dialogs.
	 */
	private List<Window> windows() {
		List<Activity> shown = new ArrayList<>();
		for (Screen s : screens) {
			shown.add(0, s.activity);
			if (!s.activity.getWindow().isFloating()) {
				break;
			}
		}
		List<Window> out = new ArrayList<>();
		for (Activity a : shown) {
			out.add(a.getWindow());
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && owner(d) == a) {
					out.add(d.getWindow());
				}
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && owner(d) == null) {
				out.add(d.getWindow());
			}
		}
		return out;
	}

	/** Prints the activity in front, its visible fragments, an open dialog and the views with ids. */
	private void where() {
		Activity a = top();
		say("[where] " + a.getClass().getName());
		if (a instanceof FragmentActivity) {
			StringBuilder f = new StringBuilder();
			fragments(((FragmentActivity) a).getSupportFragmentManager(), f);
			if (f.length() > 0) {
				say("  fragments:" + f);
			}
		}
		Dialog d = topDialog();
		if (d != null) {
			say("  dialog: " + texts(d.getWindow().getDecorView()));
		}
		StringBuilder v = new StringBuilder();
		views(d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView(), v);
		for (View p : d == null ? popups() : new ArrayList<View>()) {
			v.append("\n  popup:");
			views(p, v);
		}
		say("  views:" + v);
	}

	@SuppressWarnings("unchecked")
	private static void fragments(android.support.v4.app.FragmentManager fm, StringBuilder out) {
		Object added = field(fm, "mAdded");
		if (!(added instanceof List)) {
			return;
		}
		for (Fragment f : new ArrayList<>((List<Fragment>) added)) {
			if (f != null && f.isVisible() && f.getUserVisibleHint()) {
				out.append(' ').append(f.getClass().getName());
				Object child = field(f, "mChildFragmentManager");
				if (child instanceof android.support.v4.app.FragmentManager) {
					fragments((android.support.v4.app.FragmentManager) child, out);
				}
			}
		}
	}

	private void views(View v, StringBuilder out) {
		if (v instanceof android.webkit.WebView && v.isShown()) { // its page is not drawn here
			out.append("\n    web page ").append(((android.webkit.WebView) v).getUrl());
		}
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		String name = v.getId() == View.NO_ID ? null : idName(v.getId());
		if (name != null && !name.startsWith("android:") || v instanceof TextView && name != null) {
			out.append("\n    ").append(name).append(" (").append(v.getClass().getSimpleName());
			if (!v.isEnabled()) {
				out.append(", disabled");
			}
			out.append(')');
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				out.append(" \"").append(t.getText()).append('"');
				if (t.getText().length() == 0 && t.getHint() != null) {
					out.append(" hint \"").append(t.getHint()).append('"');
				}
			} else if (v instanceof AdapterView) {
				out.append(" rows ").append(((AdapterView<?>) v).getCount());
			}
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				views(g.getChildAt(i), out);
			}
		}
	}

	/** An incoming SMS, as the radio delivers it: an ordered SMS_RECEIVED broadcast with a PDU. */
	private void sms(String number, String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu(number, text) });
		sms.putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		say("[device] SMS from " + number + ": " + text);
	}

	/** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text, at most 70 characters). */
	private static byte[] pdu(String number, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x00);
		b.write(0x04);
		String digits = number.replaceAll("[^0-9]", "");
		b.write(digits.length());
		b.write(number.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			b.write(high << 4 | (digits.charAt(i) - '0'));
		}
		b.write(0x00);
		b.write(0x08);
		ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC);
		for (int v : new int[] { t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(),
				t.getHour(), t.getMinute(), t.getSecond(), 0 }) {
			b.write(v % 10 << 4 | v / 10);
		}
		if (text.length() > 70) {
			text = text.substring(0, 70);
		}
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		b.write(ud.length);
		b.write(ud, 0, ud.length);
		return b.toByteArray();
	}

	/** Copies a file of this computer into the top folder of the device's storage. */
	private void file(String path) {
		File from = new File(path);
		File to = new File(Environment.getExternalStorageDirectory(), from.getName());
		try {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new Refused("cannot copy " + from + ": " + e);
		}
		say("[device] stored " + to);
	}

	/** Another app shares a text (ACTION_SEND, text/plain), picking this app in the chooser. */
	private void send(String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text).setPackage(app.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		request(send, null, -1);
	}

	/** The GPS receiver (switched on) gets a fix at that position. */
	private void gps(double latitude, double longitude) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(now());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		say("[device] GPS fix " + latitude + ", " + longitude);
	}

	/** The GPS is switched off: the app's location listeners hear that the provider is disabled. */
	private void gpsOff() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		say("[device] GPS off");
	}

	/** A BLE beacon (HostBeacon) with that address comes in range ("off": all leave). */
	private void beacon(String address, String password) {
		if (address.equals("off")) {
			beacons.clear();
		} else {
			HostBeacon.of(address, password);
			beacons.put(address, 0L);
		}
		say("[device] beacons in range: " + beacons.keySet());
	}

	/** Each beacon in range advertises once a second; every running LE scan hears it. */
	private void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(
				shadowOf(adapter).getLeScanCallbacks());
		for (Map.Entry<String, Long> b : beacons.entrySet()) {
			if (scans.isEmpty() || now() - b.getValue() < 1000) {
				continue;
			}
			b.setValue(now());
			for (BluetoothAdapter.LeScanCallback scan : scans) {
				scan.onLeScan(adapter.getRemoteDevice(b.getKey()), -60, HostBeacon.of(b.getKey(), null).scanRecord());
			}
		}
	}

	/** Airplane mode off/on: the active network goes away or comes back (open sockets stay). */
	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		network = network != null ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
		say("[device] network " + (on ? "on" : "off"));
	}

	private final Contacts contacts = new Contacts();

	/** The address book's data table: one mobile number (data2 = 2) a row, by name. */
	private static final class Contacts extends ReadOnlyProvider {
		final Map<String, String> names = new LinkedHashMap<>(); // number -> name

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			MatrixCursor c = new MatrixCursor(projection);
			List<Map.Entry<String, String>> rows = new ArrayList<>(names.entrySet());
			rows.sort(Map.Entry.comparingByValue());
			for (Map.Entry<String, String> row : rows) {
				Map<String, Object> v = new HashMap<>();
				v.put("_id", rows.indexOf(row) + 1);
				v.put("contact_id", rows.indexOf(row) + 1);
				v.put("display_name", row.getValue());
				v.put("data1", row.getKey());
				v.put("data2", 2);
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = v.get(projection[i]);
				}
				c.addRow(values);
			}
			return c;
		}
	}

	/** A provider that only answers queries. */
	private abstract static class ReadOnlyProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The media store: its image table holds the image files in the storage's top folder, newest
	 * first (an id's row: that file); a scan (MediaStore.scanFile, as a capture into a file:// URI
	 * gets) gives the file an id, whose content URI opens the file.
	 */
	private static final class Gallery extends ReadOnlyProvider {
		private final List<String> ids = new ArrayList<>(); // the file of id n is at n - 1

		private long id(String path) {
			if (!ids.contains(path)) {
				ids.add(path);
			}
			return ids.indexOf(path) + 1;
		}

		private String path(Uri uri) {
			String n = uri.getLastPathSegment();
			return n != null && n.matches("\\d+") && Integer.parseInt(n) <= ids.size()
					? ids.get(Integer.parseInt(n) - 1) : null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID });
			File[] files = path(uri) != null ? new File[] { new File(path(uri)) }
					: Environment.getExternalStorageDirectory().listFiles(
							(dir, name) -> name.matches("(?i).+\\.(png|jpe?g|gif)"));
			if (files != null) {
				Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
				for (File f : files) {
					c.addRow(new Object[] { f.getPath(), id(f.getPath()) });
				}
			}
			return c;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle(); // "scan_file": the file's content URI
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(path)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			if (path(uri) == null) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
		}
	}

	// ---------------------------------------------------------------- waiting

	/**
	 * Runs the device until the app has nothing left to do: no background task or server answer
	 * under way, no start pending and nothing due on the main thread within two seconds.
	 */
	private void waitIdle(int seconds) {
		long end = now() + seconds * 1000L;
		long quietSince = -1;
		while (now() < end) {
			pump();
			if (busy()) {
				quietSince = -1;
			} else if (quietSince < 0) {
				quietSince = now();
			} else if (now() - quietSince >= 300) {
				return;
			}
			sleep(20);
		}
		say("[device] still busy after " + seconds + " s");
	}

	private boolean busy() {
		if (!requests.isEmpty()) {
			return true;
		}
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			return true;
		}
		if (mainWorkDue(2000)) {
			return true;
		}
		if (!screens.isEmpty() && sliding(screens.peek().activity.getWindow().getDecorView())) {
			return true;
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && inFront(d) && d.getWindow().getDecorView().getDrawingTime() == 0) {
				return true; // a dialog opening: its first frame is not drawn yet
			}
		}
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t != Thread.currentThread() && !t.getName().equals("stdin")
					&& t.getState() == Thread.State.RUNNABLE && working(e.getValue())) {
				return true;
			}
		}
		return false;
	}

	/** A drawer under v still slides or is held (its DrawerLayout's state is not idle). */
	private static boolean sliding(View v) {
		if (v instanceof DrawerLayout && !Integer.valueOf(DrawerLayout.STATE_IDLE).equals(field(v, "mDrawerState"))) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (sliding(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** A thread runs the app's or its libraries' code (a chat connection's reader does not count). */
	private static boolean working(StackTraceElement[] stack) {
		boolean app = false;
		for (StackTraceElement f : stack) {
			String c = f.getClassName();
			if (c.startsWith("org.jivesoftware.smack.PacketReader")) {
				return false;
			}
			app |= appCode(c) || c.startsWith("sun.net.www.protocol.http");
		}
		return app;
	}

	private static boolean appCode(String names) {
		for (String c : names.split(" ")) {
			if (c.startsWith("norvefen.") || c.startsWith("com.sysanex.")
					|| c.startsWith("com.nostra13.") || c.startsWith("com.actionbarsherlock.")
					|| c.startsWith("android.support.") || c.startsWith("android.os.AsyncTask")
					|| c.startsWith("nffice.host.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A message of the app's is due on the main thread in that time, or a screen frame (an
	 * animation or layout under way) at once; a cursor's blink does not count.
	 */
	private static boolean mainWorkDue(long within) {
		MessageQueue q = Looper.getMainLooper().getQueue();
		long limit = SystemClock.uptimeMillis() + within;
		synchronized (q) {
			for (Message m = (Message) field(q, "mMessages"); m != null;
					m = (Message) field(m, "next")) {
				if (m.getWhen() > limit) {
					break;
				}
				String what = (m.getTarget() == null ? "" : m.getTarget().getClass().getName())
						+ " " + (m.getCallback() == null ? "" : m.getCallback().getClass().getName());
				if (appCode(what) || what.contains("Choreographer")
						&& m.getWhen() <= SystemClock.uptimeMillis() + 100) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- the device's loop

	/** Brings the clock to real time, runs what is due and serves the app's requests. */
	private void pump() {
		for (int round = 0; round < 100; round++) {
			tick();
			try {
				advertise();
				wake();
				ShadowLooper.idleMainLooper();
			} catch (RuntimeException | ReflectiveOperationException e) {
				crash(e);
			}
			if (!serve()) {
				break;
			}
		}
		show();
	}

	private static void tick() {
		SystemClock.setCurrentTimeMillis(now());
	}

	private static long now() {
		return Instant.now().toEpochMilli();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Called by HostSystem (on any thread) when the app starts an activity or a service. */
	static void request(Intent intent, Activity caller, int requestCode) {
		requests.add(new Object[] { new Intent(intent), caller, requestCode, intent });
	}

	private boolean serve() {
		boolean changed = false;
		for (Object[] r; (r = requests.poll()) != null;) {
			changed = true;
			try {
				if ((Integer) r[2] == SERVICE) {
					startService((Intent) r[0]);
				} else {
					if (camera((Intent) r[3]) && (Integer) r[2] >= 0 && r[1] != null) {
						shadowOf((Activity) r[1]).receiveResult((Intent) r[3],
								Activity.RESULT_OK, new Intent());
						continue;
					}
					Uri picked = (Integer) r[2] >= 0 && r[1] != null ? gallery((Intent) r[3]) : null;
					if (picked != null) {
						shadowOf((Activity) r[1]).receiveResult((Intent) r[3],
								Activity.RESULT_OK, new Intent().setData(picked));
						continue;
					}
					Screen s = startActivity((Intent) r[3], (Activity) r[1], (Integer) r[2]);
					if (s == null && (Integer) r[2] >= 0 && r[1] != null) {
						shadowOf((Activity) r[1]).receiveResult((Intent) r[3],
								Activity.RESULT_CANCELED, null);
					}
				}
			} catch (Throwable t) {
				crash(t);
			}
		}
		for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
			Running s = services.get(resolveService(stop));
			if (s != null) {
				s.started = false;
				changed |= stopIfUnused(resolveService(stop), s);
			}
		}
		for (Map.Entry<ComponentName, Running> e : new ArrayList<>(services.entrySet())) {
			if (shadowOf(e.getValue().service).isStoppedBySelf() && e.getValue().started) {
				e.getValue().started = false;
				changed |= stopIfUnused(e.getKey(), e.getValue());
			}
		}
		for (Screen s : new ArrayList<>(screens)) {
			if (s.activity.isFinishing()) {
				finish(s);
				changed = true;
			}
		}
		if (screens.isEmpty() && !quit) {
			say("[device] the app has closed its last screen");
			quit = true;
		}
		return changed;
	}

	/**
	 * The camera app: a capture into a file or a media store URI (EXTRA_OUTPUT) stores a photo of a
	 * plain grey scene.
	 */
	private boolean camera(Intent intent) {
		Object out = intent.getExtras() == null ? null
				: intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || !(out instanceof Uri)) {
			return false;
		}
		if ("file".equals(((Uri) out).getScheme())) {
			new File(((Uri) out).getPath()).getParentFile().mkdirs();
		}
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF8890A0);
		try (OutputStream o = app.getContentResolver().openOutputStream((Uri) out)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		} catch (Exception e) {
			return false;
		}
		say("[device] camera: photo taken into " + out);
		return true;
	}

	/** The gallery app: picking an image, the user takes the newest of the media store (its first row). */
	private Uri gallery(Intent intent) {
		String type = intent.getType() == null ? "" : intent.getType();
		if (!Intent.ACTION_PICK.equals(intent.getAction()) || !type.endsWith("image")) {
			return null;
		}
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		try (Cursor c = app.getContentResolver().query(images, null, null, null, null)) {
			if (c == null || !c.moveToFirst()) {
				say("[device] gallery: no images (store one with: file <path>)");
				return null;
			}
			say("[device] gallery: picked " + c.getString(0));
			return ContentUris.withAppendedId(images, c.getLong(1));
		}
	}

	private Screen startActivity(Intent intent, Activity caller, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			cn = ri == null ? null
					: new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		Class<? extends Activity> cls = load(cn, Activity.class);
		if (cls == null) {
			say("[device] no app on this device opens " + intent);
			return null;
		}
		Screen below = screens.peek();
		if (below != null && !below.paused) {
			below.controller.pause();
			below.paused = true;
		}
		Screen s = new Screen();
		s.intent = intent;
		s.caller = caller;
		s.requestCode = requestCode;
		s.controller = Robolectric.buildActivity(cls, parcelled(intent));
		s.activity = s.controller.get();
		screens.push(s);
		try {
			s.controller.setup();
		} catch (Throwable t) {
			crash(t);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Screen old : new ArrayList<>(screens)) {
				if (old != s) {
					old.caller = null;
					destroy(old);
				}
			}
		} else if (below != null && !s.activity.getWindow().isFloating() && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
		return s;
	}

	/** The intent as the system hands it over, through a parcel: the extras arrive as copies. */
	private static Intent parcelled(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	private void finish(Screen s) {
		boolean wasTop = screens.peek() == s;
		screens.remove(s);
		try {
			if (!s.paused) {
				s.controller.pause();
				s.paused = true;
			}
			if (s.caller != null && s.requestCode >= 0 && !s.caller.isFinishing()) {
				shadowOf(s.caller).receiveResult(s.intent, shadowOf(s.activity).getResultCode(),
						parcelled(shadowOf(s.activity).getResultIntent()));
			}
			Screen top = screens.peek();
			if (wasTop && top != null) {
				if (top.stopped) {
					top.controller.restart();
					top.stopped = false;
				}
				top.controller.resume();
				top.paused = false;
			}
		} catch (Throwable t) {
			crash(t);
		}
		destroy(s);
	}

	private void destroy(Screen s) {
		screens.remove(s);
		try {
			if (!s.paused) {
				s.controller.pause();
			}
			if (!s.stopped) {
				s.controller.stop();
			}
			s.controller.destroy();
		} catch (Throwable t) {
			crash(t);
		}
	}

	private void startService(Intent intent) {
		ComponentName cn = resolveService(intent);
		Running s = cn == null ? null : services.get(cn);
		if (s == null) {
			s = create(cn, intent);
		}
		if (s != null) {
			s.started = true;
			s.service.onStartCommand(intent, 0, ++s.startId);
		}
	}

	private Running create(ComponentName cn, Intent intent) {
		Class<? extends Service> cls = load(cn, Service.class);
		if (cls == null) {
			say("[device] no service on this device answers " + intent);
			return null;
		}
		Running s = new Running();
		s.controller = Robolectric.buildService(cls, intent);
		s.service = s.controller.get();
		services.put(cn, s);
		s.controller.create();
		say("[service] " + cls.getSimpleName() + " runs");
		return s;
	}

	private boolean stopIfUnused(ComponentName cn, Running s) {
		if (s.started || !s.connections.isEmpty()) {
			return false;
		}
		services.remove(cn);
		try {
			s.controller.destroy();
		} catch (Throwable t) {
			crash(t);
		}
		say("[service] " + s.service.getClass().getSimpleName() + " stopped");
		return true;
	}

	/** Called by HostSystem: the system connects the caller to the one instance of the service. */
	static boolean bind(Intent intent, ServiceConnection conn, int flags) {
		Host h = device;
		if (h == null) {
			return false;
		}
		ComponentName cn = h.resolveService(intent);
		if (cn == null || load(cn, Service.class) == null) {
			return false;
		}
		Intent copy = new Intent(intent);
		h.main.post(() -> {
			Running s = h.services.get(cn);
			if (s == null && (flags & Context.BIND_AUTO_CREATE) != 0) {
				s = h.create(cn, copy);
			}
			if (s == null) {
				return;
			}
			if (s.binder == null) {
				s.binder = s.service.onBind(copy);
			}
			s.connections.add(conn);
			conn.onServiceConnected(cn, s.binder);
		});
		return true;
	}

	/** Called by HostSystem: unbinds, and stops a service that was only bound. */
	static void unbind(ServiceConnection conn) {
		Host h = device;
		if (h == null) {
			return;
		}
		h.main.post(() -> {
			for (Map.Entry<ComponentName, Running> e : new ArrayList<>(h.services.entrySet())) {
				Running s = e.getValue();
				if (s.connections.remove(conn) && s.connections.isEmpty()) {
					s.service.onUnbind(new Intent().setComponent(e.getKey()));
					s.binder = null;
					h.stopIfUnused(e.getKey(), s);
				}
			}
		});
	}

	private ComponentName resolveService(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		return ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
	}

	private static <T> Class<? extends T> load(ComponentName cn, Class<T> type) {
		if (cn == null) {
			return null;
		}
		try {
			return Class.forName(cn.getClassName()).asSubclass(type);
		} catch (ClassNotFoundException | LinkageError | ClassCastException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- what the screen shows

	/** Prints a new screen, new toasts, dialogs (again when their text changes), notifications. */
	private void show() {
		Activity a = screens.isEmpty() ? null : screens.peek().activity;
		if (a != null && a != shownActivity) {
			shownActivity = a;
			say("[screen] " + a.getClass().getSimpleName());
		}
		List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			say("[toast] " + toastText(toasts.get(toastsShown)));
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				String text = texts(d.getWindow().getDecorView());
				if (!text.equals(dialogsShown.put(d, text))) {
					say("[dialog] " + text);
				}
			}
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (notificationsShown.add(n)) {
				say("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ (n.tickerText == null ? "" : " (" + n.tickerText + ")"));
			}
		}
	}

	private static String toastText(android.widget.Toast t) {
		Object text = field(shadowOf(t), "text");
		if (text == null && t.getView() != null) {
			text = texts(t.getView());
		}
		return String.valueOf(text);
	}

	/** The texts of the visible text views under v, in screen order. */
	private static String texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((TextView) v).getHint() != null) {
				t = "(" + ((TextView) v).getHint() + ")";
			}
			if (t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	// ---------------------------------------------------------------- lookups

	private Activity top() {
		if (screens.isEmpty()) {
			throw new Refused("no screen is open");
		}
		return screens.peek().activity;
	}

	/** The dialog in front: the last shown one of the activity in front that still shows. */
	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && inFront(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The dialog belongs to the activity in front, or to no activity. */
	private boolean inFront(Dialog d) {
		Activity owner = owner(d);
		return owner == null || !screens.isEmpty() && owner == screens.peek().activity;
	}

	/** The activity a dialog was made for (a dialog of a hidden activity is hidden with it). */
	private static Activity owner(Dialog d) {
		Context c = d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The view with this id name in the window in front (a dialog, else the activity). */
	private View view(String name) {
		Dialog d = topDialog();
		if (name.matches("\\*(#\\d+)?")) { // the first (nth) text field of the window in front (one without an id)
			List<View> fields = new ArrayList<>();
			editTexts(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), fields);
			int n = name.length() > 1 ? Integer.parseInt(name.substring(2)) : 0;
			if (n >= fields.size()) {
				throw new Refused("no text field " + n + " on this screen");
			}
			return fields.get(n);
		}
		if (name.matches(".+#\\d+")) { // the nth shown view with that id, as in repeated rows
			int hash = name.lastIndexOf('#');
			return nth(top().getWindow().getDecorView(), id(name.substring(0, hash)),
					Integer.parseInt(name.substring(hash + 1)));
		}
		if (name.matches("tab/\\d+")) { // the nth action bar tab (tabs have no id)
			List<View> tabs = new ArrayList<>();
			tabViews(top().getWindow().getDecorView(), tabs);
			int n = Integer.parseInt(name.substring(4));
			if (n >= tabs.size()) {
				throw new Refused("this screen has " + tabs.size() + " tabs");
			}
			return tabs.get(n);
		}
		int id = id(name);
		View v = d == null ? null : find(d.getWindow().getDecorView(), id);
		for (View p : d == null ? popups() : new ArrayList<View>()) {
			v = v == null ? find(p, id) : v;
		}
		if (v == null) {
			v = find(top().getWindow().getDecorView(), id);
		}
		if (v == null) {
			throw new Refused("no view " + name + " on this screen (try: where)");
		}
		return v;
	}

	/** The popup windows (an emoticon panel, a drop-down) that show over the activity in front. */
	private List<View> popups() {
		List<View> out = new ArrayList<>();
		for (View p : WindowManagerGlobal.getInstance().getWindowViews()) {
			int type = ((WindowManager.LayoutParams) p.getLayoutParams()).type;
			Context c = p.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && p.isShown()
					&& type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && c == top()) {
				out.add(p);
			}
		}
		return out;
	}

	private static View nth(View root, int id, int nth) {
		List<View> all = new ArrayList<>();
		all(root, id, all);
		all.removeIf(v -> !v.isShown());
		if (nth >= all.size()) {
			throw new Refused(all.size() + " views with that id show");
		}
		return all.get(nth);
	}

	private static void tabViews(View v, List<View> out) {
		if (v.getClass().getName().endsWith("$TabView") && v.isShown()) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			tabViews(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void editTexts(View v, List<View> out) {
		if (v instanceof EditText && v.isShown()) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			editTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The shown view with this id, else any. */
	private static View find(View root, int id) {
		List<View> all = new ArrayList<>();
		all(root, id, all);
		for (View v : all) {
			if (v.isShown()) {
				return v;
			}
		}
		return all.isEmpty() ? null : all.get(0);
	}

	private static void all(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				all(g.getChildAt(i), id, out);
			}
		}
	}

	private int id(String name) {
		String n = name.replace("@+id/", "").replace("@id/", "");
		int id = 0;
		if (n.startsWith("android:")) {
			id = app.getResources().getIdentifier(n.substring(n.lastIndexOf('/') + 1), "id",
					"android");
		} else {
			id = app.getResources().getIdentifier(n, "id", app.getPackageName());
			if (id == 0) {
				id = app.getResources().getIdentifier(n, "id", "android");
			}
		}
		if (id == 0) {
			throw new Refused("no id named " + name);
		}
		return id;
	}

	private String idName(int id) {
		if ((id >>> 24) == 0) {
			return String.valueOf(id);
		}
		try {
			String pkg = app.getResources().getResourcePackageName(id);
			String entry = app.getResources().getResourceEntryName(id);
			return "android".equals(pkg) ? "android:id/" + entry : entry;
		} catch (RuntimeException e) {
			return String.valueOf(id);
		}
	}

	private static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	private static void crash(Throwable t) {
		System.out.println("[crash] the app threw:");
		t.printStackTrace(System.out);
		System.out.flush();
	}

	private static void say(String s) {
		System.out.println(s);
		System.out.flush();
	}
}
