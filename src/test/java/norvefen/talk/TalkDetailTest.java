/*
 * Drives a talk's detail screen under Robolectric. Each test seeds talks, likes and comments
 * through other users' server calls, opens the signed-in user's feed, and taps a row to open the
 * detail fragment. It then acts on the fragment's views and dialogs. The private helpers find that
 * fragment by its manager tag "10", wait until no loading dialog shows, and read the comment
 * list's adapter. Order matters: sign in first, then seed, then open the feed, because the feed
 * and the detail show only what the server holds when they load.
 */
package norvefen.talk;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.talk.TalkTestSupport.call;
import static norvefen.talk.TalkTestSupport.list;
import static norvefen.talk.TalkTestSupport.openFeed;
import static norvefen.talk.TalkTestSupport.pick;
import static norvefen.talk.TalkTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import net.norvefen.nffice.R;
import norvefen.main.MainActivity;
import norvefen.util.reply.Common_CommentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A talk's detail: likes, comments written, edited, deleted and paged, the post menu. */
@RunWith(RobolectricTestRunner.class)
public class TalkDetailTest {

	/**
	 * Clicking the row's content text is what opens the detail. The tag lookup is polled until the
	 * fragment is attached, and the pause lets it build its view and start loading before busy is
	 * checked.
	 */
	private static TalkDetailFragment open(MainActivity main, int row) {
		list().getAdapter().getView(row, null, list()).findViewById(R.id.tv_content).performClick();
		await("detail", () -> main.getSupportFragmentManager().findFragmentByTag("10") != null);
		settle(400);
		TalkDetailFragment d = (TalkDetailFragment) main.getSupportFragmentManager().findFragmentByTag("10");
		await("detail loaded", () -> !busy(d));
		return d;
	}

	/**
	 * Treats the latest dialog as a loading indicator only when it is showing and is not an
	 * AlertDialog, so an open list or confirm dialog does not count as busy. When no dialog was
	 * ever shown, the fragment counts as idle.
	 */
	private static boolean busy(TalkDetailFragment d) {
		settle(50);
		return ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
	}

	private static ListView comments(TalkDetailFragment d) {
		return (ListView) d.getView().findViewById(R.id.comment_list);
	}

	/**
	 * The list has no adapter until comments first load, so that case reports 0 instead of
	 * throwing.
	 */
	private static int commentCount(TalkDetailFragment d) {
		return comments(d).getAdapter() == null ? 0 : comments(d).getAdapter().getCount();
	}

	private static String comment(TalkDetailFragment d, int k) {
		return ((Common_CommentData) comments(d).getAdapter().getItem(k)).getContent();
	}

	/**
	 * Calls the long-click listener directly with a throwaway view, passing the index as both
	 * position and id, instead of touching a real row view.
	 */
	private static void longPress(TalkDetailFragment d, int k) {
		ListView l = comments(d);
		l.getOnItemLongClickListener().onItemLongClick(l, new View(l.getContext()), k, k);
		settle(100);
	}

	/**
	 * admin posts and jiyoung likes before the feed opens, so the detail starts with one liker;
	 * minsu's own like then makes two.
	 */
	@Test
	public void likeCommentEditAndDeleteInTheDetail() throws Exception {
		signIn("minsu");
		String id = call("admin", "/_app/talk/creation", "content", "lunch?").getString("talkID");
		call("jiyoung", "/_app/talk/like", "talkID", id);
		MainActivity main = openFeed();
		await("row", () -> rows().size() == 1);
		TalkDetailFragment d = open(main, 0);
		LinearLayout likers = (LinearLayout) d.getView().findViewById(R.id.ll_detail_like_image);
		await("one liker", () -> likers.getChildCount() == 1);

		// Clicking relativeLayout1 adds minsu as the second liker, and the like label then reads
		// +2.
		d.getView().findViewById(R.id.relativeLayout1).performClick();
		await("two likers", () -> likers.getChildCount() == 2);
		assertEquals("+2", ((TextView) d.getView().findViewById(R.id.tv_detail_like)).getText().toString());

		EditText box = (EditText) d.getView().findViewById(R.id.et_write_re);
		box.setText("yes");
		d.getView().findViewById(R.id.bt_write_re_up).performClick();
		await("first comment", () -> commentCount(d) == 1);
		// This comment carries angle brackets, which come back as &lt; and &gt;, so comment text
		// is stored HTML-escaped.
		box.setText("at 12 <sharp>");
		d.getView().findViewById(R.id.bt_write_re_up).performClick();
		await("second comment", () -> commentCount(d) == 2);
		assertEquals("at 12 &lt;sharp&gt;", comment(d, 1));

		// Long-pressing comment 0 opens a list dialog. Row 0 leads to an edit dialog whose view is
		// the EditText, and its positive button saves the new text while the count stays at two.
		longPress(d, 0);
		pick(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("no");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("edited", () -> commentCount(d) == 2 && comment(d, 0).equals("no"));

		// Row 1 of the same menu asks for confirmation. After deleting, one comment is left, so
		// the detail shows +1 and the feed row reports comment "1" and liked "true".
		longPress(d, 1);
		pick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("deleted", () -> commentCount(d) == 1);
		assertEquals("+1", ((TextView) d.getView().findViewById(R.id.tv_detail_re)).getText().toString());
		assertEquals("1", rows().get(0).getComment());
		assertEquals("true", rows().get(0).getLiked());
	}

	/**
	 * Twelve comments are seeded. The detail first shows the latest ten, c3 to c12, so c3 is on
	 * top. The load row then adds c1 and c2, making c1 the first of twelve.
	 */
	@Test
	public void olderCommentsLoadAndTheWriterDeletesFromTheMenu() throws Exception {
		signIn("minsu");
		String id = call("minsu", "/_app/talk/creation", "content", "poll").getString("talkID");
		for (int k = 1; k <= 12; k++)
			call("admin", "/_app/talk/comment", "talkID", id, "content", "c" + k);
		MainActivity main = openFeed();
		await("row", () -> rows().size() == 1);
		TalkDetailFragment d = open(main, 0);
		await("latest ten", () -> commentCount(d) == 10);
		assertEquals("c3", comment(d, 0));
		View load = d.getView().findViewById(R.id.ll_load);
		assertEquals(View.VISIBLE, load.getVisibility());
		load.performClick();
		await("all twelve", () -> commentCount(d) == 12);
		assertEquals("c1", comment(d, 0));

		// The post menu is driven directly with item id 4 as the talk's writer. Picking row 1 and
		// confirming removes the talk, which empties the feed and removes the detail fragment.
		d.onOptionsItemSelected(new ActionMenuItem(main, 0, 4, 0, 0, "편집"));
		pick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("gone", () -> rows().isEmpty() && main.getSupportFragmentManager().findFragmentByTag("10") == null);
	}
}
