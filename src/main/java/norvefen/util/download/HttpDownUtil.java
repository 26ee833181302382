package norvefen.util.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Plain-HTTP twin of HttpsDownUtil for the company's http host (talk, notice and document
 * attachments, talk photos): the same confirm, progress and result dialogs and the same target
 * folder, with the request fields as NameValuePairs. With no fields the file is fetched by GET.
 */
public class HttpDownUtil {

	public static Handler mHandler = new Handler();

	/**
	 * 다운로드 확인 Dialog
	 * @param mContext : Download를 요청하고 있는 Activity
	 * @param ans : 파일 이름(경로 제외)
	 * @param mURL : 파일 주소(다운로드 경로)
	 * @param nameValuePairs : POST 로 보낼 값, null 이면 GET
	 */
	public static void Download_Dialog(final Context mContext, final String ans, final String mURL, final ArrayList<NameValuePair> nameValuePairs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("다운로드 확인");
		builder.setMessage(ans + " 파일을 저장하시겠습니까?");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (HardwareUtil.networkState(mContext) == false) {
					DialogUtil.AlertDailog(mContext, "네트워크 상태를 확인해주세요.", "확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					if (HardwareUtil.isSdcardExist() == true) {
						HttpsDownUtil.checkAndCreateDirectory(HttpsDownUtil.dirName);
						onDownloadClick(mContext, ans, mURL, nameValuePairs);
					} else
						Toast.makeText(mContext, "SD카드가 준비되지 않았습니다.", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 다운로드 동작 수행: 파일은 HttpsDownUtil 과 같은 폴더에 저장되고, 결과 Dialog 도 그쪽 것을 씀
	 */
	public static void onDownloadClick(final Context mContext, final String ans, final String mURL, final ArrayList<NameValuePair> nameValuePairs) {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setIndeterminate(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle("다운로드 진행");
		progress.show();
		HttpsDownUtil.downloadProgress = progress;

		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					if (nameValuePairs != null) {
						StringBuilder buf = new StringBuilder();
						for (NameValuePair p : nameValuePairs) {
							if (buf.length() > 0)
								buf.append('&');
							buf.append(p.getName()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
						}
						byte[] postData = buf.toString().getBytes("UTF-8");
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(postData.length);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						OutputStream os = conn.getOutputStream();
						os.write(postData);
						os.close();
					}
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return false;
					int fileSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(params[1]);
					FileOutputStream output = null;
					try {
						output = new FileOutputStream(file);
						byte[] data = new byte[4096];
						int received = 0, n;
						while ((n = is.read(data)) != -1) {
							output.write(data, 0, n);
							received += n;
							publishProgress(received, fileSize);
						}
						output.close();
						output = null;
						// 길이를 알려준 응답은 그만큼 받아야 성공
						return fileSize < 0 || received == fileSize;
					} finally {
						if (output != null) {
							try { output.close(); } catch (Exception ignore) {}
							file.delete();
						}
						try { is.close(); } catch (Exception ignore) {}
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// in KB, rounded up: a file under 1 KB counts as 1 KB, not 0
				if (values[1] > 0 && progress.getMax() != (values[1] + 1023) / 1024)
					progress.setMax((values[1] + 1023) / 1024);
				progress.setProgress((values[0] + 1023) / 1024);
			}

			@Override
			protected void onPostExecute(final Boolean ok) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (ok)
							HttpsDownUtil.Download_Succece(mContext, ans);
						else
							HttpsDownUtil.Download_Fail(mContext);
					}
				}, 1000);
			}
		}.execute(mURL.replace(" ", "+"), HttpsDownUtil.rootDir + HttpsDownUtil.dirName + "/" + ans);
	}
}
