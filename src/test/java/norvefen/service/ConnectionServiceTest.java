/*
 * Robolectric tests of ConnectionService against the in-process chat server Xmpp: signIn prepares
 * the session, startService runs the service, and rows reads the stored chat rows for one partner.
 * Messages sent to an offline user are queued by Xmpp and delivered at login, and pushes triggered
 * by document actions arrive as chat rows too. tearDown stops the service so its connection loop
 * does not carry into the next test.
 */
package norvefen.service;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.otherPhone;
import static norvefen.chat.ChatTestSupport.partner;
import static norvefen.chat.ChatTestSupport.post;
import static norvefen.chat.ChatTestSupport.rows;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.chat.ChatTestSupport.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import nffice.server.Server;
import nffice.server.Xmpp;
import norvefen.TestNfficeApplication;
import norvefen.chat.ChatTestSupport;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat service: login to the chat server and the messages and pushes it takes in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {

	private ConnectionService service;

	@After
	public void tearDown() throws Exception {
		if (service != null)
			ChatTestSupport.stopService(service);
	}

	@Test
	public void messageSentWhileOfflineArrivesAtLoginAsUnreadWithANotification() throws Exception {
		Server s = signIn("minsu");
		XMPPConnection jiyoung = partner(s, "jiyoung");
		// The recipient address joins the user id and ChatTestSupport.CID with "!" before the chat
		// domain; the type and attach properties go with the body as message properties.
		Message m = new Message("minsu!" + ChatTestSupport.CID + "@chat.example", Message.Type.chat);
		m.setBody("퇴근 전에 연락 주세요");
		m.setProperty("type", 10);
		m.setProperty("attach", " ");
		jiyoung.sendPacket(m);
		// Until the recipient logs in, the server holds the message in its queue; waiting for that
		// confirms the send completed before the sender disconnects.
		await("held for minsu", () -> !Xmpp.queued().isEmpty());
		jiyoung.disconnect();

		service = startService();
		await("delivered", () -> !rows("jiyoung").isEmpty());
		// Column 0 holds "11" for the stored row even though the packet carried type 10; column 1
		// holds the body.
		assertEquals("11", rows("jiyoung").get(0)[0]);
		assertEquals("퇴근 전에 연락 주세요", rows("jiyoung").get(0)[1]);
		// searchRoomNew counts rooms with unread messages, so one row means the delivered message
		// is marked unread.
		Cursor unread = DatabaseManager.openCursor(RuntimeEnvironment.getApplication(), QueryData.searchRoomNew());
		assertEquals(1, unread.getCount());
		DatabaseManager.closeCursor(unread);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void aLogoutLeavesNoChatSessionOfTheOldUser() throws Exception {
		signIn("minsu");
		service = startService();
		// Setting isTokenER before onDestroy is how logout stops the connection loop from logging
		// in again.
		ConnectionService.isTokenER = true; // as the logout rows do before they stop the service
		service.onDestroy();
		// Sleeps past the loop's retry interval so any reconnect would already have happened.
		Thread.sleep(2000); // a connection loop still going would log in again within a second
		Xmpp.push(ChatTestSupport.CID, "minsu", "450", "{}", null);
		// The push waits in the queue only if the old user has no chat session left.
		assertEquals(1, Xmpp.queued().size()); // minsu is offline: the push waits
	}

	@Test
	public void documentRemovalPushDeletesItAndSaysSoInTheChat() throws Exception {
		signIn("minsu");
		service = startService();
		String jiyoung = otherPhone("jiyoung");
		// Another phone creates a document addressed to the signed-in user, and the server's push
		// lands as a chat row from that sender.
		JSONObject doc = post("/_app/document/consult/creation", jiyoung, "title", "출장비", "content", "부산 출장", "toID", "minsu");
		await("document card", () -> !rows("jiyoung").isEmpty());
		// The document sync runs as its own background task; waiting for it, with null meaning no
		// error, keeps it from racing the removal.
		assertNull(TestNfficeApplication.awaitBackgroundWork(true)); // the sync of the new document (a task of its own) ends first
		ChatTestSupport.settle(100);

		assertEquals("S", post("/_app/document/removal", jiyoung, "docID", doc.getString("docID")).getString("result"));
		// After the removal push, one row with type "11" remains, saying the titled document was
		// deleted.
		await("removal told", () -> rows("jiyoung").size() == 1 && rows("jiyoung").get(0)[0].equals("11"));
		assertEquals("\"출장비\" \n결재문서를 삭제하였습니다.", rows("jiyoung").get(0)[1]);
	}
}
