/*
 * Base for the signup screens: it sets up the action bar with the join title, reports screen views
 * to Google Analytics, and guards leaving with a double-press check. The first back or action-bar
 * home press only shows a toast and starts a BackPressCount timer, whose finishTime callback
 * re-arms the guard. A second press before then abandons signup through homeBtnAction, which sends
 * a reset request for the stored signup token and wipes the local join data.
 */
package norvefen.join;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.util.BackPressCount;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ServerConnector;
import norvefen.views.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class JoinBaseActivity extends SherlockActivity implements BackPressCount.BackCallBack {

	/**
	 * 뒤로 버튼 두번 클릭 체크
	 */
	private boolean isTwoClickBack;

	/**
	 * 가입 토큰 초기화 요청 작업
	 */
    private HomeActionAsyncTask mHomeAsync;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		isTwoClickBack = false;

		// 타이틀바 생성
		ViewUtil.setActionBar( getSupportActionBar(), this );

		// 타이틀 수정
		getSupportActionBar().setTitle( "가입" );

		// 구글 애널리틱스 조회수 추가
		GoogleAnalyticsUtil.sendGoogleAnalytics(
				this, getClass().getSimpleName() );
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance( this ).reportActivityStart( this );
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance( this ).reportActivityStop( this );
	}

	/**
	 * 콜백 부분
	 */
	@Override
	public void finishTime() {
		isTwoClickBack = false;
	}

	@Override
	public void onBackPressed() {

		if ( !isTwoClickBack ) {
			Toast.makeText( getApplicationContext(),
					"'뒤로'버튼을 한번더 클릭 하시면 처음으로 돌아갑니다.", Toast.LENGTH_SHORT ).show();
			BackPressCount timer = new BackPressCount( this );
			timer.start();
			// Always becomes true here, since this branch runs only when the flag was false.
			isTwoClickBack = ( !isTwoClickBack ) ? true : false;
		} else {
			// super.onBackPressed finishes the activity; the token reset and the transition follow
			// it.
			super.onBackPressed();

			homeBtnAction();
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		}
	}

	/**
	 * 홈 버튼 클릭 초기화 하는 메소드
	 * @param btn
	 */
	public void HomeBtnOnClickInit( Button btn ) {
		// This button skips the double-press guard and leaves at once.
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				homeBtnAction();
				finish();

				overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
			}
		} );
	}

	public void homeBtnAction() {

		JoinTempData mJoinTempData = new JoinTempData( getApplicationContext() );
		String token = mJoinTempData.getToken();
		// The reset request is sent only when a token is stored and no earlier request is still
		// pending or running; the local join data is wiped in every case.
		if ( !token.equals( "" ) ) {
			if ( mHomeAsync == null
					|| mHomeAsync.getStatus() == AsyncTask.Status.FINISHED ) {
				mHomeAsync =
						(HomeActionAsyncTask) new HomeActionAsyncTask()
								.execute( token );
			}
		}
		mJoinTempData.removeAllPreferences();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// 액션바에 추가된 버튼을 누를시
		switch ( item.getItemId() ) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			if ( !isTwoClickBack ) {
				Toast.makeText( getApplicationContext(),
						"'뒤로'버튼을 한번더 클릭 하시면  처음으로 돌아갑니다.", Toast.LENGTH_SHORT )
						.show();
				BackPressCount timer = new BackPressCount( this );
				timer.start();
				isTwoClickBack = ( !isTwoClickBack ) ? true : false;
			} else {
				homeBtnAction();
				finish();
				overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
			}

			break;

		default:
			break;

		}
		// The home item still falls through to the superclass handler.
		return super.onOptionsItemSelected( item );
	}

	/**
	 * 뒤로 버튼 관련 (가입 토큰 초기화 요청)
	 * 
	 */
	private class HomeActionAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground( String... params ) {

			Map<String, Object> values = new HashMap<String, Object>();

			values.put( "token", params[0] );

			// The response is only logged; the task returns null and nothing reads its result.
			String result = ServerConnector.httpsRequest( "https://www.portal.example/_app/signup/intro", values );

			Log.d( "home", "reset =" + result );
			return null;
		}

	}

}
