/*
 * Covers the write screen's round trip. A talk is written through TalkWriteActivity with a
 * department scope, two images and one attached file, then shown in the feed. From the feed the
 * test opens its scope list, downloads its attachment, modifies it and deletes it. Started
 * activities are not run here: the test reads each next started Intent and either answers with
 * receiveResult or builds the next activity from it. A second test checks through server calls
 * alone that a department-scoped talk reaches one user and not another.
 */
package norvefen.talk;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.talk.TalkTestSupport.call;
import static norvefen.talk.TalkTestSupport.file;
import static norvefen.talk.TalkTestSupport.list;
import static norvefen.talk.TalkTestSupport.openFeed;
import static norvefen.talk.TalkTestSupport.pick;
import static norvefen.talk.TalkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.util.ArrayList;

import net.norvefen.nffice.R;
import norvefen.common.ReferFellow;
import norvefen.fellow.FellowData;
import norvefen.fellow.select.ScopeSelectActivity;
import norvefen.main.MainActivity;
import norvefen.util.FileExplore;
import norvefen.util.download.HttpsDownUtil;
import norvefen.util.multipleimg.MultipleImagePickActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Writing, modifying and deleting a talk. */
@RunWith(RobolectricTestRunner.class)
public class TalkWriteTest {

	/**
	 * Bytes written into each test image file; every image gets the same content.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };

	/**
	 * Selects upload (item id 35) and waits for the screen to finish, which signals success
	 * because a refused upload keeps the screen open.
	 */
	private static void upload(TalkWriteActivity write) {
		write.onOptionsItemSelected(new ActionMenuItem(write, 0, 35, 0, 0, "올리기"));
		await("uploaded", write::isFinishing);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void postToOneDepartmentThenModifyAndDeleteIt() throws Exception {
		signIn("minsu");
		MainActivity main = openFeed();
		// Menu item id 3 on the talk fragment starts the write screen in "write" mode.
		TalkFragment.mTalkFragment.onOptionsItemSelected(new ActionMenuItem(main, 0, 3, 0, 0, "talk"));
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals("write", start.getStringExtra("mode"));
		TalkWriteActivity write = Robolectric.buildActivity(TalkWriteActivity.class, start).setup().get();

		((EditText) write.findViewById(R.id.et_write_content)).setText("release <b>today</b>\nsecond line");
		write.findViewById(R.id.rl_scope).performClick();
		Intent scope = shadowOf(write).getNextStartedActivity();
		assertEquals(ScopeSelectActivity.class.getName(), scope.getComponent().getClassName());
		ArrayList<FellowData> group = new ArrayList<FellowData>();
		// getGroupScopeInfo builds the FellowData for department d0102, which the scope label then
		// shows as 개발팀.
		group.add(ReferFellow.getGroupScopeInfo(write, "d0102"));
		shadowOf(write).receiveResult(scope, 1, new Intent().putExtra("group", group)
				.putExtra("user", new ArrayList<FellowData.MemberData>()));
		settle(200);
		assertEquals("개발팀", ((TextView) write.findViewById(R.id.tv_write_scop)).getText().toString());

		write.findViewById(R.id.bt_camera).performClick();
		Intent images = shadowOf(write).getNextStartedActivity();
		assertEquals(MultipleImagePickActivity.class.getName(), images.getComponent().getClassName());
		shadowOf(write).receiveResult(images, Activity.RESULT_OK, new Intent().putExtra("all_path",
				new String[] { file("a.png", PNG).getPath(), file("b.png", PNG).getPath() }));
		// The file explorer's result carries the chosen file name and its folder separately.
		write.findViewById(R.id.bt_file_upload).performClick();
		Intent files = shadowOf(write).getNextStartedActivity();
		assertEquals(FileExplore.class.getName(), files.getComponent().getClassName());
		File plan = file("plan.txt", "plan".getBytes());
		shadowOf(write).receiveResult(files, Activity.RESULT_OK,
				new Intent().putExtra("chosenFile", "plan.txt").putExtra("path", plan.getParent()));
		// After two images and one file, mygallery holds two children, matching the image count.
		assertEquals(2, ((LinearLayout) write.findViewById(R.id.mygallery)).getChildCount());
		upload(write);

		await("posted on top", () -> rows().size() == 1);
		TalkData t = rows().get(0);
		assertEquals("release &lt;b&gt;today&lt;/b&gt;<br>second line", t.getContent());
		// A department-scoped post stores scope "1"; the whole-company post in
		// TalkScrapActivityTest stores "0".
		assertEquals("1", t.getScope());
		assertEquals("[\"개발팀\"]", t.getDepartments());
		assertEquals(2, new JSONArray(t.getImageNames()).length());
		assertEquals("[\"plan.txt\"]", t.getAttachName());
		// Tapping the row's permission label starts TalkIDListActivity in "scope" mode with the
		// chosen group. The start is polled because it does not happen at once.
		list().getAdapter().getView(0, null, list()).findViewById(R.id.tv_permission).performClick();
		await("scope list", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent who = shadowOf(main).getNextStartedActivity();
		assertEquals(TalkIDListActivity.class.getName(), who.getComponent().getClassName());
		assertEquals("scope", who.getStringExtra("mode"));
		assertEquals("개발팀", ((ArrayList<FellowData>) who.getSerializableExtra("group")).get(0).getGroupName());

		// the attachment row downloads the file from the plain-HTTP host into the download folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is mounted just before this. Item 0 of the file dialog, then its positive
		// button, start the download. A 4-byte file under HttpsDownUtil's folder, followed by a
		// success dialog, confirms it.
		list().getAdapter().getView(0, null, list()).findViewById(R.id.ll_file).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File saved = new File(HttpsDownUtil.rootDir + HttpsDownUtil.dirName + "/plan.txt");
		await("downloaded", () -> saved.length() == 4);
		await("download told", () -> "다운로드 성공".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// modify: long-press the own talk, "토크수정"
		list().getAdapter().getView(0, null, list()).findViewById(R.id.ll_parent).performLongClick();
		// Row 0 of the long-press menu starts TalkWriteActivity in "mody" mode, filled with the
		// talk's original content.
		pick(0);
		Intent mody = shadowOf(main).getNextStartedActivity();
		assertEquals("mody", mody.getStringExtra("mode"));
		TalkWriteActivity edit = Robolectric.buildActivity(TalkWriteActivity.class, mody).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.et_write_content);
		assertEquals("release <b>today</b>\nsecond line", content.getText().toString());
		// The scope label is filled in after the content, so it is awaited.
		await("scope read", () -> ((TextView) edit.findViewById(R.id.tv_write_scop)).getText().toString().equals("개발팀"));
		LinearLayout gallery = (LinearLayout) edit.findViewById(R.id.mygallery);
		assertEquals(2, gallery.getChildCount());
		((ViewGroup) gallery.getChildAt(0)).getChildAt(1).performClick();
		// Clicking the second child of the first gallery item removes that image, leaving one.
		// After the upload the talk keeps that one image, its attachment and its department.
		assertEquals(1, gallery.getChildCount());
		content.setText("release moved");
		upload(edit);

		await("modified", () -> rows().get(0).getContent().equals("release moved"));
		assertEquals(1, new JSONArray(rows().get(0).getImageNames()).length());
		assertEquals("[\"plan.txt\"]", rows().get(0).getAttachName());
		assertEquals("[\"개발팀\"]", rows().get(0).getDepartments());

		// delete: "토크삭제", then confirm
		list().getAdapter().getView(0, null, list()).findViewById(R.id.ll_parent).performLongClick();
		// Row 1 of the same menu, once confirmed, deletes the talk from the feed and from the
		// server.
		pick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("deleted", () -> rows().isEmpty());
		assertEquals(0, call("minsu", "/_app/talks", "type", "-1", "time", "1").getJSONArray("talks").length());
	}

	/**
	 * The talk is created on the server with departments d0102. jiyoung's feed lists it, and her
	 * like returns count "1". hyunwoo's feed is empty, and his like returns EC 30401.
	 */
	@Test
	public void aDepartmentScopeReachesItsSubDepartmentsOnly() throws Exception {
		signIn("minsu");
		String id = call("minsu", "/_app/talk/creation", "content", "dev only", "departments", "d0102").getString("talkID");
		assertEquals(1, call("jiyoung", "/_app/talks", "type", "-1", "time", "1").getJSONArray("talks").length());
		assertEquals(0, call("hyunwoo", "/_app/talks", "type", "-1", "time", "1").getJSONArray("talks").length());
		assertEquals(30401, call("hyunwoo", "/_app/talk/like", "talkID", id).getInt("EC"));
		assertEquals("1", call("jiyoung", "/_app/talk/like", "talkID", id).getString("like"));
	}
}
