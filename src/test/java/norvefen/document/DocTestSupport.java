package norvefen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.norvefen.nffice.R;
import nffice.server.Server;
import nffice.server.Xmpp;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.fellow.FellowData;
import norvefen.fellow.group.GroupAsync;
import norvefen.fellow.member.MemberAsync;
import norvefen.fellow.select.SelectActivity;
import norvefen.join.LoginAsync;
import norvefen.util.ServerConnector;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test support for the documents area: sign-in as a seeded user, waiting on tasks, the approver picker. */
public final class DocTestSupport {

    public static final String CID = "workplace";

    private DocTestSupport() {
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as the app's install step does: login, then departments and users into the local database. */
    public static void login(Activity a, String userID) {
        final int[] result = {0, 0, 0};
        new LoginAsync(a, e -> result[0] = e).execute(CID, userID, userID + "1234");
        await(() -> result[0] != 0);
        assertEquals(-1, result[0]);
        new GroupAsync(a, 1, e -> result[1] = e, false).execute("");
        await(() -> result[1] != 0);
        new MemberAsync(a, 1, e -> result[2] = e, false).execute("");
        await(() -> result[2] != 0);
        assertEquals(-1, result[2]);
        SessionData s = new SessionData(a);
        s.setJoin(true);
        s.setLogin(true);
    }

    /** A plain screen to sign in from, on a fresh local database (the manager keeps its handle in static fields across tests). */
    public static Activity host() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseManager.DeleteDataBase(a);
        return a;
    }

    /** A call to the stand-in server as the signed-in user (for what another user does meanwhile). */
    public static JSONObject call(Context c, String path, String... keyValues) throws Exception {
        SessionData s = new SessionData(c);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("cID", s.getCompanyID());
        values.put("token", s.getToken());
        for (int k = 0; k + 1 < keyValues.length; k += 2) {
            values.put(keyValues[k], keyValues[k + 1]);
        }
        return new JSONObject(ServerConnector.httpsRequest(s.getCompanyURL() + path, values));
    }

    /** The XMPP pushes queued for a user with that subject. */
    public static List<Map<String, Object>> pushes(String to, String subject) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : Xmpp.queued()) {
            if (to.equals(m.get("to")) && subject.equals(m.get("subject"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** One column of the local document row, or null when the row is missing. */
    public static String column(Context c, String docID, String name) {
        Cursor cursor = DatabaseManager.openCursor(c, QueryData.searchDocument(docID));
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(name)) : null;
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
    }

    /** Taps the view that opens SelectActivity, picks the users there and hands the result back. */
    public static void pick(Activity writer, int viewID, String... userIDs) {
        writer.findViewById(viewID).performClick();
        ShadowActivity.IntentForResult started = shadowOf(writer).getNextStartedActivityForResult();
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class, started.intent).setup();
        SelectActivity select = controller.get();
        ExpandableListView list = (ExpandableListView) select.findViewById(R.id.elv_fellow);
        for (String id : userIDs) {
            boolean found = false;
            for (int g = 0; g < list.getExpandableListAdapter().getGroupCount() && !found; g++) {
                for (int ch = 0; ch < list.getExpandableListAdapter().getChildrenCount(g) && !found; ch++) {
                    FellowData.MemberData m = (FellowData.MemberData) list.getExpandableListAdapter().getChild(g, ch);
                    if (m.getId().equals(id)) {
                        long packed = ExpandableListView.getPackedPositionForChild(g, ch);
                        list.performItemClick(null, list.getFlatListPosition(packed), 0);
                        found = true;
                    }
                }
            }
            assertEquals("member " + id + " offered", true, found);
        }
        select.onOptionsItemSelected(new ActionMenuItem(select, 0, 63, 0, 0, "완료"));
        shadowOf(writer).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
