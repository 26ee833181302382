/*
 * Signs in, then has the workplace admin post a talk with two images through a multipart request.
 * It opens the feed and taps the first photo in the talk's row, which must start
 * PhotoViewActivity. That activity is then built from the recorded intent. The test swipes to the
 * second photo, checks the title, downloads the photo and compares the saved bytes with the
 * uploaded ones. The await and settle helpers poll and wait so the server's answer, the page
 * change and the download have landed before each assertion.
 */
package norvefen.util.photoview;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.talk.TalkTestSupport.list;
import static norvefen.talk.TalkTestSupport.openFeed;
import static norvefen.talk.TalkTestSupport.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.norvefen.nffice.R;
import nffice.server.Server;
import norvefen.main.MainActivity;
import norvefen.talk.talkpager.TalkPagerContainer;
import norvefen.util.ServerConnector;
import norvefen.util.download.HttpsDownUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A talk's photos in the viewer, swiped and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

	@Test
	public void tappedPhotoOpensTheViewerAndDownloads() throws Exception {
		signIn("minsu");
		// The download target lies on external storage, so the storage must read as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The bytes of the second image, kept to compare with the downloaded file.
		byte[] second = { (byte) 0x89, 'P', 'N', 'G', 2 };
		// Gives the admin the same token the request sends, so the server accepts the post.
		Server.shared().store().user("workplace", "admin").token = "token-admin";
		List<Object> params = new ArrayList<Object>();
		ServerConnector.addParameter(params, "cID", "workplace");
		ServerConnector.addParameter(params, "token", "token-admin");
		ServerConnector.addParameter(params, "content", "photos");
		File a = new File(Environment.getExternalStorageDirectory(), "one.png");
		Files.write(a.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1 });
		File b = new File(Environment.getExternalStorageDirectory(), "two.png");
		Files.write(b.toPath(), second);
		// The attachment names set the order: one.png is page 0 and two.png is page 1.
		ServerConnector.addFile(params, "images[0]", a);
		ServerConnector.addFile(params, "images[1]", b);
		ServerConnector.sendMultipart("https://www.workplace.example/_app/talk/creation", params);

		MainActivity main = openFeed();
		// Polls until the feed lists the one talk, since its rows arrive from the server
		// asynchronously.
		await("row", () -> rows().size() == 1);
		View row = list().getAdapter().getView(0, null, list());
		ViewPager pager = ((TalkPagerContainer) row.findViewById(R.id.pager_container)).getViewPager();
		assertEquals(View.VISIBLE, pager.getVisibility());
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());

		// The started intent is only recorded, so the viewer is built from it here.
		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
		PhotoViewPager photos = (PhotoViewPager) viewer.findViewById(R.id.photo_pager);
		assertEquals(2, photos.getAdapter().getCount());
		photos.setCurrentItem(1);
		settle(100);
		// The title shows the position from 1 over the count: page index 1 of 2 reads 2 / 2.
		assertEquals("2 / 2", viewer.getSupportActionBar().getTitle().toString());

		// A bare menu item with this title goes straight to onOptionsItemSelected.
		viewer.onOptionsItemSelected(new ActionMenuItem(viewer, 0, 0, 0, 0, "다운로드"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The saved file keeps the image's own name under HttpsDownUtil's root and folder.
		File saved = new File(HttpsDownUtil.rootDir + HttpsDownUtil.dirName + "/two.png");
		// Waits for the full five bytes, since the file can exist while it is still being written.
		await("downloaded", () -> saved.length() == second.length);
		// Gives the viewer time after the write to show its result dialog.
		settle(1100);
		assertArrayEquals(second, Files.readAllBytes(saved.toPath()));
		assertEquals("다운로드 성공", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
