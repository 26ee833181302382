package norvefen.util.multipleimg;

import java.io.Serializable;

/** One gallery image of the picker: its file path and whether it is checked. */
public class MultipleImageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sdcardPath;
	public boolean isSeleted;
}
