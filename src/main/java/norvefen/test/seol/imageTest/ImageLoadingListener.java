package norvefen.test.seol.imageTest;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 이미지 로딩 상태 전달 (시작, 실패, 완료)
 */
public interface ImageLoadingListener {

	void onLoadingStarted(View view);

	void onLoadingFailed(View view);

	void onLoadingComplete(View view, Bitmap loadedImage);
}
