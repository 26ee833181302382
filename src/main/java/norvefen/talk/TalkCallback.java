/*
 * Methods a feed screen implements; TalkAsyncPro delivers talk lists through setInstall,
 * TopFinish, TopFinish_Install and getTalkData.
 */
package norvefen.talk;

import java.util.ArrayList;

public interface TalkCallback {
	public void pulltoTop(int position);
	public void pushLike(int position);
	public void TopFinish(ArrayList<TalkData> mTempData);
	public void EndtoBottom();
	public void TopFinish_Install(ArrayList<TalkData> mTempData);
	public void getTalkData(ArrayList<TalkData> mTempData);
	public void setInstall(ArrayList<TalkData> mTempData);
	public void setIdList(int select_begin, int select_end);
}
