/*
 * Shows one of three bundled HTML documents in a WebView, chosen by the int extra "type" that the
 * caller sets. The action bar title and the loaded page both branch on the same value. The type
 * field is stored in onCreate before setContent reads it.
 */
package norvefen.profile.appinfo;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import net.norvefen.nffice.R;

public class TermsActivity extends BaseFragmentActivity {

	private WebView WebView;
	
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_terms);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		// A missing extra defaults to 0. Any value other than 0 or 1 selects the third branch, for
		// example 2 from the open-source row in AppInfoActivity.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			getSupportActionBar().setTitle("이용약관(위치이용정보포함)");
		} else if (type == 1) {
			getSupportActionBar().setTitle("개인정보취급방침");
		} else {
			getSupportActionBar().setTitle("오픈소스 라이센스");
		}
		setInit();
		setContent();
	}

	public void setInit() {
		WebView = (WebView) findViewById(R.id.web);
	}

	public void setContent() {
		if (type == 0) {
			WebView.loadUrl("file:///android_asset/terms/terms1_20141001.htm");
		} else if (type == 1) {
			WebView.loadUrl("file:///android_asset/terms/terms2_20141001.htm");
		} else {
			WebView.loadUrl("file:///android_asset/terms/opensourcelicense_20141219.htm");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
