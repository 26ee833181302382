/*
 * Shows the outcome of an invitation batch: the names that succeeded and the names that failed, in
 * SMS or email wording chosen by the "mode" extra. onCreate runs getData, setInit and setContent
 * in that order, because setContent needs both the lists read from the intent and the views found
 * in setInit. In SMS mode it also starts a background resend, with no dialog, for the numbers in
 * the "sf" list. The OK button and the action bar home button both close the screen.
 */
package norvefen.fellow.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.StringUtil;
import norvefen.views.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.norvefen.nffice.R;

public class InviteCompleteActivity extends BaseFragmentActivity implements
View.OnClickListener {

	//View
	private TextView tv_success_name;
	private TextView tv_fail_name;

	private TextView tv_success_title;
	private TextView tv_fail_title;

	private TextView tv_content;
	private TextView tv_ok;

	private Button bt_ok;

	//Instance
	private SessionData mSession;
	/**
	 * Null until setContent joins names into it. Still null afterwards means the list was empty,
	 * and its views get hidden.
	 */
	private String SuccessName = null;
	private String FailName    = null;
	private String mode  ;

	private ArrayList<HashMap<String, String>> SuccessList; 
	private ArrayList<HashMap<String, String>> FailList; 
	private ArrayList<HashMap<String, String>> SuccessToFail; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_invitecomplete);
		// Placeholders only: getData replaces all three with the lists carried in the intent.
		SuccessList = new ArrayList<HashMap<String,String>>();
		FailList    = new ArrayList<HashMap<String,String>>();
		SuccessToFail  = new ArrayList<HashMap<String, String>>();
		getData();
		setInit();
		setContent();
	}

	public void getData() {
		mSession = new SessionData(InviteCompleteActivity.this);

		Intent intent = getIntent();

		mode = intent.getStringExtra("mode");

		// Lists of maps holding a name plus a contact field. The email fragment sends "success"
		// and "fail"; "sf" is used only in SMS mode.
		SuccessList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("success");
		FailList    = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("fail");

		SuccessToFail = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("sf");

	}

	public void setInit() {

		ViewUtil.setActionBar(getSupportActionBar(), InviteCompleteActivity.this);

		tv_success_name  = (TextView) findViewById(R.id.tv_success_name);
		tv_fail_name     = (TextView) findViewById(R.id.tv_fail_name);

		tv_success_title = (TextView) findViewById(R.id.tv_success_title);
		tv_fail_title    = (TextView) findViewById(R.id.tv_fail_title);

		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_ok      = (TextView) findViewById(R.id.tv_ok);

		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);


	}

	public void setContent() {

		// Joins names with commas: for names A, B and C, the first pass sets "A", then the next
		// two append ", B" and ", C", giving "A, B, C".
		for (int i = 0; i < SuccessList.size(); i++) {
			if (i>0) {
				SuccessName += ", " + SuccessList.get(i).get("name");
			}else if(i == 0){
				SuccessName = SuccessList.get(i).get("name");
			}
		}

		for (int i = 0; i < FailList.size(); i++) {
			if (i>0) {
				FailName += ", " + FailList.get(i).get("name");
			}else if(i == 0){
				FailName = FailList.get(i).get("name");
			}
		}

		// Any mode other than "SMS" gets the email wording, as "EMAIL" from the email fragment
		// does.
		if(mode.equals("SMS")){

			getSupportActionBar().setTitle("동료 문자 초대");

			tv_content.setText("아래 동료에게 초대 문자를 발송하였습니다.\n\n(동료 초대 후 일주일 이내에 동료가 미가입할 경우, 동료 초대 정보가 삭제됩니다.)");

			if(SuccessToFail.size() != 0){

				ArrayList<String> numberList = new ArrayList<String>();

				// Only the "number" of each map is sent; names are not needed for the resend.
				for (int i = 0; i < SuccessToFail.size(); i++) {
					numberList.add(SuccessToFail.get(i).get("number"));
				}

				String ans =  StringUtil.ConvertJSONArrayToArrayList(numberList);

				// Mode 1 with no listener: the task posts the numbers, and its result triggers no
				// callback, so this screen is not updated by it.
				new InviteAsync(InviteCompleteActivity.this, false).execute(String.valueOf(1),ans);

			}

			if(SuccessName != null){
				tv_success_title.setText("초대 문자 발송 성공");
				tv_success_name.setText(SuccessName);
			}else{
				tv_success_title.setVisibility(View.GONE);
				tv_success_name.setVisibility(View.GONE);
			}

			if(FailName != null){
				tv_fail_title.setText("초대 문자 발송 실패");
				tv_fail_name.setText(FailName);
			}else{
				tv_fail_title.setVisibility(View.GONE);
				tv_fail_name.setVisibility(View.GONE);
			}

		}else{

			getSupportActionBar().setTitle("동료 메일 초대");

			tv_content.setText("아래 동료에게 초대 메일을 발송하였습니다.\n(동료 초대 후 일주일 이내에 동료가 미가입할 경우, 동료 초대 정보가 삭제됩니다.)");

			if(SuccessName != null){
				tv_success_title.setText("초대 메일 발송 성공");
				tv_success_name.setText(SuccessName);
			}else{
				tv_success_title.setVisibility(View.GONE);
				tv_success_name.setVisibility(View.GONE);
			}

			if(FailName != null){
				tv_fail_title.setText("초대 메일 발송 실패");
				tv_fail_name.setText(FailName);
			}else{
				tv_fail_title.setVisibility(View.GONE);
				tv_fail_name.setVisibility(View.GONE);
			}

		}

		// The session's company ID is appended to the closing hint line.
		String CompanyID = mSession.getCompanyID();

		tv_ok.setText("초대한 동료는 엔피스 동료초대에서 확인이 가능합니다.\nwww.nffice.com/"+CompanyID);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_ok:
			this.finish();
			break;
		}

	}

	//Start OptionMenu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: 
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	//End
}
