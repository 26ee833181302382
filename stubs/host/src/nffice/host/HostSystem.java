/*
 * Stand-in, not part of the app: the system side of the device that stubs/host plays. Robolectric
 * only records what the app asks of the system; this shadow of android.app.Instrumentation hands
 * those requests to Host (which starts the activity or service as a device would), and binds the
 * app's services to the one running instance of each, as the system's ActivityManager does.
 */
package nffice.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class HostSystem extends ShadowInstrumentation {

	@Implementation
	@Override
	protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
			IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
		Host.request(intent, target, requestCode);
		return super.execStartActivity(who, contextThread, token, target, intent, requestCode,
				options);
	}

	@Implementation
	@Override
	protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
			IBinder token, String target, Intent intent, int requestCode, Bundle options) {
		Host.request(intent, who instanceof Activity ? (Activity) who : null, requestCode);
		return super.execStartActivity(who, contextThread, token, target, intent, requestCode,
				options);
	}

	@Override
	protected ComponentName startService(Intent intent) {
		Host.request(intent, null, Host.SERVICE);
		return super.startService(intent);
	}

	@Override
	protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		return Host.bind(intent, conn, flags);
	}

	@Override
	protected boolean bindService(Intent intent, int flags, Executor executor,
			ServiceConnection conn) {
		return Host.bind(intent, conn, flags);
	}

	@Override
	protected void unbindService(ServiceConnection conn) {
		Host.unbind(conn);
	}
}
