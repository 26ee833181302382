package norvefen;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import norvefen.service.ConnectionService;
import norvefen.service.MessageThread;

import org.jivesoftware.smack.Connection;
import org.robolectric.TestLifecycleApplication;

/**
 * The application of every test: Robolectric runs the manifest's application under this name (its
 * own with "Test" before it) and tells it when a test has ended. Then the work the test left running
 * is cut off or waited for, so that none of it reaches the next test's device, database or server
 * data (the server hands out the same IDs again after its reset): the chat service's static XMPP
 * connection is closed (its listener would take the pushes of the next test's user), a sent
 * message's MessageThread stops waiting for the server's ack, and AsyncTasks, image loads, chat
 * listeners and the app's timers still under way end. A test whose work goes on past a minute fails, naming it.
 */
public class TestNfficeApplication extends NfficeApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			Field connection = ConnectionService.class.getDeclaredField("mConnection");
			connection.setAccessible(true);
			Connection c = (Connection) connection.get(null);
			connection.set(null, null);
			if (c != null)
				c.disconnect();
			Field timeOut = MessageThread.class.getDeclaredField("timeOut");
			timeOut.setAccessible(true);
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof MessageThread)
					timeOut.setInt(t, 0); // it marks its message failed and ends
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		String busy = awaitBackgroundWork(false);
		if (busy != null)
			throw new AssertionError("work left running after " + method.getName() + ": " + busy);
	}

	/**
	 * Waits (a minute at most) until no AsyncTask is under way and no thread but this one runs the
	 * app's code: its tasks, image loaders, chat listeners and message threads. serviceLoop: the
	 * chat service's connection loop, asleep between its rounds, counts as done. Returns null, or
	 * what still runs when the minute is over.
	 */
	public static String awaitBackgroundWork(boolean serviceLoop) {
		long end = System.currentTimeMillis() + 60000;
		for (int quiet = 0; quiet < 3;) { // three looks in a row: a task may hand work to the next one
			String busy = busy(serviceLoop);
			quiet = busy == null ? quiet + 1 : 0;
			if (busy != null && System.currentTimeMillis() > end)
				return busy;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	private static String busy(boolean serviceLoop) {
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
			return "an AsyncTask";
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = e.getValue();
			if (e.getKey() == Thread.currentThread() || !e.getKey().isAlive())
				continue;
			if (e.getKey().getName().startsWith("Timer-") && e.getKey().getState() == Thread.State.TIMED_WAITING)
				return e.getKey().getName() + " with a task due"; // a java.util.Timer of the app
			for (StackTraceElement f : stack) {
				String c = f.getClassName();
				if (f.getMethodName().equals("getTask"))
					break; // a pool's thread waiting for work
				if (c.startsWith("norvefen.") || c.startsWith("com.sysanex.") || c.startsWith("net.daum.") || c.startsWith("com.nostra13.")) {
					if (serviceLoop && c.startsWith(ConnectionService.class.getName()) && stack[0].getMethodName().startsWith("sleep"))
						break;
					return e.getKey().getName() + " at " + f;
				}
			}
		}
		return null;
	}
}
