/*
 * Methods a talk detail screen implements; TalkAsyncPro calls getTalkDetailData, DeleteTalkFinish,
 * UpdateTalkFinish and UpdateCommentFinish, the last two with a map of four comment and like
 * values.
 */
package norvefen.talk;

import norvefen.util.reply.Common_CommentData;

import java.util.ArrayList;
import java.util.HashMap;

public interface TalkDetailCallback {
	public void pushDetailLike();
	public void UpdateComment();
	public void LoadComment(ArrayList<Common_CommentData> mTempData);
	public void DeleteTalkFinish(ArrayList<TalkData> mTempData);
	public void UpdateTalkFinish(HashMap<String, String> mUpdateTalkList);
	public void getTalkDetailData(ArrayList<TalkData> mTempData);
	public void UpdateCommentFinish(HashMap<String, String> mUpdateTalkList);
}
