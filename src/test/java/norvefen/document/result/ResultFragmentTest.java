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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.norvefen.nffice.R;
import nffice.server.Server;
import norvefen.document.AsyncForDocumentSync;
import norvefen.main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the result screen: decisions, comments and removal of one's own document. */
@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {

    private Activity host;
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
        login(host, userID);
        final int[] synced = {0};
        new AsyncForDocumentSync(host, AsyncForDocumentSync.TYPE_ONE, r -> synced[0] = r).execute(docID, "1");
        await(() -> synced[0] == -1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.documentDetailView(docID, 0, "select_item");
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment result = (ResultFragment) main.getSupportFragmentManager().findFragmentByTag("9");
        assertNotNull(result);
        return result;
    }

    @Test
    public void approverCommentsAndApproves() throws Exception {
        ResultFragment result = open("admin");
        View v = result.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_confirm_group).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_edit_group).getVisibility());

        ((EditText) v.findViewById(R.id.et_comment)).setText("확인했습니다");
        v.findViewById(R.id.b_comment_send).performClick();
        ListView comments = (ListView) v.findViewById(R.id.lv_comment);
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        JSONObject stored = call(host, "/_app/document/comments", "docID", docID, "time", "-1");
        assertEquals("확인했습니다", stored.getJSONArray("comments").getJSONObject(0).getString("content"));
        assertEquals(1, pushes("minsu", "35").size());

        v.findViewById(R.id.b_approve).performClick();
        await(() -> "11".equals(column(host, docID, "state")));
        await(() -> result.getActivity().getSupportFragmentManager().findFragmentByTag("9") == null);
        JSONObject decided = new JSONObject(new JSONObject((String) pushes("minsu", "31").get(0).get("body")).getString("content"));
        assertEquals("11", decided.getString("status"));
        assertEquals("admin", decided.getString("lastID"));
    }

    @Test
    public void writerDeletesTheDocumentBeforeTheFirstDecision() throws Exception {
        ResultFragment result = open("minsu");
        View v = result.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_edit_group).getVisibility());
        v.findViewById(R.id.b_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> column(host, docID, "state") == null);
        assertEquals(30602, call(host, "/_app/document", "docID", docID, "updateTime", "1").getInt("EC"));
        assertEquals(1, pushes("admin", "370").size());
    }

    @Test
    public void writerCannotDeleteOnceDecided() throws Exception {
        login(host, "admin");
        call(host, "/_app/document/approval", "docID", docID, "status", "reject");
        open("minsu");
        assertEquals("13", column(host, docID, "state"));
        final String[] outcome = {null};
        new DocumentDeleteAsync(host, (event, peer) -> outcome[0] = peer).execute(docID);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "작성자가 아니거나 임시 저장 문서 또는 1차 승인 전이 아닌 결재 문서가 삭제된 경우입니다.".equals(
                        String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertEquals("13", column(host, docID, "state"));
        assertNull(outcome[0]);
    }
}
