/*
 * Collects up to twenty name and email rows, sends them as one email invitation, and hands the
 * outcome to the result screen. Each row is an inflated form kept both in the layout and in
 * Array_View, which the send click walks to rebuild InviteList from scratch. If every row forms a
 * valid address, InviteAsync runs in mode 2 with this fragment as listener. Its SucceceEmail
 * callback splits InviteList into sent and failed rows, starts InviteCompleteActivity in email
 * mode and finishes the host activity.
 */
package norvefen.fellow.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import norvefen.data.SessionData;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.norvefen.nffice.R;

public class InviteEmailFragment extends SherlockFragment implements
View.OnClickListener, InviteListener {


	private LinearLayout flag;

	private LinearLayout ll_edit;
	private LinearLayout ll_invite;

	private TextView tv_invite_count;

	private SessionData mSession;

	private ArrayList<View> Array_View;

	/**
	 * Rows sent in the last request. After SucceceEmail it holds only the successful ones, and the
	 * same object becomes SuccessList.
	 */
	private ArrayList<HashMap<String, String>> InviteList    = new ArrayList<HashMap<String,String>>(); 
	private ArrayList<HashMap<String, String>> SuccessList   = new ArrayList<HashMap<String,String>>(); 
	private ArrayList<HashMap<String, String>> FailList      = new ArrayList<HashMap<String,String>>(); 

	/**
	 * Cleared by an invalid row during one send click and set back to true at the end of that
	 * click, so each click starts valid.
	 */
	private boolean check = true; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.f_invite_email, null, false);

		setInit(view);
		setContent();

		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass()
				.getSimpleName());

		return view;
	}

	// 초기 레이아웃 셋팅!
	public void setInit(View v) {

		Array_View = new ArrayList<View>(); 

		ll_edit = (LinearLayout) v.findViewById(R.id.ll_edit);

		flag  = (LinearLayout) v.findViewById(R.id.flag);
		flag.setOnClickListener(this);

		ll_invite  = (LinearLayout) v.findViewById(R.id.ll_invite);
		ll_invite.setOnClickListener(this);

		tv_invite_count = (TextView) v.findViewById(R.id.tv_invite_count);
		tv_invite_count.setText("0명 초대문자 보내기");

	}

	// View 컨텐츠 셋팅!
	public void setContent() {

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each call adds one row: the first comes from onCreateView, later ones from the add
		// button.
		View v = View.inflate(getActivity(), R.layout.email_form, null);

		final EditText et_name     = (EditText) v.findViewById(R.id.et_name);
		final EditText et_email_id = (EditText) v.findViewById(R.id.et_email_id);

		final EditText et_email_edit = (EditText) v.findViewById(R.id.et_email_edit);

		final Spinner spinner = (Spinner) v.findViewById(R.id.sp_email);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.email_array, R.layout.spinner_test_two);
		adapter.setDropDownViewResource(R.layout.spinner_test);
		spinner.setAdapter(adapter);

		et_email_edit.setVisibility(View.GONE);

		// 이메일 주소를 셀렉트 했을 때 속성값을 바꿔준다. 
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing "직접입력" swaps the spinner for a free-text domain field seeded with "@",
				// so the typed text joins the id as a full address.
				if(parent.getItemAtPosition(position).toString().equals("직접입력")) {
					et_email_edit.setVisibility(View.VISIBLE);
					et_email_edit.setText("@");
					spinner.setVisibility(View.GONE);
				}else{
					et_email_edit.setVisibility(View.GONE);
					spinner.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ll_edit.addView(v) ;

		Array_View.add(v);

		// The label counts rows, valid or not, not successful invites.
		tv_invite_count.setText(Array_View.size() + "명 초대문자 보내기");
	}

	// 이메일인지 아닌지 판별을 한다.!
	public static boolean isEmail(String target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flag:

			String name  = "";
			String email = ""; 

			InviteList.clear();

			for (int i = 0; i < Array_View.size(); i++) {

				View view = Array_View.get(i);

				EditText et_name = (EditText) view.findViewById(R.id.et_name);
				EditText et_email_id = (EditText) view.findViewById(R.id.et_email_id);
				Spinner spinner = (Spinner) view.findViewById(R.id.sp_email);
				EditText et_email_edit = (EditText) view.findViewById(R.id.et_email_edit);

				// 벨리데이션 체크를 하기 위한 정보를 기입
				if(spinner.getSelectedItem().toString().equals("직접입력")){
					name  = et_name.getText().toString().trim();
					email = et_email_id.getText().toString().trim() + et_email_edit.getText();
				}else{
					name  = et_name.getText().toString().trim();
					email = et_email_id.getText().toString().trim() + spinner.getSelectedItem().toString().trim();
				}

				// Every row is checked even after a failure, so each bad address gets its own
				// toast. Valid rows still land in InviteList but are not sent on that click.
				if(isEmail(email)){
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("email", email);
					temp.put("name", name);
					InviteList.add(temp);
				}else{
					Toast.makeText(getActivity(), email+" 잘못된 형식입니다. ", Toast.LENGTH_SHORT).show();
					check = false;
				}
			}

			if(check){
				new InviteAsync(getActivity(), true , InviteList, this).execute(String.valueOf(2));
			}else{
				check = true;
			}

			break;

		case R.id.ll_invite:

			// Caps the form at twenty rows; the check runs before adding, so 19 rows allow one
			// more.
			if(Array_View.size() < 20){
				setContent();
			}else{
				Toast.makeText(getActivity(), "더이상 추가할 수 없습니다. ", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	// 이메일을 보내는 경우! 인터페이스이지만 아무역할 없다!
	@Override
	public void getSMSCode(HashMap<String, String> tempmap) {

	}

	// 이메일을 보냈을때 받아오는 값들..!
	@Override
	public void SucceceEmail(HashMap<String, String> tempmap) {

		ArrayList<String> Failed = new ArrayList<String>();

		// An empty "failed" value means every address was sent; otherwise it is turned into a list
		// of failed addresses.
		if(!tempmap.get("failed").equals("")){
			Failed = StringUtil.ConvertJSONArrayToArrayList(tempmap.get("failed"));
		}

		SuccessList  = new ArrayList<HashMap<String,String>>();
		FailList     = new ArrayList<HashMap<String,String>>();

		// Builds FailList by matching each failed address to the sent rows. An address used on two
		// rows yields two fail entries.
		for (int i = 0; i < Failed.size(); i++) {
			for (int j = 0; j < InviteList.size(); j++) {
				if(Failed.get(i).equals(InviteList.get(j).get("email"))){
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("email", InviteList.get(j).get("email"));
					temp.put("name", InviteList.get(j).get("name"));
					FailList.add(temp);
				}
			}
		}

		for (int i = 0; i < InviteList.size(); i++) {
			for (int j = 0; j < FailList.size(); j++) {
				if(InviteList.get(i).get("email").equals(FailList.get(j).get("email"))){
					// Removing a row shifts later rows down one place, so i-- makes the loop
					// revisit this index. Example: with rows a, b and c where b failed, removing b
					// at index 1 moves c there, and without i-- c would be skipped.
					InviteList.remove(i);
					i--;
					break;
				}
			}
		}
		
		SuccessList = InviteList;
		
		Intent i = new Intent(getActivity(), InviteCompleteActivity.class);
		i.putExtra("mode", "EMAIL");

		i.putExtra("success",SuccessList);
		i.putExtra("fail",FailList);
		startActivity(i);
		// The host activity is finished, so leaving the result screen does not return to this
		// form.
		getActivity().finish();

	} 
}
