/*
 * Checks the rules the talk screens and the server enforce. The write screen refuses a post with
 * no content, with no scope, or with six images. Only a talk's writer may change it or its
 * comments, and no one may like their own talk. Checking a department in the scope picker checks
 * its members. Reaching the end of an empty feed hides the footer and loads nothing. The tests
 * drive activities built by Robolectric and make server calls as other users.
 */
package norvefen.talk;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.talk.TalkTestSupport.call;
import static norvefen.talk.TalkTestSupport.file;
import static norvefen.talk.TalkTestSupport.list;
import static norvefen.talk.TalkTestSupport.openFeed;
import static norvefen.talk.TalkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.ArrayList;

import net.norvefen.nffice.R;
import norvefen.fellow.FellowData;
import norvefen.fellow.select.ScopeSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the talk screens rest on: what a post needs, who may change what, an empty feed's end. */
@RunWith(RobolectricTestRunner.class)
public class TalkRulesTest {

	/**
	 * Each upload attempt trips one rule, in order: content is checked first and scope second, so
	 * the scope toast appears only once content is set.
	 */
	@Test
	public void aPostNeedsContentAScopeAndAtMostFiveImages() throws Exception {
		signIn("minsu");
		TalkWriteActivity write = Robolectric.buildActivity(TalkWriteActivity.class,
				new Intent().putExtra("mode", "write")).setup().get();
		ActionMenuItem upload = new ActionMenuItem(write, 0, 35, 0, 0, "올리기");
		write.onOptionsItemSelected(upload);
		assertEquals("내용을 입력하세요.", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.et_write_content)).setText("six photos");
		write.onOptionsItemSelected(upload);
		assertEquals("공개범위를 선택해주세요.", ShadowToast.getTextOfLatestToast());

		// The picker's answer is handed back directly as an Intent with request code 1, holding
		// the whole-company group and an empty user list.
		write.findViewById(R.id.rl_scope).performClick();
		Intent scope = shadowOf(write).getNextStartedActivity();
		ArrayList<FellowData> all = new ArrayList<FellowData>();
		all.add(ScopeSelectActivity.add_AllGroup(write, "minsu"));
		shadowOf(write).receiveResult(scope, 1, new Intent().putExtra("group", all)
				.putExtra("user", new ArrayList<FellowData.MemberData>()));
		settle(200);
		// Six picked images exceed the limit. The upload reports failure, a dialog about the photo
		// count appears, the screen stays open, and the server lists no talk.
		write.findViewById(R.id.bt_camera).performClick();
		String[] paths = new String[6];
		for (int k = 0; k < 6; k++)
			paths[k] = file("p" + k + ".png", new byte[] { (byte) 0x89, 'P', 'N', 'G', (byte) k }).getPath();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("all_path", paths));
		write.onOptionsItemSelected(upload);
		await("refused", () -> "토크박스 올리기를 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("사진첨부 갯수", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(write.isFinishing());
		assertEquals(0, call("minsu", "/_app/talks", "type", "-1", "time", "1").getJSONArray("talks").length());
	}

	@Test
	public void onlyTheWriterChangesATalkOrAComment() throws Exception {
		signIn("minsu");
		String id = call("admin", "/_app/talk/creation", "content", "mine").getString("talkID");
		call("admin", "/_app/talk/comment", "talkID", id, "content", "first");
		// A user other than the writer gets the same EC, 30402, for removing, modifying, or
		// modifying a comment.
		assertEquals(30402, call("jiyoung", "/_app/talk/removal", "talkID", id).getInt("EC"));
		assertEquals(30402, call("jiyoung", "/_app/talk/modification", "talkID", id, "content", "x").getInt("EC"));
		assertEquals(30402, call("jiyoung", "/_app/talk/comment/modification", "talkID", id, "number", "1", "content", "x").getInt("EC"));
		// Comment numbers keep counting after a removal. First is 1, second is 2, and after 1 is
		// removed the next comment is 3. That comment comes back first in the array.
		call("jiyoung", "/_app/talk/comment", "talkID", id, "content", "second");
		call("admin", "/_app/talk/comment/removal", "talkID", id, "number", "1");
		call("admin", "/_app/talk/comment", "talkID", id, "content", "third");
		assertEquals("3", call("admin", "/_app/talk", "talkID", id, "time", "0").getJSONObject("talk").getJSONArray("comments")
				.getJSONObject(0).getString("number"));

		// minsu's own talk is the newest, so it is row 0 and admin's talk is row 1.
		call("minsu", "/_app/talk/creation", "content", "own");
		openFeed();
		await("rows", () -> rows().size() == 2);
		View own = list().getAdapter().getView(0, null, list());
		own.findViewById(R.id.ll_like).performClick();
		assertEquals("자신의 글에 좋아요를 누를 수 없습니다.", ShadowToast.getTextOfLatestToast());
		View other = list().getAdapter().getView(1, null, list());
		// Long-pressing another writer's talk opens no dialog, which shows as the latest dialog
		// staying the same object.
		Dialog before = ShadowDialog.getLatestDialog();
		other.findViewById(R.id.ll_parent).performLongClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		other.findViewById(R.id.ll_like).performClick();
		await("liked", () -> rows().get(1).getLiked().equals("true"));
	}

	/**
	 * The picker starts with nothing selected. The loop walks groups by index until it reaches the
	 * named department, and clicking that department's checkbox checks both of its members while
	 * group 0 stays unchecked.
	 */
	@Test
	public void checkingADepartmentInTheScopeChecksItsMembers() {
		signIn("minsu");
		ScopeSelectActivity scope = Robolectric.buildActivity(ScopeSelectActivity.class, new Intent()
				.putExtra("s_change", true).putExtra("group", new ArrayList<FellowData>())
				.putExtra("user", new ArrayList<FellowData.MemberData>())).setup().get();
		ExpandableListAdapter groups = ScopeSelectActivity.elvFellow.getExpandableListAdapter();
		int k = 0;
		while (!"워크플레이스 > 경영지원팀".equals(((FellowData) groups.getGroup(k)).getGroupName()))
			k++;
		groups.getGroupView(k, false, null, ScopeSelectActivity.elvFellow).findViewById(R.id.cb_check).performClick();
		FellowData dept = (FellowData) groups.getGroup(k);
		assertTrue(dept.isCheck());
		assertEquals(2, dept.getGroupMembers().size());
		assertTrue(dept.getGroupMembers().get(0).isCheck() && dept.getGroupMembers().get(1).isCheck());
		assertFalse(((FellowData) groups.getGroup(0)).isCheck());
	}

	/**
	 * The footer is taken as the adapter's last view and forced visible, so the test can see
	 * EndtoBottom hide it when there is nothing to load.
	 */
	@Test
	public void theEndOfAnEmptyFeedLoadsNothingAndHidesTheFooter() {
		signIn("minsu");
		openFeed();
		ListView l = list();
		View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		footer.setVisibility(View.VISIBLE);
		TalkFragment.mTalkFragment.EndtoBottom();
		await("footer hidden", () -> footer.getVisibility() == View.GONE);
		assertEquals(0, rows().size());
	}
}
