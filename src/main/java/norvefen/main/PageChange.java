package norvefen.main;

import java.util.ArrayList;

import norvefen.annonce.AnnonceData;
import norvefen.talk.TalkData;

/**
 * 메인 화면 전환 인터페이스: MainActivity implements it, and the fragments and adapters of every
 * screen ask it to show another screen.
 */
public interface PageChange {
	public void profileView();

	public void roomListView();

	public void talkboxListView(boolean isMenu);

	public void talkboxDetailView(ArrayList<TalkData> items, int position, String selectRe, String writer);

	public void documentView();

	public void documentDetailView(String docID, int mode, String selectRe);

	public void noticeView();

	public void noticeDetailView(ArrayList<AnnonceData> items, int position, String selectRe);

	public void fellowListView();

	public void absentView();

	public void chatView(String ID);
}
