/*
 * Shows the app version and a menu of information rows, each of which opens another screen.
 * setInit binds the rows and registers this activity as their click listener, and setContent fills
 * in the version label. The three document rows all open TermsActivity and differ only by the int
 * extra "type" (0, 1 or 2). TermsActivity uses that value to pick both its title and the page it
 * loads.
 */
package norvefen.profile.appinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.HardwareUtil;
import norvefen.views.ViewUtil;

import net.norvefen.nffice.R;

public class AppInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tv_version;
	private LinearLayout ll_appversion, ll_appcustomercenter, ll_apptos, ll_apppersonally, ll_opensource;

	private SessionData mSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_appinfo);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		getSupportActionBar().setTitle("예시회사 정보");
		setInit();
		setContent();
	}

	public void setInit() {
		mSession = new SessionData(this);
		ll_appversion = (LinearLayout) findViewById(R.id.ll_appversion);
		ll_appversion.setOnClickListener(this);
		ll_appcustomercenter = (LinearLayout) findViewById(R.id.ll_appcustomercenter);
		ll_appcustomercenter.setOnClickListener(this);
		ll_apptos = (LinearLayout) findViewById(R.id.ll_apptos);
		ll_apptos.setOnClickListener(this);
		ll_apppersonally = (LinearLayout) findViewById(R.id.ll_apppersonally);
		ll_apppersonally.setOnClickListener(this);
		ll_opensource = (LinearLayout) findViewById(R.id.ll_opensource);
		ll_opensource.setOnClickListener(this);

		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	public void setContent() {
		// The label is "V" followed by whatever HardwareUtil.appVersionInfo returns. For example,
		// "1.2.0" is shown as "V1.2.0".
		tv_version.setText("V" + HardwareUtil.appVersionInfo(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_appversion:
			startActivity(new Intent(this, VersionInfoActivity.class));
			break;
		case R.id.ll_appcustomercenter:
			startActivity(new Intent(this, CustomerCenterActivity.class));
			break;
		case R.id.ll_apptos:
			// The "type" key and the values 0, 1 and 2 must match what TermsActivity reads. It
			// treats any value other than 0 or 1 as the third document.
			Intent mIntent3 = new Intent(this, TermsActivity.class);
			mIntent3.putExtra("type", 0);
			startActivity(mIntent3);
			break;
		case R.id.ll_apppersonally:
			Intent mIntent2 = new Intent(this, TermsActivity.class);
			mIntent2.putExtra("type", 1);
			startActivity(mIntent2);
			break;
		case R.id.ll_opensource:
			Intent mIntent = new Intent(this, TermsActivity.class);
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home action finishes the activity, and the item is still forwarded to the
		// superclass.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
