/*
 * Drives the chat room tab of MainActivity under Robolectric, with a running ConnectionService and
 * a second XMPP connection acting as another user. The shared helper signs in as minsu, starts the
 * service and the activity, and then has jiyoung send one chat message. It waits until the room
 * list shows exactly one row, and each test starts from that state. The two fields hold the
 * service and the partner connection so that tearDown can stop both however a test ends.
 */
package norvefen.chat.room;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.partner;
import static norvefen.chat.ChatTestSupport.rows;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.chat.ChatTestSupport.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.norvefen.nffice.R;
import nffice.server.Server;
import norvefen.chat.ChatFragment;
import norvefen.chat.ChatTestSupport;
import norvefen.main.MainActivity;
import norvefen.service.ConnectionService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The chat room tab: rooms, unread marks, entering and leaving. */
@RunWith(RobolectricTestRunner.class)
public class RoomListFragmentTest {

	private ConnectionService service;
	private XMPPConnection other;

	/**
	 * Either field can still be null if the helper failed before setting it, so each is checked
	 * before shutdown. Leaving either one running would carry a live connection into the next
	 * test.
	 */
	@After
	public void tearDown() throws Exception {
		if (service != null)
			ChatTestSupport.stopService(service);
		if (other != null)
			other.disconnect();
	}

	/** Signs in as minsu, shows the room tab and lets jiyoung write to minsu from her phone. */
	private MainActivity roomTabWithMessageFromJiyoung() throws Exception {
		Server s = signIn("minsu");
		service = startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class)).setup().get();
		// Lets the started service and activity settle before the partner connection is opened.
		settle(300);
		other = partner(s, "jiyoung");
		// The message goes to minsu's chat address, which joins the user ID and the company ID
		// with "!".
		Message m = new Message("minsu!" + ChatTestSupport.CID + "@chat.example", Message.Type.chat);
		// The body mixes a <br /> tag with a "(하트)" token. The first test expects the tag to show
		// as a space and the token as one ImageSpan in the row's preview.
		m.setBody("첫 줄<br />둘째 줄 (하트)");
		m.setProperty("type", 10);
		m.setProperty("attach", " ");
		other.sendPacket(m);
		final ListView list = (ListView) main.findViewById(R.id.lv_room_list);
		// The room list fills asynchronously, so the helper polls until the adapter exists and
		// holds the single new room.
		await("room listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		return main;
	}

	@Test
	public void messageWhileElsewhereListsTheRoomUnreadAndNotifies() throws Exception {
		MainActivity main = roomTabWithMessageFromJiyoung();
		ListView list = (ListView) main.findViewById(R.id.lv_room_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("박지영 대리", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		Spanned message = (Spanned) ((TextView) row.findViewById(R.id.tv_message)).getText();
		// The ImageSpan's placeholder character is stripped before comparing, so 첫 줄<br />둘째 줄
		// (하트) reads as 첫 줄 둘째 줄 followed by a space.
		assertEquals("첫 줄 둘째 줄 ", message.toString().replace("\uFFFC", ""));
		assertEquals(1, message.getSpans(0, message.length(), ImageSpan.class).length);
		// The row's counter and the tab badge both read 1 for the single unread message.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_conunt)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_chat_count)).getText().toString());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());

		// Tapping the row opens the chat fragment under tag 8. Once that fragment has resumed, the
		// rebuilt row hides its counter, so opening the room counts as reading it.
		list.performItemClick(row, 0, 0);
		await("chat opened", () -> main.getSupportFragmentManager().findFragmentByTag("8") != null);
		settle(600);
		assertTrue(ChatFragment.mChatFragment.isResumed());
		View again = list.getAdapter().getView(0, null, list);
		assertEquals(View.INVISIBLE, again.findViewById(R.id.tv_conunt).getVisibility());
	}

	@Test
	public void leavingARoomDeletesItAndItsMessages() throws Exception {
		MainActivity main = roomTabWithMessageFromJiyoung();
		ListView list = (ListView) main.findViewById(R.id.lv_room_list);
		// The long-click menu is driven directly. Its entry at index 1 leads to a confirmation
		// dialog, and its positive button leaves the room.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog choices = ShadowDialog.getLatestDialog();
		ListView items = (ListView) choices.findViewById(R.id.list);
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(300);

		// Leaving removes both the list row and every stored chat row with jiyoung.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(rows("jiyoung").isEmpty());
	}
}
