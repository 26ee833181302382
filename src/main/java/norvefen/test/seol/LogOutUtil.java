/*
 * Logs the user out after confirmation. On OK it empties the session, settings and join preference
 * stores, marks and stops ConnectionService, clears application data, finishes every activity in
 * BaseFragmentActivity's shared list, and opens IntroActivity. The context passed in must be an
 * Activity, because it is cast and finished.
 */
package norvefen.test.seol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import norvefen.NfficeApplication;
import norvefen.data.SessionData;
import norvefen.intro.IntroActivity;
import norvefen.join.JoinTempData;
import norvefen.service.ConnectionService;
import norvefen.util.DialogUtil;

public class LogOutUtil {

	/**
	 * 로그아웃.
	 */
	public static void LogOut(final Context context) {
		// 확인/취소 다이얼로그 표시
		DialogUtil.AlertDailog_addTitle_okcancle(context,
				"로그아웃을 하시면 대화 내용이 모두 삭제됩니다.\n로그아웃을 진행하시겠습니까?",
				"로그아웃", "확인", "취소",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The open preferences outlive their deleted files: empty them first.
						new SessionData(context).removeAllPreferences();
						new SettingManager(context).removeAllPreferences();
						new JoinTempData(context).removeAllPreferences();
						// As DialogUtil.LogoutDialog: the service would go on as the old user.
						ConnectionService.isTokenER = true;
						context.stopService(new Intent(context, ConnectionService.class));
						// 애플리케이션 데이터 삭제
						NfficeApplication.getInstance()
								.clearApplicationData();

						// The shared list must exist at this point; it does once any
						// BaseFragmentActivity has been created and the list has not since been
						// cleared.
						for (int i = 0; i < BaseFragmentActivity.getActivityArray()
								.size(); i++) {
							BaseFragmentActivity.getActivityArray().get(i)
									.finish();
						}
						Intent intent = new Intent(context,
								IntroActivity.class);
						// FLAG_ACTIVITY_CLEAR_TASK asks for the task to be cleared so the login
						// flow does not return to old screens.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
						
						((Activity)context).finish();

						// Runs last, after the activities, including the caller, have been told to
						// finish.
						dialog.dismiss();

					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
}
