/*
 * The terms (type 0) or privacy (type 1) page shown from the sign-up screen. Same pages as
 * profile.appinfo.TermsActivity, but a plain Sherlock activity, so nothing starts the connection
 * service before the user has logged in.
 */
package norvefen.join;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import norvefen.views.ViewUtil;

public class TermsJoinActivity extends SherlockActivity {

	private WebView WebView;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView = new WebView(this);
		setContentView(WebView);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			getSupportActionBar().setTitle("이용약관(위치이용정보포함)");
			WebView.loadUrl("file:///android_asset/terms/terms1_20141001.htm");
		} else {
			getSupportActionBar().setTitle("개인정보취급방침");
			WebView.loadUrl("file:///android_asset/terms/terms2_20141001.htm");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
