package norvefen.test.seol.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.SettingManager;

/**
 * The passcode lock, registered by NfficeApplication: when one of the app's screens comes to the
 * front after none of them was (a new start, or back from the background) and a passcode is
 * stored, its content is hidden until the 4-digit code is entered. A wrong code is refused and
 * asked again; back leaves the app.
 */
public class PassCodeLock implements PageListener {

	private int started;
	private boolean locked;
	private AlertDialog dialog;

	@Override
	public void onActivityStarted(Activity activity) {
		if (started++ == 0) {
			locked = new SettingManager(activity).isContainPassCode();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activity.findViewById(android.R.id.content).setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
		if (locked) {
			ask(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		started--;
	}

	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity) {
	}

	private void ask(final Activity activity) {
		final EditText etCode = new EditText(activity);
		etCode.setHint("암호 4자리");
		etCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		dialog = new AlertDialog.Builder(activity).setTitle("암호 입력").setView(etCode)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (etCode.getText().toString().equals(new SettingManager(activity).getPassCode())) {
							locked = false;
							activity.findViewById(android.R.id.content).setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(activity, "암호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
							ask(activity);
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						for (Activity a : BaseFragmentActivity.getActivityArray()) {
							a.finish();
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
