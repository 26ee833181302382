/*
 * Shows a splash screen whose background and logo are fetched over HTTPS, with bundled drawables
 * as fallback, then starts a version check and routes the user on from its result code.
 * versionResult either forces an update dialog, shows an error dialog that finishes the activity,
 * or picks a destination from session flags, falling back to an invite check and then to stored
 * join progress. Delayed navigations go through base_changeActivity, which posts a Command to the
 * shared mRouteHandler with a 1500 ms delay. onDestroy clears that handler's queue and cancels a
 * running ChoiceAsyncPro so no late navigation fires from a destroyed activity.
 */
package norvefen.intro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.data.SessionData;
import norvefen.join.JoinCStepOneActivity;
import norvefen.join.JoinCStepTwoActivity;
import norvefen.join.JoinPActivity;
import norvefen.join.JoinTempData;
import norvefen.join.LoginActivity;
import norvefen.main.MainActivity;
import norvefen.test.seol.imageTest.ImageLoadingListener;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

public class IntroActivity extends Activity implements CheckVersionAsync.CheckVersionCallback,
		CheckInvite.CheckInviteCallback {
	/**
	 * Held so onDestroy can cancel the list request that base_changeActivity starts when the
	 * target is ChoiceActivity.
	 */
	private ChoiceAsyncPro mChoiceAsyncPro = null;
	/**
	 * Single handler shared by every CustomHandler; as a static nested class it holds no reference
	 * to the activity, and onDestroy drains its queue.
	 */
	private final MyHandler mRouteHandler = new MyHandler();
	ImageView iv_intro, iv_logo;
	public static final String INTRO_BG_ID = "nffice_intro_bg";
	public static final String INTRO_LOGO_ID = "nffice_intro_logo";
	public static final String INTRO_LANDING_ID = "nffice_intro_landing";
	public static final String INTRO_LANDING_BG_ID =
			"nffice_intro_landing_bg";

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		// Window features must be requested before setContentView below, or the framework throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.a_intro );
		// setInit must run before the two image loads, because they write into the views it looks
		// up; checkVersion then starts the asynchronous routing.
		setInit();
		setIntroBG();
		setIntroLOGO();
		checkVersion();

		GoogleAnalyticsUtil.sendGoogleAnalytics( this, getClass().getSimpleName() );
	}

	public void setInit() {
		iv_intro = (ImageView) findViewById( R.id.iv_intro );
		iv_logo = (ImageView) findViewById( R.id.iv_logo );
	}

	/**
	 * Requests the background image (page "101") into iv_intro, but every callback hides that
	 * view; the picture ends up as the window background instead, either the downloaded bitmap or
	 * the bundled intro_bg on failure.
	 */
	public void setIntroBG() {
		Map<String, Object> Bg_Params = new HashMap<String, Object>();
		Bg_Params.put( "page", "101" );

		ImageUtil.setHttpsImage( IntroActivity.this,
				"https://www.portal.example//_app/img/intro", iv_intro, Bg_Params,
				INTRO_BG_ID, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted( View view ) {
						( (ImageView) view ).setVisibility( View.GONE );
					}

					@Override
					public void onLoadingFailed( View view ) {
						( (ImageView) view ).setVisibility( View.GONE );
						getWindow().setBackgroundDrawableResource(
								R.drawable.intro_bg );
					}

					@Override
					public void onLoadingComplete( View view, Bitmap loadedImage ) {
						( (ImageView) view ).setVisibility( View.GONE );
						BitmapDrawable drawable = new BitmapDrawable(
								getResources(), loadedImage );
						getWindow().setBackgroundDrawable( drawable );
					}
				} );
	}

	/**
	 * Requests the logo (page "100") into iv_logo and hides it while loading; on success it fades
	 * in with R.anim.alpha, and on failure it shows the bundled intro_logo.
	 */
	public void setIntroLOGO() {
		Map<String, Object> Logo_Params = new HashMap<String, Object>();
		Logo_Params.put( "page", "100" );

		ImageUtil.setHttpsImage( IntroActivity.this,
				"https://www.portal.example//_app/img/intro", iv_logo, Logo_Params,
				INTRO_LOGO_ID, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted( View view ) {
						( (ImageView) view ).setVisibility( View.GONE );
					}

					@Override
					public void onLoadingFailed( View view ) {
						( (ImageView) view ).setVisibility( View.VISIBLE );
						( (ImageView) view )
								.setImageResource( R.drawable.intro_logo );
					}

					@Override
					public void onLoadingComplete( View view, Bitmap loadedImage ) {
						Animation anima = AnimationUtils.loadAnimation(
								IntroActivity.this, R.anim.alpha );
						( (ImageView) view ).startAnimation( anima );
						( (ImageView) view ).setVisibility( View.VISIBLE );
						( (ImageView) view ).setImageBitmap( loadedImage );
					}
				} );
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed Commands so none of them starts an activity after this one is
		// gone.
		mRouteHandler.removeCallbacksAndMessages( null );

		// cancel(true) is called only while the task is RUNNING; a pending or finished task is
		// left as is.
		if ( ( mChoiceAsyncPro != null )
				&& mChoiceAsyncPro.getStatus() == AsyncTask.Status.RUNNING ) {
			mChoiceAsyncPro.cancel( true );
		}
	}

	/**
	 * 버전
	 * 
	 */
	private void checkVersion() {

		// 현재버전
		int version = 0;

		// Reads this package's own versionCode; if the lookup fails, version stays 0 and the
		// stored code is not raised.
		try {
			PackageInfo packageInfo =
					getPackageManager().getPackageInfo( getPackageName(), 0 );
			version = packageInfo.versionCode;
		} catch ( PackageManager.NameNotFoundException e ) {}

		SessionData session = new SessionData( getApplicationContext() );
		// Updates the session only when the stored code is below the installed one, e.g. stored 5
		// and installed 6; equal or higher stored values are left alone.
		if ( session.getVersionCode() < version ) {
			session.setVersionCode( getApplicationContext() );
		}

		// The result arrives later in versionResult through the CheckVersionCallback this activity
		// implements.
		new CheckVersionAsync( getApplicationContext(), this ).execute();
	}

	@Override
	public void versionResult( int event ) {
		// 30100 forces an update, -1 and 30102 continue into routing, -3 shows a network message,
		// and any other code shows a retry-later message; each of these dialogs finishes the
		// activity when its button is pressed.
		switch ( event ) {
		case 30100:
			DialogUtil.AlertDailog_addTitle(
					this,
					"사용중인 엔피스 버전이 낮습니다.\n새로운 버전을 설치해주세요.",
					"버전 확인",
					"확인",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							// Opens the store page for this package, then closes the splash so the
							// outdated app goes no further.
							Intent marketLaunch =
									new Intent( Intent.ACTION_VIEW );
							marketLaunch.setData( Uri
									.parse( "market://details?id=net.norvefen.nffice" ) );
							startActivity( marketLaunch );
							finish();
						}
					} );

			break;
		case -1:
		case 30102:
			SessionData session = new SessionData( getApplicationContext() );
			CustomHandler handler = new CustomHandler();

			// A joined, logged-in user goes to main and a joined, logged-out user goes to login,
			// both after the handler delay; a non-member gets an invite check whose result comes
			// back in inviteResult.
			if ( session.isJoin() ) { // 회원
				if ( session.isLogin() ) { // 로그인
					changeMainActivity( this, handler );

				} else { // 로그아웃

					changeLoginActivity( this, handler );
				}
			}
			else {
				new CheckInvite( getApplicationContext(), this )
						.execute( "" );
			}

			break;

		case -3:
			DialogUtil.AlertDailog( this,
					"네트워크 상태를 확인해주세요.", "확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog, int which ) {
							finish();
						}
					} );
			break;

		default:
			DialogUtil.AlertDailog( this,
					"잠시후에 다시 접속해주세요.", "확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog, int which ) {
							finish();
						}
					} );
			break;
		}
	}

	/**
	 * 초대 API 결과값
	 * 
	 * @param event
	 */
	@Override
	public void inviteResult( int event ) {
		// -1 sends the user at once to JoinPActivity stacked on ChoiceActivity; any other value
		// resumes from the stored join progress.
		switch ( event ) {
		case -1: // 회원가입 안되어있으면

			choiceBaseStepChangeAcitivty( this, JoinPActivity.class );
			break;

		default:

			CustomHandler handler = new CustomHandler();
			joinCheckProcess( this, handler );

			break;
		}

	}

	/**
	 * Empty body: a back press does nothing on this screen, so it cannot be dismissed while
	 * routing is under way.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 핸들러와 Command 인터페이스
	 */
	private interface Command {
		/**
		 * Deferred navigation step; CustomHandler queues it and MyHandler runs it when the message
		 * is delivered.
		 */
		void execute();
	}

	/**
	 * 사용자 핸들러
	 * 
	 */
	private class CustomHandler {
		/**
		 * Each send waits 1.5 s, so on delayed routes the splash stays up at least this long after
		 * a result arrives.
		 */
		private static final int DELAY_TIME = 1500;
		private MyHandler handler;

		/**
		 * Binds to the activity's one mRouteHandler, so the messages of every instance are removed
		 * together in onDestroy.
		 */
		public CustomHandler() {
			handler = mRouteHandler;
		}

		public void send( Command command ) {
			// obtainMessage takes a message from the pool; the Command travels in obj, which is
			// the only field MyHandler inspects.
			Message message = handler.obtainMessage();
			message.obj = command;

			handler.sendMessageDelayed( message, DELAY_TIME );
		}
	}

	/**
	 * Custom 핸들러
	 * 
	 */
	private static class MyHandler extends Handler {
		@Override
		public void handleMessage( Message msg ) {
			// Messages whose obj is not a Command are ignored.
			if ( msg.obj instanceof Command ) {
				( (Command) msg.obj ).execute();
			}
		}
	}

	/**
	 * 엑티비티 넘겨 줄 부분
	 * 
	 * @param activity
	 * @param targetActivity
	 * @param handler
	 */
	private void base_changeActivity( Activity activity,
			Class<?> targetActivity, CustomHandler handler ) {
		// Everything runs inside the delayed Command. For ChoiceActivity it first fetches the list
		// through ChoiceAsyncPro with "1" and navigates only if the event is 1, passing count as
		// the "page" extra; e.g. ChoiceResult(1, 3) starts ChoiceActivity with page=3. Any other
		// target is started at once and the intro is finished.
		handler.send( new Command() {

			@Override
			public void execute() {
				if ( targetActivity == ChoiceActivity.class ) {
					System.out.println( "같음?" );
					// 메이져 리스트 가져오는
					final ChoiceAsyncPro.ChoiceCallback callback =
							new ChoiceAsyncPro.ChoiceCallback() {
								@Override
								public void ChoiceResult( int event, int count ) {
									if ( event == 1 ) {
										Intent intent =
												new Intent(
														activity.getApplicationContext(),
														targetActivity );
										intent.putExtra( "page", count );
										activity.startActivity( intent );

										overridePendingTransition(
												android.R.anim.fade_in,
												android.R.anim.fade_out );
										activity.finish();

									} else {
										DialogUtil.AlertDailog(
												IntroActivity.this,

												"잠시후에 다시 접속해주세요.", "확인",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which ) {
														finish();
													}
												} );
									}

								}
							};

					// Stored in the field so onDestroy can cancel it if the activity is destroyed
					// before the result returns.
					mChoiceAsyncPro = (ChoiceAsyncPro) new ChoiceAsyncPro( IntroActivity.this, callback )
							.execute( String.valueOf( 1 ) );
				} else {
					Intent intent =
							new Intent(
									activity.getApplicationContext(),
									targetActivity );
					activity.startActivity( intent );

					overridePendingTransition( android.R.anim.fade_in,
							android.R.anim.fade_out );
					activity.finish();
				}
			}
		} );

	}

	private void changeChoiceActivity( Activity activity, CustomHandler handler ) {
		base_changeActivity( activity, ChoiceActivity.class, handler );
	}

	private void changeMainActivity( Activity activity, CustomHandler handler ) {
		base_changeActivity( activity, MainActivity.class, handler );
	}

	private void changeLoginActivity( Activity activity, CustomHandler handler ) {
		base_changeActivity( activity, LoginActivity.class, handler );
	}

	/**
	 * Starts ChoiceActivity, then the step activity with the same intent, so the NO_ANIMATION flag
	 * applies to both and the step sits above the choice screen. Unlike base_changeActivity, this
	 * runs immediately without the handler delay.
	 */
	private void choiceBaseStepChangeAcitivty( Activity activity,
			Class<?> StepActivity ) {
		Intent intent = new Intent();
		intent.setClass( activity, ChoiceActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		startActivity( intent );

		intent.setClass( activity, StepActivity );
		startActivity( intent );
		IntroActivity.this.overridePendingTransition(
				android.R.anim.fade_in,
				android.R.anim.fade_out );
		finish();
	}

	/**
	 * 가입중인 정보 체크
	 * 
	 */
	private void joinCheckProcess( Activity activity, CustomHandler handler ) {
		// The stored step picks the resume point: 1 opens JoinCStepOneActivity and 4 opens
		// JoinPActivity. Steps 2 and 3 resume only if isTokenValidate is true; otherwise the
		// temporary join data is wiped and ChoiceActivity opens after the delay. Any other step
		// value goes to ChoiceActivity.
		final JoinTempData joinSession = new JoinTempData(
				getApplicationContext() );
		// 가입중인경우
		switch ( joinSession.getStep() ) {

		case 1: // 가입중+ 선택 단계
			choiceBaseStepChangeAcitivty( activity, JoinCStepOneActivity.class );
			break;

		case 2: // 가입중 + 회사 단계

			if ( joinSession.isTokenValidate() ) { // 가입이 되어있이면

				choiceBaseStepChangeAcitivty( activity,
						JoinCStepTwoActivity.class );

			} else { // 회원가입이 되어 있는 상태가 아니면 모든 세션 삭제후 선택 페이지 이동

				joinSession.removeAllPreferences();

				base_changeActivity( activity,
						ChoiceActivity.class, handler );
			}
			break;
		case 3: // 가입중 + 회원 단계

			if ( joinSession.isTokenValidate() ) { // 가입이 되어있이면

				choiceBaseStepChangeAcitivty( activity, JoinPActivity.class );
			} else { // 회원가입이 되어 있는 상태가 아니면 모든 세션 삭제후 선택 페이지 이동
				joinSession.removeAllPreferences();

				base_changeActivity( activity,
						ChoiceActivity.class, handler );
			}
			break;
		case 4: // 가입중 + 회원 + 초대 단계

			choiceBaseStepChangeAcitivty( activity, JoinPActivity.class );
			break;
		default:// 아무것도 아닐시 선택페이지로 이동
			changeChoiceActivity( activity, handler );
			break;
		}
	}
}
