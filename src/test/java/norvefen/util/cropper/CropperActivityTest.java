/*
 * Writes a 200 by 100 JPEG where the camera capture goes and opens CropperActivity in camera mode
 * on it. It then rotates, crops, saves and sends, checking the image's size after each step.
 * SignedIn.waitUntil polls until the adapter holds the decoded image, because the load does not
 * finish within setup.
 */
package norvefen.util.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import norvefen.fellow.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class CropperActivityTest {

	@Test
	public void aCameraPhotoIsRotatedCroppedSavedAndSent() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "nffice");
		dir.mkdirs();
		File photo = new File(dir, "temp_1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// The crop type and the file URI as data make the activity treat the file as a fresh
		// capture.
		Intent i = new Intent().putExtra(CropperActivity.CROP_TYPE, CropperActivity.Crop_Type_Camera).putExtra("position", 0)
				.setDataAndType(Uri.fromFile(photo), "image/*");
		CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, i).setup().get();
		shadowOf(cropper).clickMenuItem(50); // 편집
		final ViewPager pager = (ViewPager) cropper.findViewById(R.id.photo_pager);
		// Decoding runs apart from the test thread, so croppedImage stays null until it finishes.
		SignedIn.waitUntil("image in the crop view", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((CropperAdapter) pager.getAdapter()).croppedImage != null;
			}
		});
		CropperAdapter adapter = (CropperAdapter) pager.getAdapter();
		assertEquals(200, adapter.croppedImage.getWidth());

		cropper.findViewById(R.id.bt_rotate).performClick();
		// A quarter turn swaps the sides: 200 wide by 100 high becomes 100 wide by 200 high.
		assertEquals(100, adapter.croppedImage.getWidth());
		assertEquals(200, adapter.croppedImage.getHeight());
		// Lets the rotated image settle in the crop view before the crop button reads it.
		SignedIn.settle(100);
		cropper.findViewById(R.id.bt_crop).performClick();
		// A crop can only keep or shrink the rotated height of 200.
		assertTrue(adapter.croppedImage.getHeight() <= 200);

		shadowOf(cropper).clickMenuItem(51); // 완료: saves the crop in place of the capture
		assertFalse(photo.exists());
		shadowOf(cropper).clickMenuItem(51); // 전송
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The path is also the assertion message, so a failure names the empty or missing file.
		String saved = shadowOf(cropper).getResultIntent().getStringExtra("path");
		assertTrue(saved, new File(saved).length() > 0);
	}
}
