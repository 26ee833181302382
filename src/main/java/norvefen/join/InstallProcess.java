/*
 * Runs a login followed by the initial sync chain, started from the constructor. After LoginAsync
 * succeeds, a first-time member goes through GroupAsync, MemberAsync and DocAsync in that order,
 * each started from the previous callback only when its event is -1. A failing sync step hands its
 * code to ProcessError, while an already-joined user goes straight to MainActivity.
 */
package norvefen.join;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import norvefen.data.SessionData;
import norvefen.error.ProcessError;
import norvefen.fellow.group.GroupAsync;
import norvefen.fellow.member.MemberAsync;
import norvefen.main.MainActivity;

public class InstallProcess implements LoginAsync.LoginCallback, GroupAsync.GroupCallback, MemberAsync.MemberCallback,
        DocAsync.DocCallback {

	Activity mActivity;

	String mCid;
	String mId;
	String mPw;

	SessionData mSession;

	public InstallProcess( Activity activity, String cid, String id, String pw ) {
		mActivity = activity;

		mCid = cid;
		mId = id;
		mPw = pw;

		mSession = new SessionData( mActivity );

		new LoginAsync( mActivity, this ).execute(
				mCid, mId, mPw );

	}

	@Override
	public void loginResult( int event ) {
		// A login result other than -1 does nothing here.
		if ( -1 == event ) {
			if ( mSession.isJoin() ) {

				mSession.setLogin( true );

				changeMain();

			} else {
				// Marked as joined before syncing, so a later successful login takes the joined
				// path even if a sync step fails.
				mSession.setJoin( true );
				new GroupAsync( mActivity, GroupAsync.TYPE_INSTALL, this, true ).execute( "" );

			}
		}

	}

	@Override
	public void groupResult( int event ) {
			if ( -1 == event ) {

				new MemberAsync( mActivity, MemberAsync.TYPE_INSTALL, this, true ).execute( "" );
			} else {
				// 에러가 난상태입니다.

				new ProcessError( mActivity, event, "동기화를 실패 하였습니다." );
			}

	}

	@Override
	public void memberResult( int event ) {
		if ( -1 == event ) { // 회원 동기화

			new DocAsync( mActivity, DocAsync.TYPE_INSTALL, this, true ).execute( "" );

		} else {
			// 에러가 난상태입니다.
			new ProcessError( mActivity, event, "동기화를 실패 하였습니다." );
		}
	}

	@Override
	public void docResult( int event ) {
		if ( -1 == event ) {

			changeMain();

		} else {
			// 에러가 난상태입니다.
			new ProcessError( mActivity, event, "동기화를 실패 하였습니다." );
		}
	}

	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public void changeMain() {
		mSession.setLogin( true );
		Intent i = new Intent( mActivity, MainActivity.class );
		// NEW_TASK with CLEAR_TASK makes MainActivity the sole activity of a fresh task, so back
		// cannot return into the join screens.
		i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		mActivity.startActivity( i );
        mActivity.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
        mActivity.finish();
	}

}
