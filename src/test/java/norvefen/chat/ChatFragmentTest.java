/*
 * Drives the main screen's one-to-one chat between minsu and jiyoung under Robolectric. Each test
 * signs in through ChatTestSupport, starts ConnectionService, opens the chat, acts on the screen's
 * views, then runs the main looper until the chat table's newest row has the expected v_type. What
 * leaves the app is checked in one of three places: a second Smack connection logged in as the
 * partner, the server's queued pushes, or the file picker's result. tearDown shuts down the
 * service and partner connection held in the two fields after each test.
 */
package norvefen.chat;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.openChat;
import static norvefen.chat.ChatTestSupport.partner;
import static norvefen.chat.ChatTestSupport.rows;
import static norvefen.chat.ChatTestSupport.signIn;
import static norvefen.chat.ChatTestSupport.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.norvefen.nffice.R;
import nffice.server.Server;
import nffice.server.Xmpp;
import norvefen.TestNfficeApplication;
import norvefen.fellow.FellowDialogActivity;
import norvefen.main.MainActivity;
import norvefen.service.ConnectionService;
import norvefen.util.FileExplore;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** One-to-one chat over the chat server: text, emoticons, failures and files. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

	/**
	 * Set by tests that start ConnectionService; tearDown ends its connection loop and connection
	 * so neither carries into the next test.
	 */
	private ConnectionService service;
	/**
	 * The partner's own connection, opened only by tests that check what jiyoung receives; null
	 * otherwise, which tearDown skips.
	 */
	private XMPPConnection other;

	@After
	public void tearDown() throws Exception {
		if (service != null)
			ChatTestSupport.stopService(service);
		if (other != null)
			other.disconnect();
	}

	/**
	 * Returns all rows with partnerID, oldest first, only when the newest row has type vType, else
	 * null, so awaits can poll for non-null; an empty table gives null. E.g. rows of types "11"
	 * then "1": vType "1" returns both rows, vType "11" returns null.
	 */
	private static List<String[]> last(String partnerID, String vType) {
		List<String[]> r = rows(partnerID);
		return r.isEmpty() || !r.get(r.size() - 1)[0].equals(vType) ? null : r;
	}

	/** The chat list's row at position, once the list shows what the database holds. */
	private static View rowView(Activity main, final int position) {
		// Waits until the adapter's count equals the table's row count and the cursor at position
		// has the same v_type as the table row there, so a row the list hasn't reloaded yet isn't
		// read with stale contents.
		final ListView list = (ListView) main.findViewById(R.id.lv_list);
		await("list updated", () -> list.getAdapter().getCount() == rows("jiyoung").size() && rows("jiyoung").get(position)[0]
				.equals(((Cursor) list.getAdapter().getItem(position)).getString(((Cursor) list.getAdapter().getItem(position))
						.getColumnIndex("v_type"))));
		// Builds a new view with no recycled one, so it shows the adapter's current binding; a
		// test that needs a later state calls rowView again.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Types text into the chat input and presses send, as a user does; it returns without waiting
	 * for any result.
	 */
	private static void send(Activity main, String text) {
		((EditText) main.findViewById(R.id.et_chat)).setText(text);
		main.findViewById(R.id.b_send).performClick();
	}

	@Test
	public void textIsConfirmedByTheServerAndReachesThePartner() throws Exception {
		Server s = signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");

		// The newline matters: the stored row and the body the partner gets both hold it as "<br
		// />".
		send(main, "안녕하세요\n점심 같이 해요");
		// A newest row of v_type "1" is what these tests wait for as the server's acknowledgement.
		await("ack", () -> last("jiyoung", "1") != null);
		List<String[]> r = rows("jiyoung");
		assertEquals("안녕하세요<br />점심 같이 해요", r.get(r.size() - 1)[1]);
		TextView time = (TextView) rowView(main, r.size() - 1).findViewById(R.id.tv_time);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertTrue(time.getText().length() > 0);

		// The partner connects only after the acknowledgement and must still get the message;
		// nextResult waits up to 30 seconds.
		other = partner(s, "jiyoung");
		PacketCollector in = other.createPacketCollector(new PacketTypeFilter(Message.class));
		Message m = (Message) in.nextResult(30000);
		assertEquals("안녕하세요<br />점심 같이 해요", m.getBody());
		// Text messages carry the property type 10, the same value the send broadcast in the next
		// test uses.
		assertEquals(10, m.getProperty("type"));
		// The management extension in namespace urn:sm must carry a non-empty chatID.
		DefaultPacketExtension sm = (DefaultPacketExtension) m.getExtension("management", "urn:sm");
		assertTrue(sm.getValue("chatID").length() > 0);
	}

	@Test
	public void aChatOpenedBeforeTheServiceConnectsSendsOnceItIs() throws Exception {
		signIn("minsu");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // the service can't connect yet
		// The service is created and the chat bound with chatBinder while there is no network, so
		// the chat exists before any connection does.
		service = Robolectric.buildService(ConnectionService.class).create().get();
		((ConnectionService.LocalBinder) service.onBind(new Intent())).chatBinder("jiyoung");
		// Restoring the network and waiting for a successful norvefen.serrors broadcast lets the
		// service log in with that chat already bound.
		shadowOf(cm).setActiveNetworkInfo(online);
		startServiceLogin();
		// Sends through the norvefen.send broadcast with ChatFragment's extras: content, message
		// type 10 and a single-space attach; the acknowledgement shows the late connection carried
		// it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("norvefen.send").putExtra(ChatFragment.INTENT_CONTENT, "먼저 열었어요")
				.putExtra(ChatFragment.INTENT_MESSAGE_TYPE, 10).putExtra(ChatFragment.INTENT_ATTACH, " "));
		await("ack", () -> last("jiyoung", "1") != null);
	}

	/** Main's token check failed, the service's own finds the token good: the chat goes on as it was. */
	@Test
	public void aTokenThatProvesGoodKeepsTheServiceAndItsChat() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		// The logout broadcast is followed by waiting for the service to report a successful
		// connection again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("norvefen.logout"));
		startServiceLogin();
		// Gives 600 ms of looper time for any delayed stop to run before checking that the service
		// didn't stop itself.
		ChatTestSupport.settle(600);
		assertFalse(shadowOf(service).isStoppedBySelf());

		send(main, "한 번만");
		await("ack", () -> last("jiyoung", "1") != null);
		// Exactly one row: the message was stored once across the logout and new login.
		assertEquals(1, rows("jiyoung").size());
	}

	@Test
	public void textShowsAsTypedWithItsLineBreaksAndEmoticon() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");

		// Mixes a literal '<', an emoticon code in parentheses and a newline; the shown text must
		// keep '<' and the newline as typed, and the code becomes one ImageSpan.
		send(main, "1<2 (따봉)\n좋아요");
		await("ack", () -> last("jiyoung", "1") != null);
		Spanned text = (Spanned) ((TextView) rowView(main, rows("jiyoung").size() - 1).findViewById(R.id.tv_msg)).getText();
		assertTrue(text.toString().startsWith("1<2 "));
		assertTrue(text.toString().endsWith("\n좋아요"));
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void partnerMessageShowsWithItsEmoticonAndCanBeCopied() throws Exception {
		Server s = signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		other = partner(s, "jiyoung");

		Chat chat = other.getChatManager().createChat("minsu!" + ChatTestSupport.CID + "@chat.example", null);
		Message m = new Message();
		m.setBody("좋아요 (따봉)");
		m.setProperty("type", 10);
		// The message carries the same properties the app's own send uses: type 10 and a
		// single-space attach.
		m.setProperty("attach", " ");
		chat.sendMessage(m);

		// Rows from the partner arrive with v_type "11".
		await("received", () -> last("jiyoung", "11") != null);
		int position = rows("jiyoung").size() - 1;
		Spanned text = (Spanned) ((TextView) rowView(main, position).findViewById(R.id.tv_msg)).getText();
		assertTrue(text.toString().startsWith("좋아요"));
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		View row = rowView(main, position);
		row.findViewById(R.id.tv_msg).performLongClick();
		// The long click opens a dialog of choices; clicking index 1 must leave the raw text,
		// emoticon code included, on the clipboard.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("좋아요 (따봉)", clipboard.getText().toString());

		// The profile picture opens FellowDialogActivity for the sender, passed as the id extra.
		row.findViewById(R.id.iv_profile).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(FellowDialogActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("jiyoung", profile.getStringExtra("id"));
	}

	@Test
	public void sendWhileOfflineFailsAndRetryResendsAsText() throws Exception {
		Server s = signIn("minsu");
		service = startService();
		// Opens the chat as openChat does, but without its final settle.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("toID", "jiyoung");
		ChatFragment.mChatFragment = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, i).setup();
		MainActivity main = controller.get();
		await("chat shown", () -> ChatFragment.mChatFragment != null && ChatFragment.mChatFragment.isResumed());

		ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the send fails; v_type "3" is the row that must show the ib_fail
		// button.
		network.setActiveNetworkInfo(null);
		send(main, "다시 보낼게요");
		await("failed row", () -> last("jiyoung", "3") != null);
		View failed = rowView(main, rows("jiyoung").size() - 1);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.ib_fail).getVisibility());

		network.setActiveNetworkInfo(online);
		startServiceLogin();
		// the chat still open is made again on the new connection
		ChatTestSupport.settle(600);
		// The row is built again, since the earlier view was bound before the reconnection.
		failed = rowView(main, rows("jiyoung").size() - 1);
		failed.findViewById(R.id.ib_fail).performClick();
		// Pressing ib_fail turns the same row into an acknowledged one: still one row, not two.
		await("resent and confirmed", () -> last("jiyoung", "1") != null);
		assertEquals(1, rows("jiyoung").size());

		other = partner(s, "jiyoung");
		// The retried message reaches the partner as plain text, type 10.
		Message m = (Message) other.createPacketCollector(new PacketTypeFilter(Message.class)).nextResult(30000);
		assertEquals("다시 보낼게요", m.getBody());
		assertEquals(10, m.getProperty("type"));
	}

	/** Waits for the service's next successful connection check. */
	private static void startServiceLogin() {
		// One-element array so the anonymous receiver can set it; OR-ing keeps it true once any
		// broadcast reports result true.
		final boolean[] up = { false };
		RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				up[0] |= intent.getBooleanExtra("result", false);
			}
		}, new android.content.IntentFilter("norvefen.serrors"));
		// Only connections reported after this call count, since the receiver is registered here.
		await("reconnected", () -> up[0]);
	}

	/** Opens the emoticon panel: its first page's grid. */
	private static GridView emoticonGrid(MainActivity main) {
		main.findViewById(R.id.emo).performClick();
		// Runs 300 ms of main-looper time before the popup is read.
		ChatTestSupport.settle(300);
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		ViewPager pager = (ViewPager) panel.getContentView().findViewById(R.id.emoticons_pager);
		// Only the pager's first child is read, so this is the first page's grid.
		return (GridView) pager.getChildAt(0).findViewById(R.id.emoticons_grid);
	}

	@Test
	public void emoticonFromThePanelIsSentAndShownLarge() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		EditText input = (EditText) main.findViewById(R.id.et_chat);

		GridView grid = emoticonGrid(main);
		// The first cell puts its code "(미소)" in the input as text covered by one ImageSpan.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("(미소)", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		// the page's last cell is the delete key: it takes the whole emoticon away
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		assertEquals("", input.getText().toString());

		grid.getAdapter().getView(0, null, grid).performClick();
		main.findViewById(R.id.b_send).performClick();
		await("ack", () -> last("jiyoung", "1") != null);
		View row = rowView(main, rows("jiyoung").size() - 1);
		// get(0) is this message, since it is the only row in the table.
		assertEquals("(미소)", rows("jiyoung").get(0)[1]);
		// A message that is a lone emoticon shows in tv_msg2, with tv_msg hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_msg2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_msg).getVisibility());
	}

	@Test
	public void textTypedOverALoneEmoticonStaysAndIsSent() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		EditText input = (EditText) main.findViewById(R.id.et_chat);
		GridView grid = emoticonGrid(main);
		grid.getAdapter().getView(0, null, grid).performClick();

		InputConnection ic = input.onCreateInputConnection(new EditorInfo()); // the keyboard types over the selection
		ic.setSelection(0, input.length());
		ic.commitText("좋아요", 1);
		assertEquals("좋아요", input.getText().toString());
		// Replacing the whole emoticon with typed text must leave no ImageSpan behind, and the
		// typed text is what gets sent.
		assertEquals(0, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		main.findViewById(R.id.b_send).performClick();
		await("ack", () -> last("jiyoung", "1") != null);
		assertEquals("좋아요", rows("jiyoung").get(0)[1]);
	}

	@Test
	public void longTextOpensTheReader() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		StringBuilder text = new StringBuilder();
		// Each piece is 8 chars, so the loop stops at 88 pieces, 704 chars: 87 pieces make 696,
		// which is still ≤ 700.
		while (text.length() <= 700)
			text.append("긴 글입니다. ");
		send(main, text.toString());
		await("ack", () -> last("jiyoung", "1") != null);

		View row = rowView(main, 0);
		// The row shows the first 700 chars, while the reader gets the whole 704-char text under
		// LongText.
		assertEquals(700, ((TextView) row.findViewById(R.id.tv_msg)).getText().length());
		row.findViewById(R.id.rl_longtext).performClick();
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatReadAcitivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(text.toString(), reader.getStringExtra("LongText"));
	}

	@Test
	public void partnerWithoutTheAppGetsNoInput() throws Exception {
		signIn("minsu");
		service = startService();
		// hyunwoo is the partner this test expects to have no app, so the input view is gone and
		// the install view shows.
		MainActivity main = openChat("hyunwoo");
		assertEquals(View.GONE, main.findViewById(R.id.rl_chat_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_install_view).getVisibility());
	}

	/**
	 * Writes the file to the cache dir, presses the file button and answers the activity it
	 * started with RESULT_OK plus the path and chosenFile extras, the same extras FileExplore
	 * returns in the picker test.
	 */
	private File pickFile(MainActivity main, String name, String content) throws Exception {
		File file = new File(main.getCacheDir(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		main.findViewById(R.id.btn_file).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("path", file.getParent()).putExtra("chosenFile", file.getName()));
		return file;
	}

	/** The row of the file picker's list that shows the name. */
	private static int pickerRow(ListView list, String name) {
		// Matches on each row's tv_filename text; a name not listed fails the test with an
		// AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_filename)).getText().toString()))
				return i;
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void pickerRefusesFilesOver10MegabytesAndReturnsOthers() throws Exception {
		// The picker lists external storage only in the mounted state set here.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		signIn("minsu");
		File root = android.os.Environment.getExternalStorageDirectory();
		root.mkdirs();
		try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(root, "big.bin"), "rw")) {
			// One byte over 10 × 1024 × 1024 = 10,485,760; setLength makes a file of that size
			// without writing data.
			big.setLength(10 * 1024 * 1024 + 1);
		}
		Files.write(new File(root, "small.txt").toPath(), "ok".getBytes(StandardCharsets.UTF_8));
		FileExplore picker = Robolectric.buildActivity(FileExplore.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.test_lv);

		int big = pickerRow(list, "big.bin");
		list.performItemClick(list.getAdapter().getView(big, null, list), big, big);
		// The oversized file shows an alert, and the picker stays open.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(picker.isFinishing());

		int small = pickerRow(list, "small.txt");
		list.performItemClick(list.getAdapter().getView(small, null, list), small, small);
		// A small file ends the picker with RESULT_OK and returns the file name and its directory.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("small.txt", shadowOf(picker).getResultIntent().getStringExtra("chosenFile"));
		assertEquals(root.toString(), shadowOf(picker).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void fileSentReachesThePartnerAsPush402() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");

		// The content is 11 bytes in UTF-8: the digit and the space take 1 byte each and the three
		// Hangul syllables 3 each, matching the size checked below.
		pickFile(main, "회의록.txt", "3시 회의");
		// v_type "7" is the row after a finished upload, labelled "전송 완료".
		await("uploaded", () -> last("jiyoung", "7") != null);
		assertEquals("전송 완료", ((TextView) rowView(main, 0).findViewById(R.id.tv_file_state)).getText().toString());
		Map<String, Object> push = null;
		// Keeps the last queued push with subject 402 to jiyoung; if there is none, push stays
		// null and the next line throws.
		for (Map<String, Object> q : Xmpp.queued())
			if ("402".equals(q.get("subject")) && "jiyoung".equals(q.get("to")))
				push = q;
		JSONObject body = new JSONObject((String) push.get("body"));
		assertEquals("minsu", body.getString("peerID"));
		assertEquals("회의록.txt", body.getJSONArray("files").getJSONObject(0).getString("name"));
		assertEquals(11, body.getJSONArray("files").getJSONObject(0).getLong("size"));
	}

	@Test
	public void uploadRefusedByTheServerIsMarkedFailed() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		assertNull(TestNfficeApplication.awaitBackgroundWork(true)); // the screen's own token renewal ends first
		// The token is overwritten only after the screen's own renewal, so the upload goes out
		// with the token "expired".
		new norvefen.data.SessionData(main).setToken("expired");

		pickFile(main, "a.txt", "x");
		// A refused upload leaves a v_type "9" row labelled "전송 실패".
		await("failed", () -> last("jiyoung", "9") != null);
		assertEquals("전송 실패", ((TextView) rowView(main, 0).findViewById(R.id.tv_file_state)).getText().toString());
	}

	/** jiyoung, from her own phone, sends minsu a file as the app posts it. */
	private static void fileFromJiyoung(String name, String content) throws Exception {
		// Posts as jiyoung's own phone, with to as a JSON array naming minsu; the answer's result
		// must be "S".
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		assertEquals("S", ChatTestSupport.post("/_app/chat/file/send", ChatTestSupport.otherPhone("jiyoung"), "to", "[\"minsu\"]",
				"files[0]", file).getString("result"));
	}

	@Test
	public void fileFromThePartnerArrivesAndDownloads() throws Exception {
		// External storage must be mounted, because the download is saved under nffice/download
		// there.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");

		fileFromJiyoung("사진목록.txt", "1. 워크숍");
		// An incoming file is a v_type "13" row; clicking ll_file downloads it, and the row
		// becomes "15".
		await("file row", () -> last("jiyoung", "13") != null);
		View row = rowView(main, 0);
		assertEquals("사진목록.txt", ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
		row.findViewById(R.id.ll_file).performClick();
		await("downloaded", () -> last("jiyoung", "15") != null);
		File saved = new File(android.os.Environment.getExternalStorageDirectory() + "/nffice/download", "사진목록.txt");
		assertEquals("1. 워크숍", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		// A second, empty file checks a zero-byte download; its row is at position 1 because the
		// first file's row stays at 0.
		fileFromJiyoung("빈 메모.txt", "");
		await("empty file row", () -> last("jiyoung", "13") != null);
		rowView(main, 1).findViewById(R.id.ll_file).performClick();
		await("empty file downloaded", () -> last("jiyoung", "15") != null);
		assertEquals(0, new File(saved.getParent(), "빈 메모.txt").length());
	}

	@Test
	public void fileTheServerNoLongerHasStaysToReceive() throws Exception {
		signIn("minsu");
		service = startService();
		MainActivity main = openChat("jiyoung");
		// Pushes a 402 straight from the server with the fields the upload test reads back
		// (peerID, name, size) and a fileID the server holds no file for.
		Xmpp.push(ChatTestSupport.CID, "minsu", "402", "{\"peerID\":\"jiyoung\",\"chatID\":\"r1\",\"files\":[{\"fileID\":\"gone\","
				+ "\"name\":\"old.txt\",\"size\":4096,\"time\":" + System.currentTimeMillis() + "}]}", null);
		await("file row", () -> last("jiyoung", "13") != null);

		rowView(main, 0).findViewById(R.id.ll_file).performClick();
		// The await ends once the newest row isn't type "14"; the row must then be back at "13"
		// and show "받기" again.
		await("download ended", () -> last("jiyoung", "14") == null);
		assertEquals("13", rows("jiyoung").get(0)[0]);
		assertEquals("받기", ((TextView) rowView(main, 0).findViewById(R.id.tv_file_state)).getText().toString());
	}
}
