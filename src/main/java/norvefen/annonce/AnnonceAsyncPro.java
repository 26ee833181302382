/*
 * Runs one server request for the notice list off the UI thread and hands the outcome back through
 * a callback. The first execute parameter picks the request: initial load, refresh from the top,
 * load older rows at the bottom, or reload one notice by its index. The second parameter is that
 * index for the two reload cases and a delay in milliseconds for the top refresh. doInBackground
 * reduces each outcome to a string tag, and onPostExecute switches on that tag to call the
 * matching callback, show a network alert, or report the server error code. The bottom and reload
 * cases change the constructor's list in place, so the caller sees the changes in the list it
 * already holds.
 */
package norvefen.annonce;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import norvefen.error.ProcessError;
import norvefen.main.MenuFragment;
import norvefen.main.PageChange;
import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnonceAsyncPro extends AsyncTask<Integer, String, String> {

	private PageChange mPcallback;
	/**
	 * Held per task, so each task uses the context it was created with.
	 */
	private Context mContext;
	/**
	 * Created only when mIsDialog is true, which is why onCancelled and onPostExecute check that
	 * flag before dismissing it.
	 */
	private Dialog mDialog;
	private boolean mIsDialog;
	/**
	 * Starts as the caller's list. The start and top cases replace this reference with a newly
	 * parsed list, while the bottom and reload cases change the caller's list itself.
	 */
	private ArrayList<AnnonceData> TempData;
	private ArrayList<AnnonceData> mBottomData;
	private AnnonceCallback mAnnonceCallback;
	/**
	 * Set only when the server's result is not "S", and read only for the "fail" tag.
	 */
	private int mErrorCode;
	private AnnonceDeatilCallback mAnnonceDetailCallback;
	/**
	 * Written only by the start and top cases, and read only under their two tags, so it is set
	 * whenever it is read.
	 */
	String newTalk;

	/**
	 * Sets only mAnnonceCallback and leaves the detail callback null. The start, top and bottom
	 * tags are the ones that call mAnnonceCallback.
	 */
	public AnnonceAsyncPro(Context context, boolean IsType,
			ArrayList<AnnonceData> items, AnnonceCallback aCallback) {
		mContext = context;
		mIsDialog = IsType;
		mAnnonceCallback = aCallback;
		TempData = items;
	}

	/**
	 * Sets only mAnnonceDetailCallback. The two reload tags are the ones that call it.
	 */
	public AnnonceAsyncPro(Context context, boolean IsType,
			ArrayList<AnnonceData> items, AnnonceDeatilCallback adCallback) {
		mContext = context;
		mIsDialog = IsType;
		mAnnonceDetailCallback = adCallback;
		TempData = items;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mIsDialog) {
			mDialog = DialogUtil.spinDialog(mContext);
			mDialog.show();
			// Cancelling the spinner cancels the task with interruption. onCancelled then runs
			// instead of onPostExecute and dismisses the dialog.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
	}

	@Override
	protected void onCancelled() {
		if (mIsDialog) {
			mDialog.dismiss();
		}
	}

	@Override
	protected String doInBackground(Integer... params) {
		// Stays empty when an exception is caught below, so onPostExecute matches no tag and only
		// dismisses the dialog.
		String peerID = "";

		if (!HardwareUtil.networkState(mContext)) {
			peerID = "netErr";
		} else {
			switch (params[0]) {
			case AnnonceData.INSATALL:
				try {
					JSONObject jsonResult = AnnonceUtil.Connector_JSON(
							mContext, "-1", "1", "", "", AnnonceData.INSATALL);

					String result = jsonResult.getString("result");
					newTalk = jsonResult.optString("newTalk", "false");
					if (result.equals("S")) {
						// The caller's list is left untouched here; the fragment receives the new
						// list through setInstall.
						TempData = new ArrayList<AnnonceData>();
						TempData = AnnonceUtil.setAnnonceDatas(jsonResult);
						peerID = "succece_start";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case AnnonceData.TOP:
				// Reads the last item, so the list must not be empty; the fragment starts a top
				// refresh only when its list has items. Example: a last regTime of "1500" is sent
				// as "1499".
				String top_regtime = TempData.get(TempData.size() - 1)
						.getRegTime();
				Long ans = Long.valueOf(top_regtime) - 1;
				String change_ans = String.valueOf(ans);
				try {
					JSONObject jsonResult = AnnonceUtil.Connector_JSON(
							mContext, "1", change_ans, "", "", AnnonceData.TOP);

					String result = jsonResult.getString("result");
					newTalk = jsonResult.optString("newTalk", "false");
					if (result.equals("S")) {
						ArrayList<AnnonceData> temp2 = new ArrayList<AnnonceData>();
						temp2 = AnnonceUtil.setAnnonceDatas(jsonResult);
						// Only the reference changes here; the caller's list is updated later when
						// TopFinish copies this list into it.
						TempData = temp2;
						try {
							// Delays the result by params[1] ms (the fragment passes 2000). An
							// interrupt just ends the wait early.
							Thread.sleep(params[1]);
						} catch (InterruptedException e) {
						}
						peerID = "succece_top";

					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case AnnonceData.BOTTOM:
				// The last item's regTime is the cursor; new rows from the server are appended
				// after it. An empty list has nothing older to load.
				if (TempData.isEmpty()) {
					peerID = "succece_bottom";
					break;
				}
				String last_regtime = TempData.get(TempData.size() - 1)
						.getRegTime();

				try {
					JSONObject jsonResult = AnnonceUtil.Connector_JSON(
							mContext, "-1", last_regtime, "", "", AnnonceData.BOTTOM);
					String result = jsonResult.getString("result");

					if (result.equals("S")) {
						JSONArray Array = jsonResult.getJSONArray("notices");
						int len = Array.length();
						// An empty "notices" array leaves mBottomData null, so nothing is
						// appended, but the bottom tag is still reported.
						if (len == 0) {
						} else {
							ArrayList<AnnonceData> temp2 = new ArrayList<AnnonceData>();
							temp2 = AnnonceUtil.setAnnonceDatas(jsonResult);
							// Kept until onPostExecute appends it, on the UI thread, to the list
							// passed in, which the fragment's adapter also holds.
							mBottomData = temp2;
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
						}
						peerID = "succece_bottom";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
		    // update notice
			case AnnonceData.UPDATE_NOTICE:
				// params[1] is a position in the list. That notice's ID and regTime form the
				// request, and the returned "notice" replaces the item at the same position.
				String notice_ID = TempData.get(params[1]).getNoticeID();
				String notice_regTime = TempData.get(params[1]).getRegTime();
				try {
					JSONObject jsonResult = AnnonceUtil.Connector_JSON(
							mContext, notice_ID, notice_regTime, "", "",
							AnnonceData.UPDATE_NOTICE);

					String result = jsonResult.getString("result");

					if (result.equals("S")) {
						JSONObject Result_talk = jsonResult
								.getJSONObject("notice");
						AnnonceData temp = new AnnonceData();
						temp = AnnonceUtil.setAnnonceData(Result_talk);
						TempData.set(params[1], temp);
						peerID = "succece_update_notice";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// update comment
			case 1010:
				// Sends exactly the same request as the reload-notice case. Only the result tag
				// differs, which routes the result to UpdateCommentFinish.
				String Comment_notice_ID = TempData.get(params[1])
						.getNoticeID();
				String Comment_notice_regTime = TempData.get(params[1])
						.getRegTime();

				try {
					JSONObject jsonResult = AnnonceUtil.Connector_JSON(
							mContext, Comment_notice_ID,
							Comment_notice_regTime, "", "", AnnonceData.UPDATE_NOTICE);

					String result = jsonResult.getString("result");

					if (result.equals("S")) {
						JSONObject Result_talk = jsonResult
								.getJSONObject("notice");
						AnnonceData temp = new AnnonceData();
						temp = AnnonceUtil.setAnnonceData(Result_talk);
						TempData.set(params[1], temp);
						peerID = "succece_update_comment";

					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}
		return peerID;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Runs on the UI thread, so the list appends and callbacks below touch the adapter's data
		// on that thread.
		if (result.equals("succece_start")) {

			// A "true" flag from the server marks new talk items on the shared MenuFragment
			// instance.
			if (newTalk.equals("true")) {
				MenuFragment mf = MenuFragment.mMenuFragment;
				mf.setChecking_TalkBox_New(true);
			}

			mAnnonceCallback.setInstall(TempData);

		} else if (result.equals("succece_top")) {

			if (newTalk.equals("true")) {
				MenuFragment mf = MenuFragment.mMenuFragment;
				mf.setChecking_TalkBox_New(true);
			}
			mAnnonceCallback.TopFinish(TempData);

		} else if (result.equals("succece_bottom")) {
			if (mBottomData != null) {
				// Appends to the caller's list, then passes that same list back.
				TempData.addAll(mBottomData);
			}
			mAnnonceCallback.getAnnonceData(TempData);

		} else if (result.equals("succece_update_notice")) {
			mAnnonceDetailCallback.UpdateAnnonceFinish(TempData);

		} else if (result.equals("succece_update_comment")) {
			mAnnonceDetailCallback.UpdateCommentFinish(TempData);

		} else if (result.equals("netErr")) {
			DialogUtil.AlertDailog(mContext,
					"네트워크 상태를 확인해주세요.", "확인",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
		} else if (result.equals("fail")) {
			// Hands the server's EC code to ProcessError.
			new ProcessError(mContext, mErrorCode, "");
		}

		// Reached for every tag, including the empty one left by a caught exception.
		if (mIsDialog && mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
