/*
 * Shows a confirmation dialog and, once the user accepts, downloads a file over HTTPS into a fixed
 * folder on external storage while a horizontal progress dialog shows kilobytes received.
 * Download_Dialog checks the network and the SD card, creates the folder and calls
 * onDownloadClick. That method wires three listeners onto an HttpsDownloader and starts it.
 * Completion or failure is posted back through mHandler after a one-second delay, leading to
 * Download_Succece or Download_Fail. Each of those cancels the shared static downloadProgress when
 * its OK button is pressed.
 */
package norvefen.util.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;

import java.io.File;
import java.util.Map;

public class HttpsDownUtil {

	/**
	 * rootDir and dirName are joined by plain string concatenation, which is why dirName starts
	 * with a slash: the target becomes rootDir + "/nffice" + "/" + file name.
	 */
	public static File rootDir = Environment.getExternalStorageDirectory();
	public static String dirName = "/nffice";
	public static String URL =  "";
	/**
	 * Shared by every download: onDownloadClick creates it, the progress listener updates it, and
	 * the success and failure dialogs cancel it, so a second download started before the first
	 * ends replaces the reference the first one's callbacks use.
	 */
	public static ProgressDialog downloadProgress;
	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the thread
	 * that first initializes this class.
	 */
	public static Handler mHandler = new Handler();
	
	
	/**
	 * 다운로드 확인 Dialog : AlertDialog
	 * @param mContext : Download를 요청하고 있는 Activity
	 * @param ans : 파일 이름(경로 제외)
	 * @param mURL : 파일 주소(다운로드 경로) 
	 */
	public static void Download_Dialog(final Context mContext , final String ans , final String mURL  , final Map<String , Object> nameValuePairs) {
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setTitle("다운로드 확인");
	    builder.setMessage(ans + " 파일을 저장하시겠습니까?");
	    builder.setPositiveButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// When there is no network, only an alert is shown and nothing is downloaded or
	        	// created.
	        	if(HardwareUtil.networkState(mContext) == false){
					DialogUtil.AlertDailog(mContext, "네트워크 상태를 확인해주세요.", "확인", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
	        	}else{
	        		if(HardwareUtil.isSdcardExist()==true){
	        			// The folder must exist before the download starts, because the background
	        			// task opens a FileOutputStream on a path inside it.
	        			checkAndCreateDirectory(dirName);
	        			onDownloadClick(mContext, ans, mURL, nameValuePairs);
	        		}
	        		else
	        			Toast.makeText(mContext, "SD카드가 준비되지 않았습니다.", Toast.LENGTH_LONG).show();
	        		dialog.dismiss(); 
	        	}
	        }
	    });
	    builder.setNegativeButton(android.R.string.cancel,
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            // Cancel 버튼을 눌렀을때의 액션을 표시합니다.
	            dialog.dismiss(); 
	        }
	    });
	    AlertDialog dialog = builder.create(); 
	    dialog.show(); 

	}
	
	/**
	 * 다운로드 동작 수행 함수
	 * @param mContext : Download를 요청하고 있는 Activity
	 * @param ans : 파일 이름(경로 제외)
	 * @param mURL : 다운로드하려는 파일 주소(웹주소)
	 */
	public static void onDownloadClick(final Context mContext , final String ans , String mURL , Map<String , Object> nameValuePairs )
	{
	    HttpsDownloader downloader = new HttpsDownloader();

	    downloader.setOnDownloadFileCompletedListener(new HttpsDownloaderImpl.OnDownloadFileCompletedListener() {
	
	        @Override
	        public void onDownloadFileCompleted(HttpsDownloaderImpl.DownloadFileCompleted event) {
	        	// The success dialog appears one second after the completion callback; the delayed
	        	// runnable still captures this call's context and file name.
	        	mHandler.postDelayed(new Runnable() {
		            public void run() {
		               Download_Succece(mContext, ans);
		            }
		         }, 1000);
	        }
	    });

	    downloader.setOnDownloadFailListener(new HttpsDownloaderImpl.OnDownloadFailListener() {
			
			@Override
			public void onDownloadFail() {
				mHandler.postDelayed(new Runnable() {
		            public void run() {
		               Download_Fail(mContext);
		            }
		         }, 1000);
				
			}
		});
	    
	    // Byte counts are shown in kilobytes by integer division, e.g. a Content-Length of
	    // 2,097,152 gives a maximum of 2048 and 4096 bytes received gives progress 4; a missing
	    // length (-1) gives a maximum of 0.
	    downloader.setOnDownloadProgressChangedListener(new HttpsDownloaderImpl.OnDownloadProgressChangedListener() {
			
			@Override
			public void onDownloadProgressChanged(int bytesReceived,
					int totalBytesReceived) {
			
				//다운로드 진행상황 설정
				if(downloadProgress.getMax() != totalBytesReceived/1024)
					downloadProgress.setMax(totalBytesReceived/1024);
				downloadProgress.setProgress(bytesReceived/1024);
				
			}
		});
	    
	    //다운로드 시작
		downloader.downloadFileAsync(mURL.replace(" ", "+"), rootDir+dirName+"/"+ans ,nameValuePairs);
		
		// Creating the dialog after starting the task is workable because progress callbacks are
		// delivered on the UI thread, which cannot run them until this click handler has returned
		// and downloadProgress is assigned.
		downloadProgress = new ProgressDialog(mContext);
		downloadProgress.setIndeterminate(false);
		downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgress.setTitle("다운로드 진행");
		downloadProgress.show();
	}
	
	/**
	 * 폴더경로 설정 후 폴더가 없을 경우 생성함
	 * @param dirName : 생성할 폴더 이름
	 */
	public static void checkAndCreateDirectory(String dirName){
	    // The parameter shadows the static field; callers here pass that field, so the folder is
	    // rootDir + "/nffice". mkdirs also creates any missing parent folders.
	    File new_dir = new File( rootDir+dirName );
	    if( !new_dir.exists() )
	    {
	        new_dir.mkdirs();
	    }
	}
	
	/**
	 * 다운로드 성공 시 AlertDialog 출력
	 * @param mContext : Download를 요청하고 있는 Activity
	 * @param ans : 다운로드되는 파일 이름(경로 제외)
	 */
	public static void Download_Succece(final Context mContext , final String ans ){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setTitle("다운로드 성공");
	    builder.setMessage("다운로드에 성공하였습니다.");
	    builder.setPositiveButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        	Uri uri = Uri.parse("file://"+rootDir+dirName+"/"+ans);
	        	Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri );
	        	mContext.sendBroadcast(i);
	        	// The progress dialog stays on screen behind the result dialog until the user
	        	// presses OK here.
	        	downloadProgress.cancel();
	            dialog.dismiss(); 
	        }
	    });
	    AlertDialog dialog = builder.create(); 
	    dialog.show(); 
        
	    
	}
	
	/**
	 * 다운로드 실패 시 AlertDialog 출력
	 * @param mContext : Download를 요청하고 있는 Activity
	 */
	public static void Download_Fail(final Context mContext){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setTitle("다운로드 실패");
	    builder.setMessage("다운로드에 실패하였습니다.");
	    builder.setPositiveButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// As on success, the progress dialog is only cancelled once the user acknowledges
	        	// the failure.
	        	downloadProgress.cancel();
	            dialog.dismiss(); 
	        }
	    });
	       
	    AlertDialog dialog = builder.create(); 
	    dialog.show(); 
	}
}
