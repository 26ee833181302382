package norvefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import nffice.server.Server;
import norvefen.database.DatabaseManager;

/**
 * Base of the tests that run the app against the stand-in server: the server is reset to its seed
 * data and the app's database singleton is dropped before each test (a test class that runs
 * earlier may have left it open), and again after it.
 */
public abstract class ServerTest {

	protected Server server;
	protected Application app;

	@Before
	public void resetServer() {
		server = Server.shared();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		DatabaseManager.DeleteDataBase(app);
	}

	@After
	public void dropDatabase() {
		DatabaseManager.DeleteDataBase(app);
	}

	/** Runs the main looper (and its clock) until the condition holds, while background work goes on. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
