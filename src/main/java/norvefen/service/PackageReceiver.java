/*
 * Restarts ConnectionService after this app itself has been updated, provided the session shows
 * the user has joined and is logged in. Install and remove events are only logged.
 */
package norvefen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norvefen.data.SessionData;

public class PackageReceiver extends BroadcastReceiver {
	
	SessionData mSession;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mSession = new SessionData(context);
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            System.out.println("앱 설치");
 
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            System.out.println("앱 삭제");
 
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            System.out.println("앱 업데이트");
            // For package broadcasts, the scheme-specific part of the data URI is the package
            // name, so updates to other apps are ignored.
            if(intent.getData() != null && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())
            		&& mSession.isJoin() && mSession.isLogin()){
            	System.out.println("업데이트 후 서비스실행");
            	Intent i = new Intent(context,ConnectionService.class);
        		context.startService(i);
            }
        }
	}
}
