package norvefen.util.download;

import java.io.File;
import java.util.Map;

/**
 * Callback-style download contract: start a download, then hear back through completion, failure
 * and progress listeners.
 */
public interface HttpsDownloaderImpl {
	 public class DownloadCompletedBase {
	 	/**
	 	 * Error carried with a result, kept in the base so file and string results share it.
	 	 */
	 	public Throwable exception;
	 }
	 
	 public class DownloadFileCompleted extends DownloadCompletedBase 
	 {
	 	public File file;
	 }
	 
	 public class DownloadStringCompleted extends DownloadCompletedBase
	 {
	 	public String text;
	 }
	 
	 public interface OnDownloadFileCompletedListener {
	 	void onDownloadFileCompleted(DownloadFileCompleted event);
	 }
	 
	 public interface OnDownloadFailListener{
		 void onDownloadFail();
	 }

	 public interface OnDownloadProgressChangedListener 
	 {
	 	/**
	 	 * bytesReceived is the running total so far and totalBytesReceived is the full expected
	 	 * size, both in bytes.
	 	 */
	 	void onDownloadProgressChanged(int bytesReceived, 
	 			int totalBytesReceived);
	 }

	 public interface OnDownloadStringCompletedListener 
	 {
	 	void onDownloadStringCompleted(DownloadStringCompleted event);
	 }
	 
	 
	 /**
      * 지정된 URL에서 파일을 다운로드한다
      * @param address - 다운로드할 리소스의 URL
      * @param fileName - 다운로드한 파일을 저장할 파일명
      */
     public abstract void downloadFileAsync(String address, String fileName ,Map<String , Object> nameValuePairs);

     /**
      * 지정된 리소스의 다운로드가 완료되면 발생
      * @param listener
      */
     public abstract void setOnDownloadFileCompletedListener(
             OnDownloadFileCompletedListener listener);

     /**
      * 지정된 리소스의 다운로드가 실패되면 발생
      * @param listener
      */
     public abstract void setOnDownloadFailListener(
             OnDownloadFailListener listener);
     
     /**
      * 리소스를 다운로드하는 동안 주기적으로 발생
      * @param listener
      */
     public abstract void setOnDownloadProgressChangedListener(
             OnDownloadProgressChangedListener listener);
     
     /**
      * Part of the contract, but HttpsDownloader only stores this listener; its download never
      * calls it.
      */
     public abstract void setOnDownloadStringCompletedListener(
             OnDownloadStringCompletedListener listener);

}
