/*
 * Callbacks for reloading one notice; AnnonceAsyncPro calls UpdateAnnonceFinish and
 * UpdateCommentFinish with the updated list.
 */
package norvefen.annonce;

import norvefen.util.reply.Common_CommentData;

import java.util.ArrayList;

public interface AnnonceDeatilCallback {
	void UpdateAnnonceFinish(ArrayList<AnnonceData> list);
	void LoadCommentFinish(ArrayList<Common_CommentData> list);
	void UpdateCommentFinish(ArrayList<AnnonceData> list);
	void UpdateComment();
}
