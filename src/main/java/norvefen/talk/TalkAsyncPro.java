/*
 * Runs one network request for the talk feed off the UI thread, chosen by a mode code in the first
 * execute argument, and reports the outcome on the UI thread. doInBackground calls
 * TalkUtil.Connector_JSON, turns the response into talk data held in fields, and returns a status
 * string. onPostExecute maps that string to a TalkCallback or TalkDetailCallback method, an
 * activity launch, a network alert or ProcessError. The list passed in is the shared state: like
 * and delete modes change it in place, bottom loads append to it, and install and top loads
 * replace it with a fresh list. An optional spinner dialog spans the whole run.
 */
package norvefen.talk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import norvefen.common.ReferFellow;
import norvefen.error.ProcessError;
import norvefen.fellow.FellowData;
import norvefen.main.MenuFragment;
import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Integer parameters are the mode code followed, for some modes, by a list position or a delay
 * in milliseconds; the String result is the status that onPostExecute switches on.
 */
public class TalkAsyncPro extends AsyncTask<Integer, String, String> {
	/**
	 * Working list of talks. It starts as the caller's list and is what the list callbacks
	 * receive; positions given in arg0[1] index into it.
	 */
	private ArrayList<TalkData> TempData;
	/**
	 * Stays null unless a bottom load returned at least one talk.
	 */
	private ArrayList<TalkData> mBottomData;
	/**
	 * Holds the comment, commented, comments and likedUserID values of one talk, filled by
	 * UPDATE_TALK and mode 1010, with empty strings for absent keys.
	 */
	private HashMap<String, String> mUpdateTalkList;
	/**
	 * Visibility groups and users for the scope editor, built only in MODY_SCOPE.
	 */
	private ArrayList<FellowData> ID_List_mGroupIdList;
	private ArrayList<FellowData.MemberData> ID_List_mUserList;
	private Context mContext;
	private TalkCallback mTalkCallback;
	private TalkDetailCallback mTalkDetailCallback;
	/**
	 * Server error code from the EC key, read only when result is not S and handed to
	 * ProcessError.
	 */
	private int mErrorCode;
	/**
	 * When false no spinner is created and mDialog stays null.
	 */
	private boolean mIsDialog;
	private Dialog mDialog;
	/**
	 * Copy of the response's newNotice flag, set by install, top and bottom loads with "false" as
	 * default; "true" tells the menu fragment a new notice exists.
	 */
	String newNotice;

	/**
	 * Used by the feed list; mTalkDetailCallback stays null, so results go to TalkCallback.
	 */
	public TalkAsyncPro(Context context, boolean isDialog,
			ArrayList<TalkData> items, TalkCallback talkCallback) {
		this.mContext = context;
		this.mIsDialog = isDialog;
		this.mTalkCallback = talkCallback;
		this.TempData = items;
	}

	/**
	 * Used by the talk detail screen; mTalkCallback stays null, which the like and delete branches
	 * of onPostExecute check for.
	 */
	public TalkAsyncPro(Context context, boolean isDialog,
			ArrayList<TalkData> items, TalkDetailCallback talkCallback) {
		this.mContext = context;
		this.mIsDialog = isDialog;
		this.mTalkDetailCallback = talkCallback;
		this.TempData = items;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created here on the UI thread and dismissed at the end of onPostExecute
		// whatever the status.
		if (mIsDialog) {
			mDialog = DialogUtil.spinDialog(mContext);
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(Integer... arg0) {
		// Status for onPostExecute; it stays empty when an exception is caught or the mode is
		// unknown, and then onPostExecute only dismisses the dialog.
		String peerID = "";
		JSONObject jsonResult;
		// Comparing the negation with true means the netErr path is taken when
		// HardwareUtil.networkState returns false.
		if (!HardwareUtil.networkState(mContext) == true) {
			peerID = "netErr";
		} else {
			// arg0[0] selects the mode; TOP reads a sleep time from arg0[1], and the modes that
			// act on one talk read its position there.
			switch (arg0[0]) {
			case TalkData.INSATALL:
				try {
					// Arguments "-1" and "1" request the first page; the parsed list replaces
					// TempData, so the caller's list is left untouched.
					jsonResult = TalkUtil.Connector_JSON(mContext, "-1", "1",
							"", "", TalkData.INSATALL);
					String result = jsonResult.getString("result");

					newNotice = jsonResult.optString("newNotice", "false");

					if (result.equals("S")) {
						TempData = new ArrayList<TalkData>();
						TempData = TalkUtil.setTalkBoxData(jsonResult);
						peerID = "succece_start";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TalkData.TOP:
				try {
					// With no talks there is no cursor, so this falls back to the install request
					// and its own status.
					if (TempData.size() != 0) {
						// The cursor is one less than the last talk's regTime: a regTime of 1500
						// sends 1499; a non-numeric value throws, is caught, and leaves the status
						// empty.
						String top_regtime = TempData
								.get(TempData.size() - 1).getRegTime(); // 맨위의
																		// 게시물의
																		// regTime조회
						Long ans = Long.valueOf(top_regtime) - 1;
						String change_ans = String.valueOf(ans);
						jsonResult = TalkUtil.Connector_JSON(mContext, "1",
								change_ans, "", "", TalkData.TOP);
						newNotice = jsonResult.optString("newNotice", "false");
						String result = jsonResult.getString("result");
						if (result.equals("S")) {
							ArrayList<TalkData> temp = new ArrayList<TalkData>();
							temp = TalkUtil.setTalkBoxData(jsonResult);
							TempData = temp;
							try {
								// arg0[1] is a delay in milliseconds held before returning, so TOP
								// needs two execute arguments.
								Thread.sleep(arg0[1]);
							} catch (InterruptedException ex) {
							}
							peerID = "succece_top";
						} else {
							peerID = "fail";
							mErrorCode = jsonResult.getInt("EC");
						}
					} else {
						jsonResult = TalkUtil.Connector_JSON(mContext, "-1",
								"1", "", "", TalkData.INSATALL);
						String result = jsonResult.getString("result");
						if (result.equals("S")) {
							TempData = new ArrayList<TalkData>();
							TempData = TalkUtil.setTalkBoxData(jsonResult);
							peerID = "succece_top_install";
						} else {
							peerID = "fail";
							mErrorCode = jsonResult.getInt("EC");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TalkData.BOTTOM:
				int len = 0;
				// An empty list has no cursor: nothing older to load.
				if (TempData.isEmpty()) {
					newNotice = "false";
					peerID = "succece_bottom";
					break;
				}
				// The last talk's regTime is sent unchanged as the cursor for the next older page.
				String last_regtime = TempData.get(TempData.size() - 1)
						.getRegTime();
				try {
					jsonResult = TalkUtil.Connector_JSON(mContext, "-1",
							last_regtime, "", "", TalkData.BOTTOM); // 아랫글 불러오는
																	// 부분
					newNotice = jsonResult.optString("newNotice", "false");
					String result = jsonResult.getString("result");
					if (result.equals("S")) {
						JSONArray Array = jsonResult.getJSONArray("talks");
						len = Array.length();
						if (len != 0) {
							ArrayList<TalkData> temp = new ArrayList<TalkData>();
							temp = TalkUtil.setTalkBoxData(jsonResult);
							// Older talks are kept until onPostExecute appends them, on the UI
							// thread, after the current end, keeping the existing order; nothing
							// is appended for an empty page.
							mBottomData = temp;
							try {
								Thread.sleep(2000);
							} catch (InterruptedException ex) {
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
			case TalkData.UPDATE_TALK:
				// arg0[1] must be a valid index into TempData; this lookup, like those in the
				// like, delete, scope and 1010 modes, sits before the try block.
				String Talk_regTime = TempData.get(arg0[1]).getRegTime();
				String Talk_ID = TempData.get(arg0[1]).getTalkID();
				try {
					jsonResult = TalkUtil.Connector_JSON(mContext, Talk_ID,
							Talk_regTime, "", "", TalkData.UPDATE_TALK);
					String result = jsonResult.getString("result");
					if (result.equals("S")) {
						JSONObject Result_talk = jsonResult.getJSONObject("talk");
						// Only these four values are returned; the detail screen applies them
						// through UpdateTalkFinish without TempData being rebuilt.
						mUpdateTalkList = new HashMap<String, String>();
						mUpdateTalkList.put("comment",
								Result_talk.optString("comment", ""));
						mUpdateTalkList.put("commented",
								Result_talk.optString("commented", ""));
						mUpdateTalkList.put("comments",
								Result_talk.optString("comments", ""));
						mUpdateTalkList.put("likedUserID",
								Result_talk.optString("likedUserID", ""));
						peerID = "succece_update_talk";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TalkData.UPDATE_LIKE:
				int like_position = arg0[1];
				String Talk_like_ID = TempData.get(like_position).getTalkID();
				try {
					jsonResult = TalkUtil.Connector_JSON(mContext, Talk_like_ID,
							"", "", "", TalkData.UPDATE_LIKE);
					String result = jsonResult.getString("result");
					if (result.equals("S")) {
						String like_count;
						String like_true;
						// The server's like value tells which way the toggle went; the count is
						// kept as a string where empty means zero.
						if (jsonResult.getString("like").equals("1")) // 좋아요 추가
						{
							// Example: an empty count becomes "1" and "4" becomes "5"; on removal
							// "1" becomes "" and "5" becomes "4".
							if (TempData.get(like_position).getLike().equals("")) {
								like_count = "1";
							} else {
								int like_int = Integer.valueOf(
										TempData.get(like_position).getLike())
										.intValue() + 1;
								like_count = String.valueOf(like_int);
							}
							like_true = "true";
						} else // 좋아요 삭제
						{
							int like_change = Integer.valueOf(
									TempData.get(like_position).getLike())
									.intValue() - 1;
							if (like_change == 0) {
								like_count = "";
							} else {
								like_count = String.valueOf(like_change)
										.toString();
							}
							like_true = "";
						}
						// The talk object is changed in place, so the caller's list already holds
						// the new count and liked flag before the callbacks run.
						TempData.get(like_position).setLike(like_count);
						TempData.get(like_position).setLiked(like_true);
						peerID = "succece_update_like";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TalkData.DELETE_TALK:
				int delete_position = arg0[1];
				String Talk_delete_ID = TempData.get(arg0[1]).getTalkID();
				try {
					jsonResult = TalkUtil.Connector_JSON(mContext,
							Talk_delete_ID, "", "", "", TalkData.DELETE_TALK);
					String result = jsonResult.getString("result");
					if (result.equals("S")) {
						// Removal happens only after the server reports success, so the shared
						// list and the server stay in step; callers then see the shorter list.
						TempData.remove(delete_position);
						peerID = "succece_delete";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TalkData.MODY_SCOPE:
				ID_List_mGroupIdList = new ArrayList<FellowData>();
				ID_List_mUserList = new ArrayList<FellowData.MemberData>();
				int scope_position = arg0[1];
				String index = TempData.get(scope_position).getTalkID()
						.toString();
				try {
					jsonResult = TalkUtil.Connector_JSON(mContext, index, "",
							"", "", TalkData.MODY_SCOPE);
					String result = jsonResult.getString("result");
					if (result.equals("S")) {
						String scope_departments = jsonResult.optString(
								"departments", "");
						String scope_users = jsonResult.optString("users", "");

						// Empty departments and users mean the talk is visible to everyone, shown
						// as one checked group with id all.
						if (scope_departments.equals("")
								&& scope_users.equals("")) // 회사전체
						{
							FellowData groupData = new FellowData();
							groupData.setCheck(true);
							groupData.setId("all");
							groupData.setCode("99");
							groupData.setGroupName("회사전체");
							ID_List_mGroupIdList.add(groupData);
						} else {
							// Otherwise departments and users are resolved separately through
							// ReferFellow, so both lists may be filled.
							if (!scope_departments.equals("")) // 부서
							{
								ArrayList<HashMap<String, String>> scope_GroupList = TalkUtil
										.convert_JsonString(scope_departments,
												TalkData.MODY_SCOPE);
								for (int i = 0; i < scope_GroupList.size(); i++) {
									FellowData groupData = new FellowData();
									groupData = ReferFellow.getGroupScopeInfo(
											mContext, scope_GroupList.get(i)
													.get("_id"));
									ID_List_mGroupIdList.add(groupData);
								}
							}

							if (!scope_users.equals("")) // 사용자
							{
								List<String> scope_userList = TalkUtil
										.convert_List(scope_users);
								for (int i = 0; i < scope_userList.size(); i++) {
									FellowData.MemberData userData = ReferFellow
											.getUserScopeInfo(mContext,
													scope_userList.get(i));
									ID_List_mUserList.add(userData);
								}
							}
						}
						peerID = "succece_mody_scope";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Mode 1010 sends the same UPDATE_TALK request but returns its own status, so
			// onPostExecute routes the result to UpdateCommentFinish instead of UpdateTalkFinish.
			case 1010:
				String Comment_Talk_regTime = TempData.get(arg0[1]).getRegTime();
				String Comment_Talk_ID = TempData.get(arg0[1]).getTalkID();
				try {
					jsonResult = TalkUtil.Connector_JSON(mContext,
							Comment_Talk_ID, Comment_Talk_regTime, "", "",
							TalkData.UPDATE_TALK);
					String result = jsonResult.getString("result");
					if (result.equals("S")) {
						JSONObject Result_talk = jsonResult.getJSONObject("talk");
						mUpdateTalkList = new HashMap<String, String>();
						mUpdateTalkList.put("comment",
								Result_talk.optString("comment", ""));
						mUpdateTalkList.put("commented",
								Result_talk.optString("commented", ""));
						mUpdateTalkList.put("comments",
								Result_talk.optString("comments", ""));
						mUpdateTalkList.put("likedUserID",
								Result_talk.optString("likedUserID", ""));
						peerID = "succece_update_comment";
					} else {
						peerID = "fail";
						mErrorCode = jsonResult.getInt("EC");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		return peerID;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Branches match the status strings returned by doInBackground; an empty status matches
		// none of them.
		if (result.equals("succece_start")) {
			if (newNotice.equals("true")) {
				MenuFragment.mMenuFragment.setChecking_Notice_New(true);
			}
			mTalkCallback.setInstall(TempData);
		} else if(result.equals("succece_update_like")) {
			if(mTalkCallback != null)
			mTalkCallback.getTalkData(TempData);
			if(mTalkDetailCallback != null)
			mTalkDetailCallback.getTalkDetailData(TempData);
		} else if (result.equals("succece_mody_scope")) {
			// The scope editor opens with both lists as extras under the mode scope.
			Intent intent = new Intent(mContext, TalkIDListActivity.class);
			intent.putExtra("mode", "scope");
			intent.putExtra("group", ID_List_mGroupIdList);
			intent.putExtra("user", ID_List_mUserList);
			mContext.startActivity(intent);
		} else if (result.equals("succece_top")) {
			// In the TOP fallback newNotice stays null, which is why that path has a separate
			// status that never reads it.
			if (newNotice.equals("true")) {
				MenuFragment mf = MenuFragment.mMenuFragment;
				mf.setChecking_Notice_New(true);
			}
			mTalkCallback.TopFinish(TempData);
		} else if (result.equals("succece_bottom")) {
			if (newNotice.equals("true")) {
				MenuFragment mf = MenuFragment.mMenuFragment;
				mf.setChecking_Notice_New(true);
			}
			if (mBottomData != null) {
				TempData.addAll(mBottomData);
			}
			mTalkCallback.getTalkData(TempData);
		} else if (result.equals("succece_update_talk")) {
			mTalkDetailCallback.UpdateTalkFinish(mUpdateTalkList);
		} else if (result.equals("succece_delete")) {
			if(mTalkCallback != null)
			mTalkCallback.getTalkData(TempData);
			if(mTalkDetailCallback != null)
			mTalkDetailCallback.DeleteTalkFinish(TempData);
		} else if (result.equals("succece_update_comment")) {
			mTalkDetailCallback.UpdateCommentFinish(mUpdateTalkList);
		} else if (result.equals("succece_top_install")) {
			mTalkCallback.TopFinish_Install(TempData);
		} else if (result.equals("netErr")) {
			// The alert asks the user to check the network; its button only closes it.
			DialogUtil.AlertDailog(mContext,
					"네트워크 상태를 확인해주세요.", "확인",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (result.equals("fail")) {
			// ProcessError receives the EC code read from the failed response.
			new ProcessError(mContext, mErrorCode, "");
		}
		// Runs after every status, so the spinner is closed even when no branch matched.
		if (mIsDialog && mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
