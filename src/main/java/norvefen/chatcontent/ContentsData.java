package norvefen.chatcontent;

/**
 * One entry of the chat content panel: its id (0 album, 1 camera, 2 file) and the title shown
 * under its icon.
 */
public class ContentsData {
	private int id;
	private String title;

	public void setContent(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
