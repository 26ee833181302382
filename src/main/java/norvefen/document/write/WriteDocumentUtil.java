/*
 * Fills up to three confirmer slots, each a profile image and a name label, from the list in
 * order; entries past the third are ignored, and an empty list leaves every view unchanged.
 */
package norvefen.document.write;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import norvefen.common.ReferFellow;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;

import java.util.ArrayList;

public class WriteDocumentUtil {
	public static void setConfirmerView(Context context, ArrayList<String> list,
			ImageView one, TextView one_text,
			ImageView two, TextView two_text,
			ImageView three, TextView three_text){

		for(int i=0; i<list.size(); i++){
			String id = list.get(i);
			String url = StringUtil.setProfilelUrl(context, id);
			String name = ReferFellow.name_Position_Chat(context, list.get(i));
			switch (i) {
			case 0:
				ImageUtil.setProfileImage(context, url, one, id);
				one_text.setText(name);
				// Marking the label as selected lets a marquee-ellipsized TextView scroll long
				// names.
				one_text.setSelected(true);
				break;
			case 1:
				ImageUtil.setProfileImage(context, url, two, id);
				two_text.setText(name);
				two_text.setSelected(true);
				break;
			case 2:
				ImageUtil.setProfileImage(context, url, three, id);
				three_text.setText(name);
				three_text.setSelected(true);
				break;
			}
		}
	}
}
