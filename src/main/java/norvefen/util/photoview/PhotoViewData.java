/*
 * Holds one gallery entry: an ID, a content value used as image source or URL, and a file name for
 * the footer and downloads. It is Serializable so a list can travel in an Intent.
 */
package norvefen.util.photoview;

import java.io.Serializable;

public class PhotoViewData implements Serializable {
	private String photoID;
		public String getImgID() {
		return photoID;
	}

	public void setImgID(String id) {
		this.photoID = id;
	}

	private String imgContent;
		public String getImgContent() {
		return imgContent;
	}

	public void setImgContent(String imgContent) {
		this.imgContent = imgContent;
	}

	private String Filename;
	
	public static final int PROFILE_IMG = 1;

	public String getFileName() {
		return Filename;
	}

	public void setFileName(String Filename) {
		this.Filename = Filename;
	}
}
