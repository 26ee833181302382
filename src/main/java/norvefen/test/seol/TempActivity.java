/*
 * Restart step that BaseFragmentActivity opens when an activity is recreated from saved state.
 * onCreate takes the shared activity list, and a background task finishes each activity in it,
 * then waits half a second. Back on the UI thread, the task opens MainActivity and finishes this
 * activity without a transition.
 */
package norvefen.test.seol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.main.MainActivity;
import norvefen.util.DebugLog;
import norvefen.util.GoogleAnalyticsUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class TempActivity extends SherlockActivity {

	ArrayList<Activity> All_Activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_temp);
		// Keeps this reference even if the static field is later cleared; it is null when no list
		// was ever created.
		All_Activity = BaseFragmentActivity.getActivityArray();
		
		DebugLog.d("TempActivity", "테스트실행");
		
		new TempAsyncPro(this).execute();
		
		// GoogleAnalytics
		GoogleAnalyticsUtil.sendGoogleAnalytics(this, this.getClass().getSimpleName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	class TempAsyncPro extends AsyncTask<String, String, String>{

		private Context mContext;
		private String errorCode;
		
		public TempAsyncPro(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			DebugLog.d("TempActivity", "onPreExecute");
		}

		@Override
		protected String doInBackground(String... params) {
			DebugLog.d("TempActivity", "doInBackground");
			
			try {
				// A null list raises NullPointerException here, which is caught so the task
				// continues to the wait.
				for(Activity tmp_activity : All_Activity){
					tmp_activity.finish();
				}
			} catch (NullPointerException e) {
			}
			
			try {
			    
				DebugLog.d("TempActivity", "슬립");
				// The 500 ms pause comes between finishing the old activities and starting
				// MainActivity.
				Thread.sleep(500);
				
		    } catch(Exception e) {
		    }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
						
			DebugLog.d("TempActivity", "피니시완료");
			
			// TempActivity is not a BaseFragmentActivity, so it never appears in the list it just
			// finished.
			Intent intent = new Intent(TempActivity.this, MainActivity.class);
			startActivity(intent);
			TempActivity.this.finish();
			overridePendingTransition(0, 0);
			
			DebugLog.d("TempActivity", "엑티비티종료");
		}
		
	}
}
