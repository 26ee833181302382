/*
 * Checks documents in the chat with jiyoung: a consult document she submits from her own phone
 * must arrive as a card row that opens the result screen when tapped. The chat menu must list it,
 * and its consult button must start the write screen addressed to her. Both tests share one setup
 * helper, and the service it starts is stopped after each test.
 */
package norvefen.chat;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.openChat;
import static norvefen.chat.ChatTestSupport.otherPhone;
import static norvefen.chat.ChatTestSupport.post;
import static norvefen.chat.ChatTestSupport.rows;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.chat.ChatTestSupport.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import net.norvefen.nffice.R;
import norvefen.document.result.ResultFragment;
import norvefen.document.write.WriteDocumentAcitivity;
import norvefen.main.MainActivity;
import norvefen.service.ConnectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Documents in the chat: cards pushed by the server and the chat menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuFragmentTest {

	/**
	 * Kept so tearDown can end the service's connection loop and connection after each test.
	 */
	private ConnectionService service;

	@After
	public void tearDown() throws Exception {
		if (service != null)
			ChatTestSupport.stopService(service);
	}

	/** minsu in the chat with jiyoung, who submits a consult document to him from her phone. */
	private MainActivity chatWithDocumentFromJiyoung() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		// The document is created with the token from jiyoung's own login, addressed to minsu; the
		// answer's result must be "S".
		assertEquals("S", post("/_app/document/consult/creation", otherPhone("jiyoung"), "title", "노트북 구매", "content",
				"개발용 노트북", "toID", "minsu").getString("result"));
		// The card is stored as a v_type "12" row, and it must be the chat's first row; 300 ms
		// more looper time follows.
		await("document card", () -> !rows("jiyoung").isEmpty() && rows("jiyoung").get(0)[0].equals("12"));
		settle(300);
		return main;
	}

	@Test
	public void submittedDocumentShowsAsACardThatOpensIt() throws Exception {
		MainActivity main = chatWithDocumentFromJiyoung();
		final ListView list = (ListView) main.findViewById(R.id.lv_list);
		await("card listed", () -> list.getAdapter().getCount() == 1);
		View card = list.getAdapter().getView(0, null, list);
		assertEquals("[품의서] 노트북 구매", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
		// The stored row's message is the submission line, while the card's title shows the
		// document's kind and title.
		assertEquals("박지영 대리님 상신", rows("jiyoung").get(0)[1]);

		card.findViewById(R.id.doc_main).performClick();
		settle(300);
		// The opened document is found under fragment tag "11" and must be a ResultFragment.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("11") instanceof ResultFragment);
	}

	@Test
	public void chatMenuListsOurDocumentsAndWritesToThePartner() throws Exception {
		MainActivity main = chatWithDocumentFromJiyoung();
		// Builds the menu item with id 20 and title chat_write and hands it straight to the
		// fragment, with no action bar press.
		ChatFragment.mChatFragment.onOptionsItemSelected(new ActionMenuItem(main, 0, 20, 0, 0, "chat_write"));
		settle(500);
		ListView docs = (ListView) main.findViewById(R.id.lv_doc);
		assertEquals(1, docs.getAdapter().getCount());

		main.findViewById(R.id.b_consult).performClick();
		Intent write = shadowOf(main).getNextStartedActivity();
		assertEquals(WriteDocumentAcitivity.class.getName(), write.getComponent().getClassName());
		// The consult button starts the write screen with type 1 and the partner as first.
		assertEquals(1, write.getIntExtra("type", -1));
		assertEquals("jiyoung", write.getStringExtra("first"));
	}
}
