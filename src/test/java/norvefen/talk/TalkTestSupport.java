package norvefen.talk;

import static norvefen.chat.ChatTestSupport.CID;
import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import nffice.server.Server;
import norvefen.main.MainActivity;
import norvefen.util.ServerConnector;

import net.norvefen.nffice.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support of the talk and notice tests: another user's phone talking to the stand-in server,
 * the main screen opened on the talk tab, and the rows the feed shows.
 */
public final class TalkTestSupport {

	private TalkTestSupport() {
	}

	/** A request as userID's own phone sends it (the user gets a session token of its own). */
	public static JSONObject call(String userID, String path, String... keyValues) throws Exception {
		Server.shared().store().user(CID, userID).token = "token-" + userID;
		List<Object> params = new ArrayList<Object>();
		ServerConnector.addParameter(params, "cID", CID);
		ServerConnector.addParameter(params, "token", "token-" + userID);
		for (int k = 0; k < keyValues.length; k += 2)
			ServerConnector.addParameter(params, keyValues[k], keyValues[k + 1]);
		return new JSONObject(ServerConnector.sendMultipart("https://www.workplace.example" + path, params));
	}

	/** The main screen on the talk tab, once its first page is shown. */
	public static MainActivity openFeed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		settle(300);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		settle(300);
		await("feed", () -> TalkFragment.mTalkFragment != null && TalkFragment.mTalkFragment.getActivity() == main
				&& list() != null && list().getAdapter() != null);
		return main;
	}

	public static ListView list() {
		return TalkFragment.mTalkFragment.getView() == null ? null
				: (ListView) TalkFragment.mTalkFragment.getView().findViewById(R.id.pull_refresh_list);
	}

	/** The talks the feed shows, top first. */
	public static List<TalkData> rows() {
		List<TalkData> out = new ArrayList<TalkData>();
		ListView l = list();
		for (int k = 0; l != null && l.getAdapter() != null && k < l.getAdapter().getCount(); k++)
			if (l.getAdapter().getItem(k) instanceof TalkData)
				out.add((TalkData) l.getAdapter().getItem(k));
		return out;
	}

	/** Picks a row of the list dialog the app showed last (DialogUtil.listDailog). */
	public static void pick(int row) {
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.list)).performItemClick(new View(d.getContext()), row, row);
		settle(100);
	}

	/** A small file in the app's files folder. */
	public static File file(String name, byte[] data) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}
}
