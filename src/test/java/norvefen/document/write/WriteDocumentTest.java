/*
 * Tests the document-writing screen for absence, consult and expense forms, driven the way a user
 * would drive it: the forms are filled, approvers picked, files or receipts attached, and the send
 * or save buttons tapped. Each test then reads the result back from the notification pushed to the
 * first approver, or from the local database row for the document. Every test starts from a reset
 * server and a fresh login. The shared helpers open a form by type, send it and wait for the push,
 * pick dates, and parse the first card pushed to a user.
 */
package norvefen.document.write;

import static norvefen.document.DocTestSupport.await;
import static norvefen.document.DocTestSupport.column;
import static norvefen.document.DocTestSupport.host;
import static norvefen.document.DocTestSupport.login;
import static norvefen.document.DocTestSupport.pick;
import static norvefen.document.DocTestSupport.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.norvefen.nffice.R;
import nffice.server.Server;
import nffice.server.Xmpp;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.AsyncForDocumentSync;
import norvefen.util.ServerConnector;
import norvefen.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing absence, consult and expense documents, drafts and the required-field refusals. */
@RunWith(RobolectricTestRunner.class)
public class WriteDocumentTest {

    /**
     * Runs before each test, so no documents, pushes or sessions carry over between tests and
     * every form is written by the same signed-in user.
     */
    @Before
    public void setUp() {
        Server.shared().reset();
        login(host(), "minsu");
    }

    /**
     * The "type" extra picks the form, as the tests below use it: 0 is absence, 1 is consult and 2
     * is expense. Idling the main looper after setup lets work the screen posts during creation
     * run before the test touches any views.
     */
    private static WriteDocumentAcitivity open(int type) {
        WriteDocumentAcitivity a = Robolectric.buildActivity(WriteDocumentAcitivity.class, new Intent().putExtra("type", type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the send button and waits for the screen to close and the server to push the card. */
    private static void send(WriteDocumentAcitivity a) {
        // The queue size is taken before the tap so that the wait below only succeeds on a new
        // push. Without it, a test that sends twice, such as the overlap test, would pass on the
        // first send's push.
        int before = Xmpp.queued().size();
        a.findViewById(R.id.b_send).performClick();
        // The screen finishing comes first, and the push is awaited second, because the push can
        // arrive after the activity has already closed.
        await(a::isFinishing);
        await(() -> Xmpp.queued().size() > before);
    }

    /**
     * Takes only the first push of kind "30" to the user, so callers rely on exactly one such push
     * having been sent. The push body is a JSON string whose "content" field is itself a JSON
     * string, so it is parsed twice to reach the document card.
     */
    private static JSONObject card(String to) throws Exception {
        Map<String, Object> push = pushes(to, "30").get(0);
        return new JSONObject(new JSONObject((String) push.get("body")).getString("content"));
    }

    /**
     * The document is sent to two approvers. The card must reach only the first, with the second
     * named in toID2 and no push of their own yet. The local row is then checked for state "10"
     * and for the first approver's ID.
     */
    @Test
    public void consultWithAttachmentGoesToTheFirstOfTwoApprovers() throws Exception {
        WriteDocumentAcitivity a = open(1);
        ((EditText) a.findViewById(R.id.et_title)).setText("장비 구매 품의");
        ((EditText) a.findViewById(R.id.et_contents)).setText("노트북 2대");
        pick(a, R.id.iv_one, "admin");
        pick(a, R.id.iv_two, "jiyoung");
        // The attachment is a real file in the cache directory, because the screen only receives
        // its name and folder back from the file chooser.
        File f = new File(a.getCacheDir(), "quote.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("견적".getBytes("UTF-8"));
        }
        a.findViewById(R.id.ll_file_view).performClick();
        // Tapping the file row starts a chooser for a result. The test answers that request with
        // the "chosenFile" and "path" extras the screen reads, in place of a user browsing for the
        // file.
        ShadowActivity.IntentForResult explore = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(explore.intent, Activity.RESULT_OK,
                new Intent().putExtra("chosenFile", f.getName()).putExtra("path", f.getParent()));
        send(a);

        JSONObject doc = card("admin");
        assertEquals("10", doc.getString("status"));
        assertEquals("jiyoung", doc.getString("toID2"));
        assertEquals("quote.txt", doc.getJSONArray("attachNames").getString(0));
        assertTrue(pushes("jiyoung", "30").isEmpty());
        String docID = doc.getString("docID");
        // The database row is written in the background after the push, so the test waits for it
        // instead of asserting immediately.
        await(() -> "10".equals(column(a, docID, "state")));
        assertEquals("admin", column(a, docID, "first_id"));
    }

    /** Picks a date in the picker that the button opens. */
    private static void date(WriteDocumentAcitivity a, int button, int day) {
        // The button opens a DatePickerDialog, taken as the latest dialog shown. Only the day
        // varies between calls. The positive button confirms the choice and the looper idle
        // delivers the date back to the form.
        a.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap in the middle of the view, as the touch screen hands it to the view's window. */
    private static void tap(View v) {
        // getLocationInWindow gives the view's top-left corner in window coordinates. Adding half
        // the width and height aims at its centre. For example, a view at (40, 300) that is 200 by
        // 60 is tapped at (140, 330).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        // The DOWN and UP events, 10 ms apart, go through the root view's touch dispatch rather
        // than performClick. This way, code that reacts to touch events on the button is reached,
        // and not only a click listener.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opened with FIRST_ID as the chat menu does, the form is sent without any pick call, so the
     * card reaching that approver proves the extra was used as the first approver.
     */
    @Test
    public void absenceFromTheChatMenuGoesToThePartnerAndCountsItsDays() throws Exception {
        // the chat menu opens the form with the chat partner as first approver
        WriteDocumentAcitivity a = Robolectric.buildActivity(WriteDocumentAcitivity.class,
                new Intent().putExtra("type", 0).putExtra(WriteDocumentAcitivity.FIRST_ID, "admin")).setup().get();
        Button type = (Button) a.findViewById(R.id.bt_AbsentType);
        // The absence types are filled in asynchronously, so the button is empty until they
        // arrive. Tapping it earlier would have nothing to show.
        await(() -> type.getText().length() > 0);
        // a tap on the shown type opens the type chooser; the third type is picked
        tap(type);
        assertTrue("the type chooser opens", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 is the third entry of the chooser list; the assertion below checks that its
        // label lands on the button.
        types.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("병가", type.getText().toString());
        date(a, R.id.b_start_time, 21);
        // One tap on the start half-day button switches the start to the afternoon. That is why
        // the card carries startApm 2 and the count loses half a day.
        a.findViewById(R.id.b_start_apm).performClick();
        date(a, R.id.b_end_time, 22);
        ((EditText) a.findViewById(R.id.et_title)).setText("연차 신청");
        ((EditText) a.findViewById(R.id.et_contents)).setText("개인 사유");
        send(a);

        JSONObject doc = card("admin");
        assertEquals("absence", doc.getString("docType"));
        assertEquals("병가", doc.getString("absenceType"));
        // from the afternoon of the 21st to the end of the 22nd: one and a half days
        assertEquals(2, doc.getInt("startApm"));
        assertEquals("1.5", doc.getString("day"));
    }

    /**
     * A consult draft is saved without approvers or contents, then reopened from its ID and sent.
     * The card must carry the same docID, so submitting reuses the draft instead of creating a new
     * document.
     */
    @Test
    public void draftIsSavedThenSubmittedFromTheDraftsTab() throws Exception {
        WriteDocumentAcitivity a = open(1);
        ((EditText) a.findViewById(R.id.et_title)).setText("작성 중");
        a.findViewById(R.id.b_save).performClick();
        await(() -> "결재문서 임시저장을 완료하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Saving a draft must not push anything to approvers.
        assertTrue(Xmpp.queued().isEmpty());
        // The query built by getCount with these arguments returns the drafts list. Its first
        // row's "_id" is the ID the drafts tab passes back in the "docID" extra.
        Cursor drafts = DatabaseManager.openCursor(a, QueryData.getCount(new SessionData(a).getClientID(), 4, 0));
        assertTrue(drafts.moveToFirst());
        String docID = drafts.getString(drafts.getColumnIndex("_id"));
        DatabaseManager.closeCursor(drafts);

        // the drafts tab opens it in mode 2; sending submits it
        WriteDocumentAcitivity b = Robolectric.buildActivity(WriteDocumentAcitivity.class,
                new Intent().putExtra("type", 1).putExtra("mode", 2).putExtra("docID", docID)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reopened form must already show the saved title before anything is typed, which
        // shows the draft was loaded from storage.
        assertEquals("작성 중", ((EditText) b.findViewById(R.id.et_title)).getText().toString());
        ((EditText) b.findViewById(R.id.et_contents)).setText("내용");
        pick(b, R.id.iv_one, "admin");
        send(b);
        assertEquals(docID, card("admin").getString("docID"));
        await(() -> "10".equals(column(b, docID, "state")));
    }

    /**
     * The first absence covers the 21st to the 23rd. The second starts on the 23rd, so the two
     * share one day.
     */
    @Test
    public void overlappingAbsenceIsRefusedWithTheClashingDate() throws Exception {
        WriteDocumentAcitivity first = open(0);
        Button type = (Button) first.findViewById(R.id.bt_AbsentType);
        await(() -> type.getText().length() > 0);
        ((EditText) first.findViewById(R.id.et_title)).setText("연차");
        ((EditText) first.findViewById(R.id.et_contents)).setText("휴가");
        date(first, R.id.b_start_time, 21);
        date(first, R.id.b_end_time, 23);
        pick(first, R.id.iv_one, "admin");
        send(first);

        WriteDocumentAcitivity a = open(0);
        Button type2 = (Button) a.findViewById(R.id.bt_AbsentType);
        await(() -> type2.getText().length() > 0);
        ((EditText) a.findViewById(R.id.et_title)).setText("반차");
        ((EditText) a.findViewById(R.id.et_contents)).setText("병원");
        date(a, R.id.b_start_time, 23);
        date(a, R.id.b_end_time, 24);
        pick(a, R.id.iv_one, "admin");
        a.findViewById(R.id.b_send).performClick();
        // The refusal is an AlertDialog whose message begins with the clashing date and ends with
        // the fixed text checked here. The test therefore matches only the suffix.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && String.valueOf(
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).endsWith("과 중복된 근태계가 이미 작성되어 있습니다."));
        // Refused, the form stays open and nothing is pushed; the only push to the approver is the
        // first absence's.
        assertFalse(a.isFinishing());
        assertEquals(1, pushes("admin", "30").size());
    }

    /**
     * The checks run in a fixed order: first approver, then title, then contents. Each tap shows
     * only the first failing message, so each field is filled just before the next tap to reach
     * the next check.
     */
    @Test
    public void missingFieldsAreRefusedWithTheFormsMessages() {
        WriteDocumentAcitivity a = open(1);
        a.findViewById(R.id.b_send).performClick();
        assertEquals("1차 결재자를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.iv_one, "admin");
        a.findViewById(R.id.b_send).performClick();
        assertEquals("제목을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_title)).setText("제목");
        a.findViewById(R.id.b_send).performClick();
        assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // the second approver needs the first one
        WriteDocumentAcitivity b = open(1);
        b.findViewById(R.id.iv_two).performClick();
        assertEquals("1차 결재자를 먼저 선택해주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Idling before the last assertion lets any posted send work run, so an empty queue means
        // nothing was sent, not merely not yet sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Xmpp.queued().isEmpty());
    }

    /** Fills the expense form's input row (date, amount, reason, maybe a receipt from the album) and registers it. */
    private static void addStatement(WriteDocumentAcitivity a, int day, String cost, String reason, File receipt) {
        // The list's adapter is a HeaderViewListAdapter, so the expense adapter is unwrapped from
        // it. The input row is the wrapped adapter's last position.
        ListView list = (ListView) a.findViewById(R.id.list);
        ExpenseAdapter rows = (ExpenseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // getView with a null convertView builds that row's view outside the list. The clicks and
        // text below act on that view's widgets.
        View row = rows.getView(rows.getCount() - 1, null, list);
        row.findViewById(R.id.b_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) row.findViewById(R.id.et_cost)).setText(cost);
        ((EditText) row.findViewById(R.id.edit_content)).setText(reason);
        if (receipt != null) {
            // The photo button opens a dialog whose list offers the sources; position 0 is taken
            // as the album. The album result is a content URI, which the screen passes to a crop
            // screen. The crop request must carry c_type 5000, and its result's "path" extra is
            // what the row keeps as the receipt.
            row.findViewById(R.id.b_photo).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
            shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
            ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(5000, crop.intent.getIntExtra("c_type", 0));
            shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", receipt.getPath()));
        }
        row.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two statements are added, only the first with a receipt. On the card, the first keeps its
     * cost as a number and an image name ending in the file's name, while the second has an empty
     * image name.
     */
    @Test
    public void expenseWithTwoStatementsAndAReceiptPhoto() throws Exception {
        WriteDocumentAcitivity a = open(2);
        ((EditText) a.findViewById(R.id.et_title)).setText("12월 교통비");
        pick(a, R.id.iv_one, "admin");
        File photo = new File(a.getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Only a few bytes are written, because the test checks the receipt's name on the card
            // and not its picture.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        addStatement(a, 1, "12000", "택시", photo);
        addStatement(a, 2, "3500", "버스", null);
        send(a);

        JSONObject doc = card("admin");
        assertEquals("expense", doc.getString("docType"));
        assertEquals(2, doc.getJSONArray("statements").length());
        assertEquals(12000, doc.getJSONArray("statements").getJSONObject(0).getLong("cost"));
        assertTrue(doc.getJSONArray("statements").getJSONObject(0).getString("imageName").endsWith("receipt.jpg"));
        assertEquals("", doc.getJSONArray("statements").getJSONObject(1).getString("imageName"));
    }

    /**
     * The draft is created on the server directly, with two statements and a receipt on the first.
     * After it is synced into the local database, it is opened, its first row removed, and it is
     * saved again. The receipt URL must then turn from 200 to 404 and the stored content must hold
     * one statement.
     */
    @Test
    public void resavingAnExpenseDraftReportsTheRemovedReceipt() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bill.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 9});
        }
        SessionData session = new SessionData(RuntimeEnvironment.getApplication());
        List<Object> values = new ArrayList<Object>();
        // The statements go as comma-separated lists, one value per statement in the same order,
        // so two dates, two costs and two reasons make two statements.
        for (String[] kv : new String[][] {{"cID", session.getCompanyID()}, {"token", session.getToken()}, {"title", "지출 초안"},
                {"isTemp", "true"}, {"expenseType", "식대"}, {"dates", "1796000000000,1796100000000"}, {"costs", "9000,7000"},
                {"reasons", "점심,저녁"}}) {
            ServerConnector.addParameter(values, kv[0], kv[1]);
        }
        // The index in "expenseImages[0]" ties the image to the first statement.
        ServerConnector.addFile(values, "expenseImages[0]", photo);
        String docID = new JSONObject(ServerConnector.sendMultipart(session.getCompanyURL() + "/_app/document/expense/creation", values))
                .getString("docID");
        final int[] synced = {0};
        // The callback's result is stored in a one-element array because a lambda can only capture
        // effectively final locals. The test waits for the value -1, taken here as the sync's
        // completion.
        new AsyncForDocumentSync(RuntimeEnvironment.getApplication(), AsyncForDocumentSync.TYPE_ONE, r -> synced[0] = r).execute(docID, "1");
        await(() -> synced[0] == -1);
        // The stored content is a JSON array of statements. The first one's imageName is what the
        // receipt URL is built from, both before and after the resave.
        String image = new JSONArray(contentOf(docID)).getJSONObject(0).getString("imageName");
        assertEquals(200, status(StringUtil.setExpenseUrl(RuntimeEnvironment.getApplication(), docID, image)));

        // the drafts tab opens it in mode 2; the first row and its receipt are removed, then saved again
        WriteDocumentAcitivity a = Robolectric.buildActivity(WriteDocumentAcitivity.class,
                new Intent().putExtra("type", 2).putExtra("mode", 2).putExtra("docID", docID)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(R.id.list);
        ExpenseAdapter rows = (ExpenseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        rows.getView(0, null, list).findViewById(R.id.btn_remove).performClick();
        a.findViewById(R.id.b_save).performClick();
        await(() -> "결재문서 임시저장을 완료하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(404, status(StringUtil.setExpenseUrl(RuntimeEnvironment.getApplication(), docID, image)));
        assertEquals(1, new JSONArray(contentOf(docID)).length());
    }

    /**
     * Reads the "content" column of the document's expense row. The cursor is closed in finally,
     * even when the column read throws.
     */
    private static String contentOf(String docID) {
        Cursor c = DatabaseManager.openCursor(RuntimeEnvironment.getApplication(), QueryData.searchExpenseDocument(docID));
        try {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("content"));
        } finally {
            DatabaseManager.closeCursor(c);
        }
    }

    /**
     * Only the status code matters. The connection is disconnected in finally so each check
     * releases it, even if reading the code fails.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
