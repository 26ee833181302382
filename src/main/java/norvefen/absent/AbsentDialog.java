/*
 * Builds the attendance dialogs: three fixed GPS warnings, plus the clock-in and clock-out flows,
 * which can take one or two steps. GoWorkDialog and LeaveDialog read the time, flag and workPlace
 * entries from the values map and pick a mode from 1 to 4. They hand that mode to GoWorkDialogPro
 * or LeaveDialogPro, which show a confirmation with an optional reason box. A confirmed dialog
 * reports through AbsentCallback's GoWork_Step3 or Leave_Step3, except mode 4, which first opens a
 * mode 5 dialog and passes the first reason along in temp. OpenKeyBoard and closeKeyBoard show and
 * hide the soft keyboard for that reason box.
 */
package norvefen.absent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import norvefen.main.PageChange;
import norvefen.util.DateUtil;

import java.util.HashMap;

public class AbsentDialog {

	/**
	 * Only the positive button does work: it hands the context to AbsentUtil.showGpsOption, while
	 * the negative button keeps the builder's default dismiss.
	 */
	public static void isGPS_Dialog(final Context mContext){

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setTitle("GPS 위치 정보 사용 설정");
		alert_confirm.setMessage("위치 정보 기능이 해제되어 있습니다.\n단말기의 '환경 설정 > 위치(장소) 및 보안'에서 '무선 네트워크 사용' 또는 'GPS 위성 사용'을 선택한 다음 다시 시도해 주세요.").setPositiveButton("환경설정",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 'YES'
						AbsentUtil.showGpsOption(mContext);
					}
				}).setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 'No'
					}
				});
		AlertDialog alert = alert_confirm.create();
		alert.show();
		
	}
	
	/**
	 * A single-button warning that only dismisses itself and reports nothing back to the caller.
	 */
	public static void isGPS_LongTime(final Context mContext){

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setTitle("경고");
		alert_confirm.setMessage("GPS 신호가 약합니다. 잠시 후 다시 시도 해주세요.").setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = alert_confirm.create();
		alert.show();
		
	}
	
	/**
	 * Same single-button pattern as isGPS_LongTime, with a different message.
	 */
	public static void isTrakingOnDialog(final Context mContext){

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setTitle("경고");
		alert_confirm.setMessage("내 위치 찾기 버튼을 눌러주세요.").setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = alert_confirm.create();
		alert.show();
		
	}
	
	/**
	 * goWorkTime must be a numeric string for Long.valueOf. flag and workPlace must be present,
	 * since calling equals on a missing (null) entry throws NullPointerException. Only the listed
	 * combinations open a dialog. For example, flag "3" with an empty workPlace, or an empty flag
	 * with workPlace "1A", shows nothing.
	 */
	public static void GoWorkDialog(final Context mContext, final AbsentCallback callback, final PageChange pcallback, final HashMap<String, String> values){
		
		String go_goWorkTime = values.get("goWorkTime");
		final String time = DateUtil.changeDateTime2(Long.valueOf(go_goWorkTime));
		
		final String go_flag = values.get("flag");
		final String go_workPlace = values.get("workPlace");
		
		// The branches are tested in order, so the last one is reached only when both flag and
		// workPlace are non-empty, which keeps substring(0,1) in range. For example, flag "2" with
		// workPlace "2A" gives mode 4.
		if(go_flag.equals("") && go_workPlace.equals("")){
			// 프로세스 1 => 정상 출근
			final int mode = 1;
    		GoWorkDialogPro(mContext, callback, pcallback, time, mode, "");
		}else if(!go_flag.equals("") && go_workPlace.equals("")){
			if(go_flag.equals("2")){
				// 프로세스 2 => 지각
				final int mode = 2;
	    		GoWorkDialogPro(mContext, callback, pcallback, time, mode, "");
			}
		}else if(go_flag.equals("") && !go_workPlace.equals("")){
			if(go_workPlace.substring(0,1).equals("2")){
				// 프로세스 3 => 타지역에서 출근
				final int mode = 3;
	    		GoWorkDialogPro(mContext, callback, pcallback, time, mode, "");
			}
		}else if(go_flag.equals("2") && go_workPlace.substring(0,1).equals("2")){
			// 프로세스 4 => 지각 그리고 타지역 에서 출근
			final int mode = 4;
    		GoWorkDialogPro(mContext, callback, pcallback, time, mode, "");
		}
	}
	
	
	/**
	 * Shows one step of the clock-in confirmation for types 1 to 5. temp comes in empty from
	 * GoWorkDialog; in the type 5 step it carries the reason typed in the type 4 step. time is
	 * used only as a prefix of the message.
	 */
	public static void GoWorkDialogPro(final Context mContext, final AbsentCallback callback, final PageChange pcallback, final String time, final int type, final String temp){

		String state = "";
    	AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
    	
    	switch (type) {
		case 1:
			// 프로세스 1 => 정상 출근
			state = time+" 출근하셨습니다.\n출근하시겠습니까?";
    		alert_confirm.setTitle("출근");
			break;
		case 2:
			// 프로세스 2 => 지각
			state = time+" 출근하셨습니다.\n지각 사유를 입력해주세요.";
			alert_confirm.setTitle("지각");
			break;
		case 3:
			// 프로세스 3 => 타지역에서 출근
			state = time+" GPS 정보가 일치하지 않습니다.\n타지역 출근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
			alert_confirm.setTitle("GPS 위치 정보 불일치");
			break;
		case 4:
			// 프로세스 4 => 지각 그리고 타지역 에서 출근
			state = time+" 출근하셨습니다.\n지각 사유를입력해 주세요.";
			alert_confirm.setTitle("지각");
			break;
		case 5:
			// 프로세스 5 => case 4번에서 다음버튼 눌렀을때
			state = time+" GPS 정보가 일치하지 않습니다.\n타지역 출근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
			alert_confirm.setTitle("GPS 위치 정보 불일치");
			break;

		}
    	// The box is created for every type but attached through setView only when a reason is
    	// needed, so a type 1 dialog has no input and confirms with a single press.
    	final EditText editBox = new EditText(mContext);
		///////////////////////////////////////////////////// EditBox ////////////////////////////////////////////////////
		if(type != 1){
			editBox.setVisibility(View.VISIBLE);
			editBox.setText("");
			// This queues the keyboard toggle before the dialog exists; the delayed runnable reads
			// the window token only when it runs.
			OpenKeyBoard(editBox);
			alert_confirm.setView(editBox);
		}else{
			editBox.setVisibility(View.GONE);
		}
		///////////////////////////////////////////////////// EditBox ////////////////////////////////////////////////////
		alert_confirm.setMessage(state).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// 'YES'
            	closeKeyBoard(editBox);
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 'No'
            	closeKeyBoard(editBox);
            	dialog.dismiss();
            }
        });
        final AlertDialog alert = alert_confirm.create();
        alert.show();
        // getButton is called after show() because the button exists only once the dialog is
        // shown. Setting a View.OnClickListener on it replaces the dialog's own handler, so a
        // positive press no longer dismisses automatically and the builder's positive listener is
        // bypassed.
        Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Boolean wantToCloseDialog = false;
            	if(type != 1){
            		// An empty or whitespace-only reason shows a toast and leaves the dialog open,
            		// so no type other than 1 reaches the callback without a reason.
            		if(editBox.getText().toString().trim().length() == 0){
            			Toast.makeText(mContext, "사유를 입력하세요.", Toast.LENGTH_SHORT).show();
            			wantToCloseDialog = false;
            		}else{
            			String value2 = temp;
                		if(type != 4){
                			String value1 = "";
                			if(type == 1){
                				value1 = "";
                			}else{
                				value1 = editBox.getText().toString().trim();
                			}
                			// When temp holds the first-step reason, the arguments swap so that it
                			// lands in the first text slot. For example, type 4 with "traffic"
                			// followed by type 5 with "other site" calls GoWork_Step3(5,
                			// "traffic", "other site"), while a plain type 2 with "bus" calls
                			// GoWork_Step3(2, "bus", "").
                			if(value2.equals("")){
                				// null
                				callback.GoWork_Step3(type, value1, value2);
                			}else{
                				// not null
                				callback.GoWork_Step3(type, value2, value1);
                			}
                		}else{
                			// Type 4 does not call back yet: it opens a fresh type 5 dialog with
                			// this reason as temp, and the current dialog is closed below, so the
                			// two reasons are collected in sequence.
                			String value1 = editBox.getText().toString().trim();
                			final int mode = 5;
                    		GoWorkDialogPro(mContext, callback, pcallback, time, mode, value1);
                		}
    					wantToCloseDialog = true;
            		}
            	}else{
            		// This is the type 1 path: with an empty temp it ends in GoWork_Step3(1, "",
            		// "") and closes the dialog.
            		String value1 = "";
        			String value2 = temp;
        			if(type != 4){
        				if(type == 1){
            				value1 = "";
            			}else{
            				value1 = editBox.getText().toString().trim();
            			}
            			if(value2.equals("")){
            				// null
            				callback.GoWork_Step3(type, value1, value2);
            			}else{
            				// not null
            				callback.GoWork_Step3(type, value2, value1);
            			}
        			}else{
            			value1 = editBox.getText().toString().trim();
            			final int mode = 5;
                		GoWorkDialogPro(mContext, callback, pcallback, time, mode, value1);
            		}
            		wantToCloseDialog = true;
            	}
            	
                // wantToCloseDialog is true after a callback or after the type 5 dialog was
                // opened, and false only when the reason was blank.
                if(wantToCloseDialog){
                	closeKeyBoard(editBox);
                    alert.dismiss();
                }
                //else dialog stays open.
            }
        });
		
	}
	
	/**
	 * This is the clock-out counterpart of GoWorkDialog: flag "4" or "5" selects the early-leave
	 * branches, and the GPS mismatch is read from the second character of workPlace, not the
	 * first. A non-empty workPlace therefore needs at least two characters, or substring(1,2)
	 * throws StringIndexOutOfBoundsException. For example, flag "5" with workPlace "12" gives mode
	 * 4.
	 */
	public static void LeaveDialog(final Context mContext, final AbsentCallback callback, final PageChange pcallback, final HashMap<String, String> values){
		
		String leave_leaveWorkTime = values.get("leaveWorkTime");
		final String time = DateUtil.changeDateTime2(Long.valueOf(leave_leaveWorkTime));
		
		final String leave_flag = values.get("flag");
		final String leave_workPlace =  values.get("workPlace");
		
		
		if(leave_flag.equals("") && leave_workPlace.equals("")){
			// 프로세스 1 => 정상 퇴근
			final int mode = 1;
    		LeaveDialogPro(mContext, callback, pcallback, time, mode, "");
		}else if(!leave_flag.equals("") && leave_workPlace.equals("")){
			// A non-empty flag other than "4" or "5", such as "2", with an empty workPlace opens
			// no dialog.
			if(leave_flag.equals("4") || leave_flag.equals("5")){
				// 프로세스 2 => 조퇴
				final int mode = 2;
	    		LeaveDialogPro(mContext, callback, pcallback, time, mode, "");
			}
		}else if(leave_flag.equals("") && !leave_workPlace.equals("")){
			if(leave_workPlace.substring(1,2).equals("2")){
				// 프로세스 3 => 타지역에서 퇴근
				final int mode = 3;
	    		LeaveDialogPro(mContext, callback, pcallback, time, mode, "");
			}
		}else if((leave_flag.equals("4") || leave_flag.equals("5")) && leave_workPlace.substring(1,2).equals("2")){
			// 프로세스 4 => 조퇴 그리고 타지역 에서 퇴근
			final int mode = 4;
    		LeaveDialogPro(mContext, callback, pcallback, time, mode, "");
		}
	}
	
	
	/**
	 * Mirrors GoWorkDialogPro step for step but reports through Leave_Step3, with the same rules
	 * on blank reasons, argument order and the chain from type 4 to type 5.
	 */
	public static void LeaveDialogPro(final Context mContext, final AbsentCallback callback, final PageChange pcallback, final String time, final int type, final String temp){

		String state = "";
    	AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
    	
    	switch (type) {
		case 1:
			// 프로세스 1 => 정상 퇴근
			state = time+" 퇴근하시겠습니까?";
    		alert_confirm.setTitle("퇴근");
			break;
		case 2:
			// 프로세스 2 => 조퇴
			state = time+" 조퇴 사유를 입력해주세요.";
			alert_confirm.setTitle("조퇴");
			break;
		case 3:
			// 프로세스 3 => 타지역에서 퇴근
			state = time+" GPS 정보가 일치하지 않습니다.\n타지역 퇴근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
			alert_confirm.setTitle("GPS 위치 정보 불일치");
			break;
		case 4:
			// 프로세스 4 => 조퇴 그리고 타지역 에서 퇴근
			state = time+" 조퇴 사유를 입력해주세요.";
			alert_confirm.setTitle("조퇴");
			break;
		case 5:
			// 프로세스 5 => case 4번에서 다음버튼 눌렀을때
			state = time+" GPS 정보가 일치하지 않습니다.\n타지역 퇴근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
			alert_confirm.setTitle("GPS 위치 정보 불일치");
			break;

		}
    	
    	final EditText editBox = new EditText(mContext);
		///////////////////////////////////////////////////// EditBox ////////////////////////////////////////////////////
		if(type != 1){
			editBox.setVisibility(View.VISIBLE);
			editBox.setText("");
			OpenKeyBoard(editBox);
			alert_confirm.setView(editBox);
		}else{
			editBox.setVisibility(View.GONE);
		}
		///////////////////////////////////////////////////// EditBox ////////////////////////////////////////////////////
		
		alert_confirm.setMessage(state).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// 'YES'
            	closeKeyBoard(editBox);
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 'No'
            	closeKeyBoard(editBox);
            	dialog.dismiss();
            }
        });
        final AlertDialog alert = alert_confirm.create();
        alert.show();
        Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Boolean wantToCloseDialog = false;
            	if(type != 1){
            		if(editBox.getText().toString().trim().length() == 0){
            			Toast.makeText(mContext, "사유를 입력하세요.", Toast.LENGTH_SHORT).show();
            			wantToCloseDialog = false;
            		}else{
            			String value2 = temp;
                		if(type != 4){
                			String value1 = "";
                			if(type == 1){
                				value1 = "";
                			}else{
                				value1 = editBox.getText().toString().trim();
                			}
                			// The order swaps as in clock-in: a type 4 reason "sick" followed by a
                			// type 5 reason "site B" gives Leave_Step3(5, "sick", "site B").
                			if(value2.equals("")){
                				// null
                				callback.Leave_Step3(type, value1, value2);
                			}else{
                				// not null
                				callback.Leave_Step3(type, value2, value1);
                			}
                		}else{
                			// type == 4
                			String value1 = editBox.getText().toString().trim();
                			final int mode = 5;
                    		// The type 5 dialog is shown before this one is dismissed below, so
                    		// the second step appears at once.
                    		LeaveDialogPro(mContext, callback, pcallback, time, mode, value1);
                		}
    					wantToCloseDialog = true;
            		}
            	}else{
            		// This is the type 1 path: with an empty temp it ends in Leave_Step3(1, "",
            		// "") and closes the dialog.
            		String value1 = "";
        			String value2 = temp;
        			if(type != 4){
        				if(type == 1){
            				value1 = "";
            			}else{
            				value1 = editBox.getText().toString().trim();
            			}
            			if(value2.equals("")){
            				// null
            				callback.Leave_Step3(type, value1, value2);
            			}else{
            				// not null
            				callback.Leave_Step3(type, value2, value1);
            			}
        			}else{
            			// type == 4
            			value1 = editBox.getText().toString().trim();
            			final int mode = 5;
                		LeaveDialogPro(mContext, callback, pcallback, time, mode, value1);
            		}
            		wantToCloseDialog = true;
            	}
            	
                if(wantToCloseDialog){
                	closeKeyBoard(editBox);
                    alert.dismiss();
                }
                //else dialog stays open.
            }
        });
		
	}
	
	/**
	 * Posts a toggle of the soft keyboard on caller's handler after 100 ms. SHOW_FORCED keeps the
	 * keyboard up until it is explicitly hidden. Because the call toggles, invoking it while the
	 * keyboard is already open would hide it instead.
	 */
	public static void OpenKeyBoard(final View caller){
		caller.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager)caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInputFromWindow(caller.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);  
			}
		}, 100);
	}
	/**
	 * Hides the keyboard for the window that caller belongs to; both dialog buttons and every
	 * programmatic dismiss here call it first.
	 */
	public static void closeKeyBoard(final View caller){
		InputMethodManager imm = (InputMethodManager)caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(caller.getWindowToken(), 0);
	}
	
}
