/*
 * Walks through the notices in one scenario. It opens MainActivity with the "annonce" extra and
 * waits for the list fragment tagged "4" to fill with ten notices. It then opens a notice,
 * downloads its attachment into external storage and compares the file's text, and posts a
 * comment. The last check reads the notice back through the server as another user, so the comment
 * is known to be stored on the server and not only in the local list.
 */
package norvefen.annonce;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.talk.TalkTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.norvefen.nffice.R;
import norvefen.main.MainActivity;
import norvefen.util.download.HttpsDownUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The notices: list, more, detail with its attachment and comments. */
@RunWith(RobolectricTestRunner.class)
public class AnnonceTest {

	/**
	 * Returns null until the fragment tagged "4" exists and has its view, so await() can poll it
	 * from the start.
	 */
	private static ListView list(MainActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("4");
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	/**
	 * Footer rows are not counted: an adapter reporting 11 rows with one footer gives 10.
	 */
	private static int count(ListView l) {
		return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	@Test
	public void openANoticeDownloadItsAttachmentAndComment() throws Exception {
		signIn("minsu");
		// External storage is marked mounted before the download, because the saved file is read
		// from it at the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("annonce", "1")).setup().get();
		// Lets MainActivity act on the extra and bring up the notice list before polling begins.
		settle(700);
		await("notices", () -> count(list(main)) == 10);
		ListView l = list(main);
		assertEquals("연말 휴무 일정", ((AnnonceData) l.getAdapter().getItem(1)).getSubject());

		// The click goes to the row's ll_notice_item1 inside a freshly built view. Position 1 is
		// the notice opened and commented on below.
		l.getAdapter().getView(1, null, l).findViewById(R.id.ll_notice_item1).performClick();
		settle(400);
		// The detail fragment replaces the list in main_content. Its file row fills once the
		// detail has loaded, hence the wait that follows.
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertTrue(f instanceof AnnonceDetailFragment);
		LinearLayout files = (LinearLayout) f.getView().findViewById(R.id.ll_file);
		await("detail", () -> files.getVisibility() == View.VISIBLE && files.getChildCount() == 1);
		assertEquals("연말 휴무 일정", ((TextView) f.getView().findViewById(R.id.tv_notice_subject)).getText().toString());

		// Tapping the file row shows a list dialog. Item 0 is picked and the positive button
		// starts the download.
		files.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File saved = new File(HttpsDownUtil.rootDir + HttpsDownUtil.dirName + "/holiday.txt");
		// the app tells of the download a second after it ended
		await("download told", () -> "다운로드 성공".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The saved bytes are decoded as UTF-8 and must match the attachment's text exactly, line
		// breaks included.
		assertEquals("12/31 전사 휴무\n1/2 정상 출근\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		((EditText) f.getView().findViewById(R.id.et_write_re)).setText("확인했습니다");
		f.getView().findViewById(R.id.bt_write_re_up).performClick();
		ListView comments = (ListView) f.getView().findViewById(R.id.comment_list);
		// Waits until the comment list holds exactly one comment, the one just posted.
		await("comment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		assertEquals("+1", ((TextView) f.getView().findViewById(R.id.tv_notice_re)).getText().toString());
		// Asks the server as jiyoung for the same notice, passing "0" as its time parameter. A
		// comment count of "1" shows the comment was stored.
		assertEquals("1", call("jiyoung", "/_app/notice", "noticeID", ((AnnonceData) l.getAdapter().getItem(1)).getNoticeID(),
				"time", "0").getJSONObject("notice").getString("comment"));
	}
}
