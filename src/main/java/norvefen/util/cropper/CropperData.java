/*
 * Serializable holder for one image path, so lists can travel as intent extras.
 */
package norvefen.util.cropper;

import java.io.Serializable;

public class CropperData implements Serializable  {
	private String imgContent;

	public String getImgContent() {
		return imgContent;
	}

	public void setImgContent(String imgContent) {
		this.imgContent = imgContent;
	}

}
