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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import net.norvefen.nffice.R;
import nffice.server.Server;
import nffice.server.Xmpp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: writing absence, consult and expense documents, drafts and the required-field refusals. */
@RunWith(RobolectricTestRunner.class)
public class WriteDocumentTest {

    @Before
    public void setUp() {
        Server.shared().reset();
        login(host(), "minsu");
    }

    private static WriteDocumentAcitivity open(int type) {
        WriteDocumentAcitivity a = Robolectric.buildActivity(WriteDocumentAcitivity.class, new Intent().putExtra("type", type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String send(WriteDocumentAcitivity a, int button) {
        int before = Xmpp.queued().size();
        a.findViewById(button).performClick();
        await(a::isFinishing);
        await(() -> Xmpp.queued().size() > before || button == R.id.b_save);
        return a.getClass().getSimpleName();
    }

    private static JSONObject card(String to) throws Exception {
        Map<String, Object> push = pushes(to, "30").get(0);
        return new JSONObject(new JSONObject((String) push.get("body")).getString("content"));
    }

    @Test
    public void consultWithAttachmentGoesToTheFirstOfTwoApprovers() throws Exception {
        WriteDocumentAcitivity a = open(1);
        ((EditText) a.findViewById(R.id.et_title)).setText("장비 구매 품의");
        ((EditText) a.findViewById(R.id.et_contents)).setText("노트북 2대");
        pick(a, R.id.iv_one, "admin");
        pick(a, R.id.iv_two, "jiyoung");
        File f = new File(a.getCacheDir(), "quote.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("견적".getBytes("UTF-8"));
        }
        a.findViewById(R.id.ll_file_view).performClick();
        ShadowActivity.IntentForResult explore = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(explore.intent, Activity.RESULT_OK,
                new Intent().putExtra("chosenFile", f.getName()).putExtra("path", f.getParent()));
        send(a, R.id.b_send);

        JSONObject doc = card("admin");
        assertEquals("10", doc.getString("status"));
        assertEquals("jiyoung", doc.getString("toID2"));
        assertEquals("quote.txt", doc.getJSONArray("attachNames").getString(0));
        assertTrue(pushes("jiyoung", "30").isEmpty());
        String docID = doc.getString("docID");
        await(() -> "10".equals(column(a, docID, "state")));
        assertEquals("admin", column(a, docID, "first_id"));
    }

    @Test
    public void absenceWithOneApproverCountsItsDays() throws Exception {
        WriteDocumentAcitivity a = open(0);
        Button type = (Button) a.findViewById(R.id.bt_AbsentType);
        await(() -> type.getText().length() > 0);
        ((EditText) a.findViewById(R.id.et_title)).setText("연차 신청");
        ((EditText) a.findViewById(R.id.et_contents)).setText("개인 사유");
        pick(a, R.id.iv_one, "admin");
        send(a, R.id.b_send);

        JSONObject doc = card("admin");
        assertEquals("absence", doc.getString("docType"));
        assertEquals(type.getText().toString(), doc.getString("absenceType"));
        // the form starts in the morning and ends in the afternoon of today: one day
        assertEquals("1", doc.getString("day"));
    }

    @Test
    public void draftIsSavedWithoutApproverAndToldByToast() throws Exception {
        WriteDocumentAcitivity a = open(1);
        ((EditText) a.findViewById(R.id.et_title)).setText("작성 중");
        a.findViewById(R.id.b_save).performClick();
        await(() -> "결재문서 임시저장을 완료하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Xmpp.queued().isEmpty());
        android.database.Cursor c = norvefen.database.DatabaseManager.openCursor(a,
                norvefen.database.QueryData.getCount(new norvefen.data.SessionData(a).getClientID(), 4, 0));
        assertEquals(1, c.getCount());
        norvefen.database.DatabaseManager.closeCursor(c);
    }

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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Xmpp.queued().isEmpty());
    }

    /** Fills the expense form's input row (date, amount, reason, maybe a receipt from the album) and registers it. */
    private static void addStatement(WriteDocumentAcitivity a, int day, String cost, String reason, File receipt) {
        ListView list = (ListView) a.findViewById(R.id.list);
        ExpenseAdapter rows = (ExpenseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(rows.getCount() - 1, null, list);
        row.findViewById(R.id.b_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) row.findViewById(R.id.et_cost)).setText(cost);
        ((EditText) row.findViewById(R.id.edit_content)).setText(reason);
        if (receipt != null) {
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

    @Test
    public void expenseWithTwoStatementsAndAReceiptPhoto() throws Exception {
        WriteDocumentAcitivity a = open(2);
        ((EditText) a.findViewById(R.id.et_title)).setText("12월 교통비");
        pick(a, R.id.iv_one, "admin");
        File photo = new File(a.getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        addStatement(a, 1, "12000", "택시", photo);
        addStatement(a, 2, "3500", "버스", null);
        send(a, R.id.b_send);

        JSONObject doc = card("admin");
        assertEquals("expense", doc.getString("docType"));
        assertEquals(2, doc.getJSONArray("statements").length());
        assertEquals(12000, doc.getJSONArray("statements").getJSONObject(0).getLong("cost"));
        assertTrue(doc.getJSONArray("statements").getJSONObject(0).getString("imageName").endsWith("receipt.jpg"));
        assertEquals("", doc.getJSONArray("statements").getJSONObject(1).getString("imageName"));
    }
}
