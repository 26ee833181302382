/*
 * Screen helpers: a shared click listener that shows a fixed Korean notice as a long toast, and a
 * routine that gives an ActionBarSherlock bar the header background and a clickable home/up
 * button.
 */
package norvefen.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import net.norvefen.nffice.R;

public class ViewUtil {
	/**
	 * One shared instance serves every view; it reads the context from the clicked view, so it
	 * keeps no activity reference.
	 */
	public static View.OnClickListener workingMsg = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(v.getContext()
					, "준비중 입니다."
					, Toast.LENGTH_LONG).show();
		}
	};

	public static void setActionBar(ActionBar action, Context context) {
		Drawable drawable_Background = context.getResources().getDrawable(R.drawable.header);
		action.setBackgroundDrawable(drawable_Background);
		action.setDisplayShowHomeEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setHomeButtonEnabled(true);
	}
}
