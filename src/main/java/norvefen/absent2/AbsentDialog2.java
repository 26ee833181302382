/*
 * Builds the attendance check-in and check-out dialogs, plus three GPS-related notices.
 * GoWorkDialog and LeaveDialog read a time in milliseconds, a flag and a workPlace string from the
 * map. They pick one of four modes and pass it to GoWorkDialogPro or LeaveDialogPro, which build
 * the dialog and, when a reason is needed, an input box. A confirmed dialog reports through
 * callback.AbsentResult. Mode 4 instead opens a second mode-5 dialog that carries the first
 * reason, so the callback fires only after both reasons are entered. The keyboard helpers open and
 * close the soft input around that box.
 */
package norvefen.absent2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import norvefen.util.DateUtil;

import java.util.HashMap;

// 출퇴근 체크 Dialog
public class AbsentDialog2 {

	//출근 하시겠습니까?
	public static void GoWorkDialog(final Context mContext, HashMap<String, String> values, 
									final AbsentCheckFragment2.AbsentDialogCallback callback ) {

		// 메소드 인수값으로부터, 필요한 데이터만 선언
		final String go_goWorkTime = values.get("goWorkTime");	//출근 시간
		// The time arrives as a numeric string; a null or non-numeric value throws
		// NumberFormatException here, before any dialog is built.
		final String time = DateUtil.changeDateTime2(Long.valueOf(go_goWorkTime));
		final String go_flag = values.get("flag");				//지각
		final String go_workPlace = values.get("workPlace");	//타지점

		// 4가지 케이스로 나눠서, 각 Dialog의 메세지별로 작업 해당 정수값만 넘김
		int mode = 0;
		// Mode depends on which of flag and workPlace are empty. Both empty gives 1; only flag set
		// and equal to "2" gives 2; only workPlace set and starting with "2" gives 3; both set,
		// with flag "2" and workPlace starting with "2", gives 4. Any other combination, e.g. flag
		// "1" with an empty workPlace, shows no dialog. A null flag or workPlace throws
		// NullPointerException.
		if ((go_flag.equals("")&&go_workPlace.equals(""))) {
			mode=1;
			GoWorkDialogPro(mContext,time,mode,"",callback);
		} else if ((!go_flag.equals(""))&&go_workPlace.equals("")) {
			if (go_flag.equals("2")) {
				mode=2;
				GoWorkDialogPro(mContext,time,mode,"",callback);
			}
		} else if (go_flag.equals("")&&(!go_workPlace.equals(""))) {
			if (go_workPlace.substring(0,1).equals("2")) {
				mode=3;
				GoWorkDialogPro(mContext,time,mode,"",callback);
			}
		} else if ((go_flag.equals("2"))&&(go_workPlace.substring(0,1)).equals("2")) {
			mode=4;
			GoWorkDialogPro(mContext,time,mode,"",callback);
		}
	}
	
	/**
	 * Shows the dialog for one mode. Type 1 needs no reason; types 2, 3 and 5 require a reason
	 * before the callback fires; type 4 collects the first reason and chains into type 5. temp
	 * carries the reason from the type-4 step and is empty when called from GoWorkDialog.
	 */
	public static void GoWorkDialogPro(final Context mContext, final String time, final int type, final String temp,
										final AbsentCheckFragment2.AbsentDialogCallback callback) {

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		
		String state="";
		// Any type outside 1 to 5 leaves the title unset and the message empty.
		switch (type) {
			case 1:	//정상 출근, 사유 입력 없이 바로 출근
				state = time+" 출근하셨습니다.\n출근하시겠습니까?";
				alert_confirm.setTitle("출근");
				break;
			case 2:	//지각
				state = time+" 출근하셨습니다.\n지각 사유를 입력해주세요.";
				alert_confirm.setTitle("지각");
				break;
			case 3: //타지점
				state = time + " 근무지 정보가 일치하지 않습니다.\n타지역 출근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
				alert_confirm.setTitle("근무지 위치 정보 불일치");
				break;
			case 4: //지각+타지점
				state = time+" 출근하셨습니다.\n지각 사유를입력해 주세요.";
				alert_confirm.setTitle("지각");
				break;
			case 5: //지각 사유 입력 후 타지점 사유 입력
				state = time + " 근무지 정보가 일치하지 않습니다.\n타지역 출근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
				alert_confirm.setTitle("근무지 위치 정보 불일치");
				break;
		default:
			break;
		}
		
		final EditText editBox = new EditText(mContext);
		// Type 1 never attaches the box to the dialog; every other type attaches it and asks for
		// the keyboard.
		if (type == 1) {
			editBox.setVisibility(View.GONE);
		} else {
			editBox.setVisibility(View.VISIBLE);
			editBox.setText("");
			OpenKeyBoard(editBox);
			alert_confirm.setView(editBox);
		}

		// '확인' 버튼 클릭 리스너 등록
		alert_confirm.setMessage(state).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
			// This listener only makes the builder create the button; the handler installed after
			// show() replaces it for positive clicks.
			public void onClick(DialogInterface dialog, int which) {
				closeKeyBoard(editBox);
			}
		}).setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeKeyBoard(editBox);
						dialog.dismiss();
					}
				});

		// show() must come before getButton, which returns null until the dialog has been shown.
		final AlertDialog alert = alert_confirm.create();
		alert.show();

		// 오버라이드 된 버튼 클릭
		Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		// Replacing the button's click listener stops the automatic dismiss, so an empty reason
		// can keep the dialog open with a toast.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				System.out.println("type= "+type);

				Boolean wantToCloseDialog;
				String value1="";
				String value2="";
				if (type != 1) {

					// Length is checked after trimming, so input of only spaces is rejected like
					// an empty reason.
					if (editBox.getText().toString().trim().length() == 0) {
						Toast.makeText(mContext, "사유를 입력하세요.", Toast.LENGTH_SHORT).show();
						wantToCloseDialog = false;
					} else {

						// For type 5 this is the reason typed in the type-4 dialog; otherwise it
						// is the empty temp.
						value2 = temp;

						if (type != 4) {

							if (type == 1) {
								value1 = "";
							} else {
								value1 = (editBox.getText().toString().trim());
							}

							System.out.println("value1= " + value1);
							System.out.println("value2= " + value2);

							// With no earlier reason the callback gets (type, reason, ""); after a
							// chain it gets (5, first reason, second reason). Example: flag "2"
							// and a workPlace starting with "2" give mode 4; the user types A,
							// mode 5 opens with temp A, then typing B yields AbsentResult(5, "A",
							// "B").
							if (value2.equals("")) {
								callback.AbsentResult(type, value1, value2);
							} else {
								callback.AbsentResult(type, value2, value1);
							}

						} else {
							value1 = (editBox.getText().toString().trim());
							// The type-4 dialog is dismissed right after this, because
							// wantToCloseDialog becomes true, leaving only the type-5 dialog on
							// screen.
							GoWorkDialogPro(mContext, time, 5, value1, callback);
						}

						wantToCloseDialog = true;
					}
				} else {
					// With temp empty, as GoWorkDialog passes it, type 1 ends with the callback
					// receiving (1, "", "").
					value2 = temp;

					if (type != 4) {

						if (type == 1) {
							value1 = "";
						} else {
							value1 = (editBox.getText().toString().trim());
						}

						if (value2.equals("")) {
							callback.AbsentResult(type, value1, value2);
						} else {
							callback.AbsentResult(type, value2, value1);
						}

					} else {
						value1 = (editBox.getText().toString().trim());
						GoWorkDialogPro(mContext, time, 5, value1, callback);
					}

					wantToCloseDialog = true;
				}
				// The keyboard is hidden while the dialog window, whose token the box uses, still
				// exists.
				if (wantToCloseDialog) {
					closeKeyBoard(editBox);
					alert.dismiss();
				}
			}
		});
	}

	//퇴근 하시겠습니까
	public static void LeaveDialog(final Context mContext, HashMap<String, String> values,
											final AbsentCheckFragment2.AbsentDialogCallback callback ) {
		
		// 메소드 인수값으로부터, 필요한 데이터만 선언
		final String leave_leaveWorkTime = values.get("leaveWorkTime");	//퇴근 시간
		// Same rule as check-in: a null or non-numeric leaveWorkTime throws NumberFormatException.
		final String time = DateUtil.changeDateTime2(Long.valueOf(leave_leaveWorkTime));
		final String leave_flag = values.get("flag");				//조퇴
		final String leave_workPlace = values.get("workPlace");	//타지점

		// 4가지 케이스로 나눠서, 각 Dialog의 메세지별로 작업 해당 정수값만 넘김
		int mode = 0;
		
			// Same selection as check-in, but flag "4" or "5" takes the place of "2", and
			// workPlace is tested on its second character. A workPlace shorter than two characters
			// therefore throws StringIndexOutOfBoundsException in the last two branches.
			if ((leave_flag.equals("")&&leave_workPlace.equals(""))) {
				mode=1;
				LeaveDialogPro(mContext,time,mode,"",callback);
			} else if ((!leave_flag.equals(""))&&leave_workPlace.equals("")) {
				if (leave_flag.equals("4")||leave_flag.equals("5")) {
					mode=2;
					LeaveDialogPro(mContext,time,mode,"",callback);
				}
			} else if (leave_flag.equals("")&&(!leave_workPlace.equals(""))) {
				if (leave_workPlace.substring(1,2).equals("2")) {
					mode=3;
					LeaveDialogPro(mContext,time,mode,"",callback);
				}
			} else if ((leave_flag.equals("4")||leave_flag.equals("5"))&&(leave_workPlace.substring(1,2)).equals("2")) {
				mode=4;
				LeaveDialogPro(mContext,time,mode,"",callback);
			}
		}

	/**
	 * Mirrors GoWorkDialogPro with check-out texts: type 4 chains into type 5 with its reason in
	 * temp, and the positive button is overridden after show() for the same reason.
	 */
	public static void LeaveDialogPro(final Context mContext, final String time, final int type, final String temp,
										final AbsentCheckFragment2.AbsentDialogCallback callback) {
		
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		
		String state="";
		switch (type) {
			case 1:	//정상 퇴근, 사유 입력 없이 바로 퇴근
				state = time+" 퇴근하시겠습니까?";
				alert_confirm.setTitle("퇴근");
				break;
			case 2:	//조퇴
				state = time+" 조퇴 사유를 입력해주세요.";
				alert_confirm.setTitle("조퇴");
				break;
			case 3: //타지점
				state = time + " 근무지 정보가 일치하지 않습니다.\n타지역 퇴근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
				alert_confirm.setTitle("근무지 위치 정보 불일치");
				break;
			case 4: //조퇴+타지점
				state = time+" 조퇴 사유를 입력해주세요.";
				alert_confirm.setTitle("조퇴");
				break;
			case 5: //조퇴 사유 입력 후 타지점 사유 입력
				state = time + " 근무지 정보가 일치하지 않습니다.\n타지역 퇴근시나 특정사유가 있을 경우, 사유를 입력해주세요.";
				alert_confirm.setTitle("근무지 위치 정보 불일치");
				break;
			default:
				break;
		}

		// Type 1 leaves this box detached; any other type attaches it and opens the keyboard.
		final EditText editBox = new EditText(mContext);

		if (type == 1) {
			editBox.setVisibility(View.GONE);
		} else {
			editBox.setVisibility(View.VISIBLE);
			editBox.setText("");
			OpenKeyBoard(editBox);
			alert_confirm.setView(editBox);
		}

		// '확인' 버튼 클릭 리스너 등록
		alert_confirm.setMessage(state).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeKeyBoard(editBox);
					}
				}).setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeKeyBoard(editBox);
						dialog.dismiss();
					}
				});

		final AlertDialog alert = alert_confirm.create();
		alert.show();

		// 오버라이드 된 버튼 클릭
		Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean wantToCloseDialog;
				String value1="";
				String value2="";
				if (type != 1) {

					// Length is checked after trimming, so whitespace-only input is rejected.
					if ((editBox.getText().toString().trim().length() == 0)) {
						Toast.makeText(mContext, "사유를 입력하세요.", Toast.LENGTH_SHORT).show();
						wantToCloseDialog = false;
					} else {

						value2 = temp;

						if (type != 4) {

							if (type == 1) {
								value1 = "";
							} else {
								value1 = (editBox.getText().toString().trim());
							}

							// Argument order matches check-in, e.g. chained reasons A then B give
							// AbsentResult(5, "A", "B").
							if (value2.equals("")) {
								callback.AbsentResult(type, value1, value2);
							} else {
								callback.AbsentResult(type, value2, value1);
							}

						} else {
							value1 = (editBox.getText().toString().trim());
							// Opens the follow-up type-5 dialog; this dialog closes right after.
							LeaveDialogPro(mContext, time, 5, value1, callback);
						}

						wantToCloseDialog = true;
					}
				} else {
					value2 = temp;

					if (type != 4) {

						if (type == 1) {
							value1 = "";
						} else {
							value1 = (editBox.getText().toString().trim());
						}

						if (value2.equals("")) {
							callback.AbsentResult(type, value1, value2);
						} else {
							callback.AbsentResult(type, value2, value1);
						}

					} else {
						value1 = (editBox.getText().toString().trim());
						LeaveDialogPro(mContext, time, 5, value1, callback);
					}

					wantToCloseDialog = true;
				}
				if (wantToCloseDialog) {
					closeKeyBoard(editBox);
					alert.dismiss();
				}
			}
		});
	}

	/**
	 * Offers a jump to the device location settings through AbsentUtil2.showGpsOption; the builder
	 * buttons dismiss the dialog on their own after a click.
	 */
	public static void isGPS_Dialog(final Context mContext) {

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setTitle("GPS 위치 정보 사용 설정");
		alert_confirm.setMessage("위치 정보 기능이 해제되어 있습니다.\n단말기의 '환경 설정 > 위치(장소) 및 보안'에서 '무선 네트워크 사용' 또는 'GPS 위성 사용'을 선택한 다음 다시 시도해 주세요.")
				.setPositiveButton(
						"환경설정",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 함수를 통해 GPS 설정창으로 이동
								AbsentUtil2.showGpsOption(mContext);
							}
						}).setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					// The empty handler still shows the cancel button; the dialog closes by
					// itself.
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = alert_confirm.create();
		alert.show();

	}

	/**
	 * One-button notice with no callback; the caller only waits for the user to retry.
	 */
	public static void isGPS_LongTime(final Context mContext) {

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setTitle("경고");
		alert_confirm.setMessage("GPS 신호가 약합니다. 잠시 후 다시 시도 해주세요.")
				.setPositiveButton(
						"확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = alert_confirm.create();
		alert.show();

	}


	/**
	 * Same one-button notice pattern, asking the user to press the find-my-location button first.
	 */
	public static void isTrakingOnDialog(final Context mContext) {

		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setTitle("경고");
		alert_confirm.setMessage("내 위치 찾기 버튼을 눌러주세요.")
				.setPositiveButton(
						"확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = alert_confirm.create();
		alert.show();

	}

	//Dialog에 키패드 자동 오픈
	public static void OpenKeyBoard(final View caller) {
		// Runs after 100 ms so the box is attached to the dialog window when the request uses its
		// token. toggleSoftInputFromWindow toggles, so if the keyboard is already open this hides
		// it.
		caller.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) caller.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(caller.getApplicationWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
			}
		}, 100);
	}

	//Dialog에 키패드 자동 닫기
	public static void closeKeyBoard(View caller) {
		InputMethodManager imm = (InputMethodManager) caller.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Takes the token from the view's own window, so it must run before that window is
		// dismissed.
		imm.hideSoftInputFromWindow(caller.getWindowToken(), 0);
	}

}
