/*
 * Checks the document list fragment after a sync as admin. setUp, signed in as minsu, creates
 * three server documents: one for admin to approve, one for jiyoung only, and one for jiyoung with
 * admin as a reference. jiyoung then accepts the referenced one, and setUp signs in as admin.
 * openAndSync opens MainActivity as a notification would, confirms the sync dialog and waits until
 * the all counter reaches 2, the two documents involving admin. Tests then read tab counters and
 * rows, open a row into the result fragment, and approve straight from a row.
 */
package norvefen.document;

import static norvefen.document.DocTestSupport.await;
import static norvefen.document.DocTestSupport.call;
import static norvefen.document.DocTestSupport.host;
import static norvefen.document.DocTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.norvefen.nffice.R;
import nffice.server.Server;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.result.ResultFragment;
import norvefen.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The document list with its tabs and counters, the sync with the server, rows opening the result. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListTest {

    private Activity host;
    private String toDo, referred;

    @Before
    public void setUp() throws Exception {
        Server.shared().reset();
        host = host();
        login(host, "minsu");
        toDo = call(host, "/_app/document/consult/creation", "title", "결재 요청", "content", "본문", "toID", "admin").getString("docID");
        // This document is addressed only to jiyoung, which is why admin's all counter stops at 2
        // rather than 3.
        call(host, "/_app/document/consult/creation", "title", "다른 결재", "content", "본문", "toID", "jiyoung").getString("docID");
        referred = call(host, "/_app/document/consult/creation", "title", "참조 문서", "content", "본문", "toID", "jiyoung",
                "referenceIDs", "admin").getString("docID");
        login(host, "jiyoung");
        // jiyoung accepts the referenced document on the server before admin syncs.
        call(host, "/_app/document/approval", "docID", referred, "status", "accept");
        login(host, "admin");
    }

    /** The list as a notification opens it (MainActivity's "doc" extra), synced from the menu. */
    private DocumentListFramgment openAndSync() {
        // The "doc" extra makes MainActivity show the list fragment, which is found under tag 6
        // after one second of main-looper time.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("doc", "doc")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DocumentListFramgment list = (DocumentListFramgment) main.getSupportFragmentManager().findFragmentByTag("6");
        assertNotNull(list);
        // The sync button first asks for confirmation, and only the positive button starts the
        // sync.
        list.getView().findViewById(R.id.ib_sync).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView all = (TextView) list.getView().findViewById(R.id.tv_all);
        await(() -> "2".equals(all.getText().toString()));
        return list;
    }

    /**
     * Reads one of the list's counter TextViews by view ID as a string, so tests compare against
     * "0", "1" or "2".
     */
    private static String count(DocumentListFramgment list, int id) {
        return ((TextView) list.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void syncFillsTheTabsAndARowOpensTheDocument() {
        DocumentListFramgment list = openAndSync();
        assertEquals("1", count(list, R.id.tv_todo));
        assertEquals("1", count(list, R.id.tv_refer));
        assertEquals("0", count(list, R.id.tv_temp));

        list.getView().findViewById(R.id.c).performClick();
        ListView rows = (ListView) list.getView().findViewById(R.id.lv_doc);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("[품의서] 결재 요청", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Tapping the row shows the result fragment under tag 9, with the approval controls
        // visible for admin.
        row.findViewById(R.id.ll_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment result = (ResultFragment) list.getActivity().getSupportFragmentManager().findFragmentByTag("9");
        assertNotNull(result);
        assertEquals(View.VISIBLE, result.getView().findViewById(R.id.ll_confirm_group).getVisibility());
    }

    @Test
    public void referencedDocumentShowsAsReferenceInTheAllTab() {
        DocumentListFramgment list = openAndSync();
        // Tab a lists every document. The loop keeps the state text of the row whose title ends
        // with the referenced document's title.
        list.getView().findViewById(R.id.a).performClick();
        ListView rows = (ListView) list.getView().findViewById(R.id.lv_doc);
        String state = null;
        for (int k = 0; k < rows.getAdapter().getCount(); k++) {
            View row = rows.getAdapter().getView(k, null, rows);
            if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().endsWith("참조 문서")) {
                state = ((TextView) row.findViewById(R.id.tv_state)).getText().toString();
            }
        }
        assertEquals("이민수님이 참조하였습니다.", state);
        // the chat menu's list of documents shared with the writer holds it too
        Cursor c = DatabaseManager.openCursor(host, QueryData.selectMenuDocumentList("admin", "minsu"));
        assertEquals(2, c.getCount());
        DatabaseManager.closeCursor(c);
    }

    @Test
    public void rowQuickApprovalEmptiesTheToDoTab() throws Exception {
        DocumentListFramgment list = openAndSync();
        list.getView().findViewById(R.id.c).performClick();
        ListView rows = (ListView) list.getView().findViewById(R.id.lv_doc);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row's confirm button opens an inline confirm panel, and its OK button approves
        // without opening the document.
        row.findViewById(R.id.ib_confirm).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_confirm_do_view).getVisibility());
        row.findViewById(R.id.b_ok).performClick();
        await(() -> "0".equals(count(list, R.id.tv_todo)));
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("11", call(host, "/_app/document", "docID", toDo, "updateTime", "1").getJSONObject("document").getString("status"));
    }
}
