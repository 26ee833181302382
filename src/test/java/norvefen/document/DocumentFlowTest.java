/*
 * Exercises a two-step approval document end to end without the UI. setUp resets the server, wipes
 * the local database, signs in as minsu and creates a document with admin as first approver and
 * jiyoung as second. Tests then switch the signed-in user on the same host, feed that user's
 * queued push into MessageProcess.documentResponse, and run DocumentDecisionAsync. Assertions
 * compare local document columns, local chat lines tied to the document and the server's copy.
 */
package norvefen.document;

import static norvefen.document.DocTestSupport.await;
import static norvefen.document.DocTestSupport.call;
import static norvefen.document.DocTestSupport.column;
import static norvefen.document.DocTestSupport.host;
import static norvefen.document.DocTestSupport.login;
import static norvefen.document.DocTestSupport.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;

import java.util.List;
import java.util.Map;

import nffice.server.Server;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.document.result.DecisionData;
import norvefen.document.result.DocumentDecisionAsync;
import norvefen.service.MessageProcess;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other side: the approver gets the card, decides in turn, and the writer gets the decision. */
@RunWith(RobolectricTestRunner.class)
public class DocumentFlowTest {

    private Activity host;
    private String docID;

    @Before
    public void setUp() throws Exception {
        Server.shared().reset();
        // host() wipes the local database once. Later logins within a test do not clear it, so
        // rows from earlier users remain.
        host = host();
        login(host, "minsu");
        docID = call(host, "/_app/document/consult/creation", "title", "교육 신청", "content", "외부 교육",
                "toID", "admin", "toID2", "jiyoung").getString("docID");
    }

    /** Hands the user's latest push of that subject to the app as ConnectionService does for document cards. */
    private void deliver(String to, String subject) throws Exception {
        // Only the newest matching push is delivered. If none was queued, get throws an
        // IndexOutOfBoundsException.
        List<Map<String, Object>> queued = pushes(to, subject);
        Message m = new Message();
        m.setSubject(subject);
        m.setBody((String) queued.get(queued.size() - 1).get("body"));
        MessageProcess.documentResponse(m, host, null, (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE),
                (PowerManager) host.getSystemService(Context.POWER_SERVICE));
    }

    /**
     * Runs the decision as the current user and blocks until the callback fires. It returns the
     * callback's event code, and the tests treat -1 as success.
     */
    private int decide(int type) {
        final int[] event = {0};
        new DocumentDecisionAsync(host, type, (e, peer) -> event[0] = e).execute(DecisionData.setMessage(host, docID, type));
        await(() -> event[0] != 0);
        return event[0];
    }

    /**
     * Counts the local chat rows linked to this document for one peer. The cursor is closed before
     * returning, so repeated calls do not leave cursors open.
     */
    private int chatLines(String peerID) {
        Cursor c = DatabaseManager.openCursor(host, QueryData.searchChatDocID(docID, peerID));
        int n = c.getCount();
        DatabaseManager.closeCursor(c);
        return n;
    }

    @Test
    public void approverGetsTheCardAndTheWriterTheDecisions() throws Exception {
        login(host, "admin");
        deliver("admin", "30");
        // After the card arrives the state is 10 and td_confirm reads 1 for admin. jiyoung reads 2
        // before admin decides and 1 after.
        assertEquals("10", column(host, docID, "state"));
        assertEquals("1", column(host, docID, "td_confirm"));
        assertEquals(1, chatLines("minsu"));

        assertEquals(-1, decide(DocumentDecisionAsync.APPROVE));
        assertEquals("20", column(host, docID, "state"));
        // Once admin approves, the server shows status 20 and names jiyoung, the second approver,
        // as currentID.
        JSONObject server = call(host, "/_app/document", "docID", docID, "updateTime", "1").getJSONObject("document");
        assertEquals("20", server.getString("status"));
        assertEquals("jiyoung", server.getString("currentID"));

        login(host, "jiyoung");
        deliver("jiyoung", "30");
        assertEquals("1", column(host, docID, "td_confirm"));
        assertEquals(-1, decide(DocumentDecisionAsync.REJECT));
        assertEquals("23", column(host, docID, "state"));

        login(host, "minsu");
        // Clearing minsu's local document table first means the row checked below can only come
        // from the delivered decision push.
        DatabaseManager.delete(host, "document", null);
        deliver("minsu", "33");
        assertEquals("23", column(host, docID, "state"));
        assertEquals(1, chatLines("jiyoung"));
    }

    @Test
    public void secondApproverCannotDecideBeforeTheFirst() throws Exception {
        login(host, "jiyoung");
        final int[] synced = {0};
        // jiyoung syncs the document herself, before admin has decided, instead of receiving a
        // push.
        new AsyncForDocumentSync(host, AsyncForDocumentSync.TYPE_ONE, r -> synced[0] = r).execute(docID, "1");
        await(() -> synced[0] != 0);
        assertEquals("2", column(host, docID, "td_confirm"));
        // Her approval must fail, returning anything but -1, and the local state stays at 10.
        assertFalse(decide(DocumentDecisionAsync.APPROVE) == -1);
        assertEquals("10", column(host, docID, "state"));
    }
}
