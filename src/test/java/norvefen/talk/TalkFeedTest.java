/*
 * Checks the talk feed against the server. Twelve seeded talks show as a first page of ten, newest
 * first. A pull-to-top refresh brings in a newer talk, and reaching the bottom loads the remaining
 * older ones. The like control on a row toggles the talk's liked state, its count and its label
 * colour.
 */
package norvefen.talk;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.talk.TalkTestSupport.call;
import static norvefen.talk.TalkTestSupport.openFeed;
import static norvefen.talk.TalkTestSupport.list;
import static norvefen.talk.TalkTestSupport.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import net.norvefen.nffice.R;
import norvefen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The talk feed: first page, refresh, more, like. */
@RunWith(RobolectricTestRunner.class)
public class TalkFeedTest {

	@Test
	public void feedPagesRefreshesAndTogglesALike() throws Exception {
		signIn("minsu");
		// admin writes twelve talks, so the first page of ten starts at "talk 12" and leaves two
		// for a later load.
		for (int k = 1; k <= 12; k++)
			call("admin", "/_app/talk/creation", "content", "talk " + k);
		MainActivity main = openFeed();
		await("first page", () -> rows().size() == 10);
		assertEquals("talk 12", rows().get(0).getContent());
		// the seeded notices are new to this user: the first page sets the drawer's notice badge
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_notice_new).getVisibility());

		call("jiyoung", "/_app/talk/creation", "content", "newest");
		// After the refresh the feed holds 11 rows with "newest" on top. Thirteen talks now exist,
		// so the more load that follows brings the count to 13 with "talk 1" last, at index 12.
		TalkFragment.mTalkFragment.pulltoTop(0);
		await("refreshed", () -> rows().size() == 11);
		assertEquals("newest", rows().get(0).getContent());

		TalkFragment.mTalkFragment.EndtoBottom();
		await("more", () -> rows().size() == 13);
		assertEquals("talk 1", rows().get(12).getContent());

		// getView builds a fresh row each time. The row is rebuilt after the like so the like
		// label shows the talklike_p colour from the updated data.
		View row = list().getAdapter().getView(0, null, list());
		row.findViewById(R.id.ll_like).performClick();
		await("liked", () -> rows().get(0).getLiked().equals("true"));
		assertEquals("1", rows().get(0).getLike());
		row = list().getAdapter().getView(0, null, list());
		assertEquals(main.getResources().getColor(R.color.talklike_p), ((TextView) row.findViewById(R.id.tv_like)).getCurrentTextColor());
		row.findViewById(R.id.ll_like).performClick();
		// Unliking sets both liked and the like count back to empty strings, not "false" and "0".
		await("unliked", () -> rows().get(0).getLiked().equals(""));
		assertEquals("", rows().get(0).getLike());
		settle(100);
	}
}
