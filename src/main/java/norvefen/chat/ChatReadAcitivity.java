/*
 * Full-screen viewer for a long chat message passed in the "LongText" extra. The text is run
 * through EmojiParser and rendered as HTML, with emoticon image tags turned into drawables, and a
 * long press offers to copy the text to the clipboard. The home button closes the activity.
 */
package norvefen.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.common.DefalutListAdapter;
import norvefen.common.KeyValue;
import norvefen.emoticons.EmojiParser;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class ChatReadAcitivity extends BaseFragmentActivity {

	private TextView tv_longtext;
	private String LongText;
	private int emo_height, emo_width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_chatread);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		LongText = getIntent().getStringExtra("LongText");
		setInit();
	}

	private void setInit()
	{
		tv_longtext = (TextView)findViewById(R.id.tv_longtext);
		emo_width = (int) getResources().getDimension(R.dimen.tv_emoticon_width);
		emo_height = (int) getResources().getDimension(R.dimen.tv_emoticon_height);
		// For each image tag, the source loses its first and last characters and the rest names
		// the drawable "emo_" plus that text in this package; each image is sized to the emoticon
		// dimensions read just above so emoticons line up with the text.
		Html.ImageGetter ii = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				String hexStr = source.substring(1, source.length() - 1);
				int imageResource = getResources().getIdentifier("emo_" + hexStr, "drawable", getPackageName());
				if (imageResource == 0) {
					return null;
				}
				Drawable emoji = getResources().getDrawable(imageResource);
				emoji.setBounds(0, 0, emo_width, emo_height);
				return emoji;
			}
		};
		// Only the displayed copy is escaped, demojized and parsed; LongText itself stays raw, and
		// that raw text is what gets copied.
		Spanned MESSAGE = Html.fromHtml(EmojiParser.demojizedTextSpan(EmojiParser.escapedChatText(LongText)), ii, null);
		tv_longtext.setText(MESSAGE);
		
		
		tv_longtext.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final ArrayList<KeyValue> items = new ArrayList<KeyValue>();
				// Item positions map to the actions in the switch below: position 0 copies, 1 only
				// closes the dialog.
				items.add(new KeyValue("0", "복사"));
				items.add(new KeyValue("1", "취소"));
				DefalutListAdapter typeAdpater = new DefalutListAdapter(items, ChatReadAcitivity.this);
				final Dialog typeDialog = new Dialog(ChatReadAcitivity.this);
				typeDialog.setContentView(R.layout.common_listview);
				typeDialog.setCancelable(true);
				typeDialog.setTitle("작업선택");
				ListView dialogList = (ListView) typeDialog.findViewById(R.id.list);
				dialogList.setAdapter(typeAdpater);
				dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
						switch (position) {
						case 0:
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							// Line breaks stored as "<br />" are turned back into newline
							// characters before copying; any other markup in the raw text is
							// copied unchanged.
							clipboard.setText(LongText.replace("<br />", "\n"));
							typeDialog.dismiss();
							break;
						case 1:
							typeDialog.dismiss();
							break;
						}
					}
				});
				typeDialog.show();
				// Returning false leaves the long click unconsumed, so other long-click handling
				// on the view can still run.
				return false;
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated; this only sets the title and returns true so the menu is
		// shown.
		getSupportActionBar().setTitle("전체 보기");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar up button simply closes the viewer.
			finish();
			break;
		}
		return true;
	}
}
