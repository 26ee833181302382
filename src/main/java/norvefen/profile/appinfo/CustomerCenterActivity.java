/*
 * Shows fixed contact details and lets the user start a phone call or an email from them. setInit
 * binds the views and builds the CompanyData map through setData. setContent and onClick both read
 * from that map by string key, so setInit must run before either. The "tel" entry is used three
 * times: in two labels and in the dial intent.
 */
package norvefen.profile.appinfo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.StringUtil;
import norvefen.views.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

public class CustomerCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tv_office_num, tv_office_email, tv_NfficeName, tv_NfficeURL, tv_NfficeAdress, tv_NfficeTel, tv_Nfficefax;
	private LinearLayout ll_tel, ll_email;
	private Map<String, String> CompanyData;
	private SessionData mSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_customercenter);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		getSupportActionBar().setTitle("고객센터");
		setInit();
		setContent();
	}

	public void setInit() {
		mSession = new SessionData(this);
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_tel.setOnClickListener(this);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_email.setOnClickListener(this);

		tv_office_num = (TextView) findViewById(R.id.tv_office_num);
		tv_office_email = (TextView) findViewById(R.id.tv_office_email);
		tv_NfficeName = (TextView) findViewById(R.id.tv_NfficeName);
		tv_NfficeURL = (TextView) findViewById(R.id.tv_NfficeURL);
		tv_NfficeAdress = (TextView) findViewById(R.id.tv_NfficeAdress);
		tv_NfficeTel = (TextView) findViewById(R.id.tv_NfficeTel);
		tv_Nfficefax = (TextView) findViewById(R.id.tv_Nfficefax);
		CompanyData = new HashMap<String, String>();
		CompanyData = setData();
		
	}

	/**
	 * Builds a new map of hard-coded values on each call. The keys must match the literal keys
	 * read in setContent and onClick. A mismatched key makes HashMap.get return null instead of
	 * the intended text.
	 */
	public Map<String, String> setData() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("tel", "070-0000-0000");
		values.put("email", "contact@company.example");
		values.put("name", "예시회사");
		values.put("url", "www.company.example");
		values.put("address", "서울시 예시구 예시동 1-1 예시타워 101호");
		values.put("fax", "02-000-0000");
		
		return values;
	}

	public void setContent() {
		tv_office_num.setText(CompanyData.get("tel"));
		tv_office_email.setText(CompanyData.get("email"));

		tv_NfficeName.setText(CompanyData.get("name"));
		tv_NfficeURL.setText(CompanyData.get("url"));
		// The cast requires the view's current text to be a Spannable, otherwise a
		// ClassCastException is thrown. removeUnderlines receives the view's own text object, and
		// the link colour is applied right after.
		StringUtil.removeUnderlines((Spannable) tv_NfficeURL.getText()); 
		tv_NfficeURL.setTextColor(Color.parseColor("#0075a9"));
		
		tv_NfficeAdress.setText(CompanyData.get("address"));
		tv_NfficeTel.setText(CompanyData.get("tel"));
		tv_Nfficefax.setText(CompanyData.get("fax"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tel:
			// ACTION_CALL with a "tel:" URI asks the system to place the call directly rather than
			// just opening the dialler. The number is read from the same map entry that the labels
			// display.
			Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + CompanyData.get("tel")));
			startActivity(intent);
			break;
		case R.id.ll_email:
			// ACTION_SENDTO with a "mailto:" URI is resolved only by email apps, with the
			// recipient prefilled from the "email" entry.
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CompanyData.get("email")));
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home closes the screen, and the result still comes from the superclass.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
