/*
 * Checks that text shared from another app becomes a talk. A plain-text send intent aimed at this
 * package resolves to MainActivity. MainActivity then starts TalkScrapActivity with the text as
 * the post content. The test picks the whole-company scope, uploads, and reads another user's feed
 * from the server to find the shared text with scope "0".
 */
package norvefen.test.seol;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.talk.TalkTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.ArrayList;

import net.norvefen.nffice.R;
import norvefen.fellow.FellowData;
import norvefen.fellow.select.ScopeSelectActivity;
import norvefen.main.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A text shared from another app becomes a talk. */
@RunWith(RobolectricTestRunner.class)
public class TalkScrapActivityTest {

	@Test
	public void sharedTextIsPostedToTheWholeCompany() throws Exception {
		signIn("minsu");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://news.example/1")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving the share intent confirms that plain-text sends to this package land on
		// MainActivity.
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(share, 0).activityInfo.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
		// MainActivity may start other activities first, so started intents are read until the
		// TalkScrapActivity one. If none matches, scrap ends as null.
		settle(1200);
		Intent scrap = shadowOf(main).getNextStartedActivity();
		while (scrap != null && !scrap.getComponent().getClassName().equals(TalkScrapActivity.class.getName()))
			scrap = shadowOf(main).getNextStartedActivity();
		TalkScrapActivity write = Robolectric.buildActivity(TalkScrapActivity.class, scrap).setup().get();
		assertEquals("http://news.example/1", ((EditText) write.findViewById(R.id.et_write_content)).getText().toString());

		write.findViewById(R.id.rl_scope).performClick();
		Intent scope = shadowOf(write).getNextStartedActivity();
		ArrayList<FellowData> all = new ArrayList<FellowData>();
		// add_AllGroup builds the whole-company group for minsu. Receiving it with request code 1
		// sets the scope the way the picker's result would.
		all.add(ScopeSelectActivity.add_AllGroup(write, "minsu"));
		shadowOf(write).receiveResult(scope, 1, new Intent().putExtra("group", all)
				.putExtra("user", new ArrayList<FellowData.MemberData>()));
		settle(200);
		// Upload uses the same item id 35 as the write screen, and finishing marks success.
		write.onOptionsItemSelected(new ActionMenuItem(write, 0, 35, 0, 0, "올리기"));
		await("posted", write::isFinishing);

		// The feed is read as hyunwoo, a user other than the writer. The shared text is the first
		// talk there, stored with scope "0", the value the whole-company choice gives.
		JSONArray talks = call("hyunwoo", "/_app/talks", "type", "-1", "time", "1").getJSONArray("talks");
		assertEquals("http://news.example/1", talks.getJSONObject(0).getString("content"));
		assertEquals("0", talks.getJSONObject(0).getString("scope"));
	}
}
