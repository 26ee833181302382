/*
 * Tests the document result fragment as each role sees it. setUp creates a document from minsu to
 * admin. open signs in the given user, syncs that one document, builds a new MainActivity, shows
 * the document as a list row would and waits for the comment list's adapter. Tests then drive the
 * fragment's buttons and dialogs. They check the local document row, the server's copy fetched
 * through call, and the XMPP pushes queued for the other side. The main field is replaced on each
 * open, and later fragment lookups and started-activity checks go through it.
 */
package norvefen.document.result;

import static norvefen.document.DocTestSupport.await;
import static norvefen.document.DocTestSupport.call;
import static norvefen.document.DocTestSupport.column;
import static norvefen.document.DocTestSupport.host;
import static norvefen.document.DocTestSupport.login;
import static norvefen.document.DocTestSupport.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.norvefen.nffice.R;
import nffice.server.Server;
import norvefen.document.AsyncForDocumentSync;
import norvefen.data.SessionData;
import norvefen.main.MainActivity;
import norvefen.util.ServerConnector;
import norvefen.util.download.HttpsDownUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The result screen: decisions, comments and removal of one's own document. */
@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {

    private Activity host;
    private MainActivity main;
    /**
     * Tests that create their own document replace this before calling open.
     */
    private String docID;

    @Before
    public void setUp() throws Exception {
        Server.shared().reset();
        host = host();
        login(host, "minsu");
        docID = call(host, "/_app/document/consult/creation", "title", "출장비 품의", "content", "부산 출장", "toID", "admin")
                .getString("docID");
    }

    /** Signs in, syncs the document as the app does after a push, and opens it as a list row does. */
    private ResultFragment open(String userID) {
        // Switching users only signs in again and does not clear the database, so data from
        // earlier users in the same test remains.
        login(host, userID);
        final int[] synced = {0};
        // TYPE_ONE with "1" syncs just this document. The wait requires -1, so a failed sync ends
        // in the helper's 60-second timeout failure.
        new AsyncForDocumentSync(host, AsyncForDocumentSync.TYPE_ONE, r -> synced[0] = r).execute(docID, "1");
        await(() -> synced[0] == -1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the document as a list row does, and the fragment appears under tag 9 once the
        // main looper idles.
        main.documentDetailView(docID, 0, "select_item");
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment result = (ResultFragment) main.getSupportFragmentManager().findFragmentByTag("9");
        assertNotNull(result);
        // the comment bar is wired once the first page of comments has come
        ListView comments = (ListView) result.getView().findViewById(R.id.lv_comment);
        await(() -> comments.getAdapter() != null);
        return result;
    }

    @Test
    public void approverCommentsAndApproves() throws Exception {
        ResultFragment result = open("admin");
        View v = result.getView();
        // As approver, admin sees the approval controls and not the writer's edit controls.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_confirm_group).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_edit_group).getVisibility());

        ((EditText) v.findViewById(R.id.et_comment)).setText("확인했습니다");
        v.findViewById(R.id.b_comment_send).performClick();
        ListView comments = (ListView) v.findViewById(R.id.lv_comment);
        // Once the list shows the comment, the server holds it as the first comment and minsu has
        // exactly one push with subject 35.
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        JSONObject stored = call(host, "/_app/document/comments", "docID", docID, "time", "-1");
        assertEquals("확인했습니다", stored.getJSONArray("comments").getJSONObject(0).getString("content"));
        assertEquals(1, pushes("minsu", "35").size());
        TextView count = (TextView) v.findViewById(R.id.tv_comment);
        int mine = host.getResources().getColor(R.color.comment_p);
        // Polls until the counter reads +1 and is drawn in the comment_p color.
        await(() -> "+1".equals(count.getText().toString()) && count.getCurrentTextColor() == mine);

        v.findViewById(R.id.b_approve).performClick();
        // Approving sets the local state to 11 and closes the fragment.
        await(() -> "11".equals(column(host, docID, "state")));
        await(() -> main.getSupportFragmentManager().findFragmentByTag("9") == null);
        // The push body is JSON whose content field holds another JSON string, so it is parsed
        // twice to reach status and lastID.
        JSONObject decided = new JSONObject(new JSONObject((String) pushes("minsu", "31").get(0).get("body")).getString("content"));
        assertEquals("11", decided.getString("status"));
        assertEquals("admin", decided.getString("lastID"));
    }

    @Test
    public void writerDeletesTheDocumentBeforeTheFirstDecision() throws Exception {
        ResultFragment result = open("minsu");
        View v = result.getView();
        // While nobody has decided, the writer sees the edit controls.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_edit_group).getVisibility());
        v.findViewById(R.id.b_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // column returns null once the local row is gone.
        await(() -> column(host, docID, "state") == null);
        // The server now answers the document query with 30602 in EC instead of a document.
        assertEquals(30602, call(host, "/_app/document", "docID", docID, "updateTime", "1").getInt("EC"));
        // admin, the approver, gets exactly one push with subject 370.
        assertEquals(1, pushes("admin", "370").size());
    }

    @Test
    public void writerCannotDeleteOnceDecided() throws Exception {
        login(host, "admin");
        // admin rejects directly on the server, so minsu's sync inside open brings the local state
        // to 13.
        call(host, "/_app/document/approval", "docID", docID, "status", "reject");
        open("minsu");
        assertEquals("13", column(host, docID, "state"));
        final String[] outcome = {null};
        // Runs the delete task directly rather than through the button. Its callback stores the
        // peer, so outcome staying null shows the callback never ran.
        new DocumentDeleteAsync(host, (event, peer) -> outcome[0] = peer).execute(docID);
        shadowOf(Looper.getMainLooper()).idle();
        // The task reports this refusal through an AlertDialog, so the test polls for one whose
        // message is exactly the server's text.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "작성자가 아니거나 임시 저장 문서 또는 1차 승인 전이 아닌 결재 문서가 삭제된 경우입니다.".equals(
                        String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertEquals("13", column(host, docID, "state"));
        assertNull(outcome[0]);
    }

    @Test
    public void writerEditsAndResubmitsBeforeTheFirstDecision() throws Exception {
        ResultFragment result = open("minsu");
        result.getView().findViewById(R.id.b_edit).performClick();
        // The edit Intent is read only after the main looper has advanced 400 ms, and it must
        // carry mode 1.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        android.content.Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("mode", 0));
        norvefen.document.write.WriteDocumentAcitivity write =
                Robolectric.buildActivity(norvefen.document.write.WriteDocumentAcitivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText title = (EditText) write.findViewById(R.id.et_title);
        assertEquals("출장비 품의", title.getText().toString());
        title.setText("출장비 품의 (수정)");
        write.findViewById(R.id.b_send).performClick();
        // Sending the edit queues a push with subject 34 to admin. Its doubly encoded body carries
        // the new title and status 10.
        await(() -> !pushes("admin", "34").isEmpty());
        JSONObject doc = new JSONObject(new JSONObject((String) pushes("admin", "34").get(0).get("body")).getString("content"));
        assertEquals("출장비 품의 (수정)", doc.getString("title"));
        assertEquals("10", doc.getString("status"));
    }

    @Test
    public void agreementMemberAgrees() throws Exception {
        // Signs back in as minsu to create a second document with jiyoung as agreement member, and
        // docID now points to it.
        login(host, "minsu");
        docID = call(host, "/_app/document/consult/creation", "title", "예산 합의", "content", "본문", "toID", "admin",
                "agreementIDs", "jiyoung").getString("docID");
        ResultFragment result = open("jiyoung");
        // Before agreeing, td_agree is 10 and jiyoung sees the agreement controls instead of the
        // approval ones.
        assertEquals("10", column(host, docID, "td_agree"));
        assertEquals(View.VISIBLE, result.getView().findViewById(R.id.ll_agree_group).getVisibility());
        assertEquals(View.GONE, result.getView().findViewById(R.id.ll_confirm_group).getVisibility());
        result.getView().findViewById(R.id.b_agree).performClick();
        await(() -> "11".equals(column(host, docID, "td_agree")));
        // Agreeing sets td_agree to 11 locally and isAgreement to 11 on the server.
        assertEquals(11, call(host, "/_app/document", "docID", docID, "updateTime", "1").getJSONObject("document").getInt("isAgreement"));
        // This push body is parsed only once because state sits at its top level, unlike the
        // content-wrapped bodies of subjects 31 and 34.
        assertEquals("1", new JSONObject((String) pushes("minsu", "380").get(0).get("body")).getString("state"));
    }

    @Test
    public void deletingADocumentGoneFromTheServerDropsItLocally() throws Exception {
        ResultFragment result = open("minsu");
        // Removes the document on the server behind the open fragment, so the fragment's delete
        // targets a document the server no longer has.
        call(host, "/_app/document/removal", "docID", docID);
        result.getView().findViewById(R.id.b_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app answers with a toast, drops the local row and closes the fragment.
        await(() -> "유효하지 않는 결재문서입니다. 다시한번 확인 하시기 바랍니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(column(host, docID, "state"));
        await(() -> main.getSupportFragmentManager().findFragmentByTag("9") == null);
    }

    @Test
    public void approverDownloadsTheAttachment() throws Exception {
        // A small UTF-8 file in the cache directory serves as the attachment.
        File quote = new File(host.getCacheDir(), "quote.txt");
        try (FileOutputStream out = new FileOutputStream(quote)) {
            out.write("견적서".getBytes("UTF-8"));
        }
        SessionData session = new SessionData(host);
        // The document is sent as a hand-built multipart request because call only sends string
        // pairs. The session here is still minsu's from setUp.
        List<Object> values = new ArrayList<Object>();
        ServerConnector.addParameter(values, "cID", session.getCompanyID());
        ServerConnector.addParameter(values, "token", session.getToken());
        ServerConnector.addParameter(values, "title", "견적 첨부");
        ServerConnector.addParameter(values, "content", "첨부 확인");
        ServerConnector.addParameter(values, "toID", "admin");
        ServerConnector.addFile(values, "attachFiles[0]", quote);
        docID = new JSONObject(ServerConnector.sendMultipart(session.getCompanyURL() + "/_app/document/consult/creation", values))
                .getString("docID");
        ResultFragment result = open("admin");
        // Storage is marked mounted before the attachment is tapped. The list dialog's first item
        // is chosen and its positive button confirms the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        result.getView().findViewById(R.id.ll_file_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is saved under HttpsDownUtil's root and directory with its original name. The
        // test polls until its length matches the source file, then compares the text.
        File saved = new File(HttpsDownUtil.rootDir + HttpsDownUtil.dirName + "/quote.txt");
        await(() -> saved.length() == quote.length());
        assertEquals("견적서", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void commenterEditsThenRemovesTheirComment() throws Exception {
        ResultFragment result = open("admin");
        View v = result.getView();
        ((EditText) v.findViewById(R.id.et_comment)).setText("초안");
        v.findViewById(R.id.b_comment_send).performClick();
        ListView comments = (ListView) v.findViewById(R.id.lv_comment);
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

        // The long-click menu's first entry opens an edit dialog whose view is an EditText.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(edit).getView()).setText("수정본");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the adapter item and the server's first comment must carry the new text.
        await(() -> "수정본".equals(((DocumentCommentData) comments.getAdapter().getItem(0)).getContent()));
        assertEquals("수정본", call(host, "/_app/document/comments", "docID", docID, "time", "-1")
                .getJSONArray("comments").getJSONObject(0).getString("content"));

        // The second menu entry asks for confirmation. After it, neither the list nor the server
        // holds a comment, and minsu gets exactly one push with subject 36.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> comments.getAdapter().getCount() == 0);
        assertEquals(0, call(host, "/_app/document/comments", "docID", docID, "time", "-1").getJSONArray("comments").length());
        assertEquals(1, pushes("minsu", "36").size());
    }
}
