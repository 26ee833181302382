/*
 * Notice-list callbacks: AnnonceAsyncPro calls setInstall, TopFinish and getAnnonceData, and
 * AnnonceFragment implements them.
 */
package norvefen.annonce;

import java.util.ArrayList;

public interface AnnonceCallback {

	void setInstall(ArrayList<AnnonceData> list);

	void pulltoTop(int sec);

	void TopFinish(ArrayList<AnnonceData> list);

	void getAnnonceData(ArrayList<AnnonceData> list);
}
