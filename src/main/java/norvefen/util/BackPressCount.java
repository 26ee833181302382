/*
 * Runs a single two-second countdown and, when it expires, notifies the supplied callback; each
 * tick does nothing.
 */
package norvefen.util;

import android.os.CountDownTimer;

/**
 * Custom Interface BackPressCount Class 백버튼을 두번 눌리는 지 확인 하기 위한 클래스
 * 
 */
public class BackPressCount extends CountDownTimer {
	private static final int BACK_PRESS_TIME = 2000;
	BackCallBack mCallBack;

	public interface BackCallBack {
		void finishTime();
	}

	public BackPressCount(BackCallBack callback) {
		super(BACK_PRESS_TIME, BACK_PRESS_TIME);
		mCallBack = callback;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		// The callback must be non-null, since it is called unchecked.
		mCallBack.finishTime();
	}

}
