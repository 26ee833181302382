/*
 * Background task that, for TYPE_INSTALL, posts the company ID, token and a date range to the
 * company's documents endpoint and syncs each returned document locally through
 * ControlDocument.syncOne. With the dialog flag set, it shows a waiting dialog, swaps it for a
 * horizontal progress bar once the document count is known, and advances the bar per document. The
 * outcome goes to DocCallback only when the dialog flag is set: -1 on "S", otherwise mErrorCode.
 */
package norvefen.join;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norvefen.data.SessionData;
import norvefen.document.ControlDocument;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocAsync extends AsyncTask<String, String, String> {

	private Context mContext;
	private Dialog mDialog;
	private DocCallback mCallback;
	private SessionData mSession;
	private boolean mIsDialog;
	private int mType;
	/**
	 * 에러 코드
	 */
	private int mErrorCode;
	/**
	 * Static, so it is shared across instances; setProgressDialog creates it and onPostExecute
	 * dismisses it and sets it back to null.
	 */
	public static ProgressDialog downloadProgress;

	/**
	 * Dialog 타입
	 */
	public final static int TYPE_INSTALL = 0x01;

	public interface DocCallback {
		public void docResult( int event );
	}

	public DocAsync( Context context, int type, DocCallback callback,
			boolean isDailog ) {
		mContext = context;
		mIsDialog = isDailog;
		mSession = new SessionData( context );
		mType = type;
		mCallback = callback;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if ( mIsDialog ) {
			mDialog = DialogUtil.watingDailog( mContext, "Loading..." );
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground( String... params ) {

		String result = null;
		// Reset on each run and set only in the "F" branch, so a JSON parse failure reports 0.
		mErrorCode = 0;
		Map<String, Object> values = new HashMap<String, Object>();

		switch ( mType ) {

		case TYPE_INSTALL:

			values.put( "cID", mSession.getCompanyID() );
			values.put( "token",
					mSession.getToken() );
			final long startDate = System.currentTimeMillis();
			// The range runs from the value DateUtil.dateComparisonSync(90) returns to the current
			// epoch milliseconds.
			values.put( "start",
					String.valueOf( DateUtil.dateComparisonSync( 90 ) ) );
			values.put( "end", String.valueOf( startDate ) );

			values.put( "documents", "" );

			String url = mSession.getCompanyURL() + "/_app/documents";
			final String response = ServerConnector.httpsRequest( url, values );

			Log.e( "tset", response );
			try {
				final JSONObject jsonResult = new JSONObject( response );

				result = jsonResult.getString( "result" );
				if ( result.equals( "S" ) ) {

					final JSONArray docList = jsonResult
							.optJSONArray( "documents" );
					if ( docList != null ) {

						// The count is published first as "start", so onProgressUpdate can replace
						// the waiting dialog with a bar whose max is the list length. Each index
						// is then published before its sync, so the bar reads 0 to n-1; e.g. 3
						// documents give start 3, then progress 0, 1, 2.
						if ( docList.length() > 0 ) {
							// 처음 시작 값 ( progress 에 나올 처음 값)
							if ( mIsDialog ) {
								// 처음값 넘기기
								publishProgress( "start",
										String.valueOf( docList.length() ) );
							}

							for ( int i = 0; i < docList.length(); i++ ) {

								// 삽입중임 보여야함
								publishProgress( "progress",
										Integer.toString( i ) );

								// 동기화 해야함
								try {
									// A failure on one document is swallowed, so the rest still
									// sync and the run still reports "S".
									ControlDocument.syncOne( mContext,
											docList.getJSONObject( i ), "" );
								} catch ( Exception e ) {
									// ignore
								}
							}

						}

					} else { // 빈값이면
						// 처음값만
						publishProgress( "start", "0" );
					}

				} else if ( result.equals( "F" ) ) {
					// 에러코드를 받아 왔을때는 여기서 처리함
					result = "F";
					mErrorCode = jsonResult.optInt( "EC", 0 );

				}
			} catch ( JSONException e ) {
				result = "F";
			}
			break;

		default:
			break;
		}

		return result;
	}

	@Override
	protected void onProgressUpdate( String... values ) {
		if ( mIsDialog ) {
			// Runs on the UI thread; "start" must arrive before any "progress", because
			// downloadProgress is created only there.
			if ( values[0].equals( "progress" ) ) {

				downloadProgress.setProgress( Integer
						.parseInt( values[1] ) );

			} else if ( values[0].equals( "start" ) ) {
				mDialog.dismiss();
				setProgressDialog( Integer
						.parseInt( values[1] ) );
			}
		}
	}

	@Override
	protected void onPostExecute( String result ) {
		super.onPostExecute( result );
		if ( mIsDialog ) {
			switch ( mType ) {

			case TYPE_INSTALL:

				// Dismissed and cleared here because the static field would otherwise outlive this
				// task.
				if ( downloadProgress != null ) {
					downloadProgress.dismiss();
					downloadProgress = null;
				}
				if ( mDialog.isShowing() ) mDialog.dismiss();

				break;
			default:
				mDialog.dismiss();
				break;
			}

			// 동기화 성공
			if ( result.equals( "S" ) ) {
				mCallback.docResult( -1 );
			} else {
				mCallback.docResult( mErrorCode );

			}
		}
	}

	/**
	 * max is the document count taken from the "start" update.
	 */
	public void setProgressDialog( int max ) {

		downloadProgress = new ProgressDialog( mContext );
		downloadProgress.setIndeterminate( false );
		downloadProgress
				.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		downloadProgress.setTitle( "로그인 3 / 3" );
		downloadProgress.setCancelable( false );
		downloadProgress.setMax( max );

		downloadProgress.show();

	}
}
