package norvefen.chatcontent;

import android.content.Context;

import norvefen.emoticons.EmojiPopupWindow;

/**
 * Base of the chat content panel: the same full-width, unfocused PopupWindow as the emoticon
 * panel's, shown in the soft keyboard's place. Subclasses size and show it.
 */
public class ChatContentPopupWindow extends EmojiPopupWindow {

	public ChatContentPopupWindow(Context context) {
		super(context);
	}
}
