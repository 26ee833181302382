/*
 * Runs a form-encoded HTTPS POST on an AsyncTask and streams the response body into a local file,
 * reporting progress, success or failure to listeners registered beforehand. Callers set listeners
 * first and then call downloadFileAsync, which starts a new task per call. The task's
 * doInBackground does the network and file work and returns a state string. onProgressUpdate and
 * onPostExecute run on the UI thread and forward to the invoke helpers, each of which does nothing
 * when no listener is set.
 */
package norvefen.util.download;

import android.os.AsyncTask;
import android.util.Log;

import norvefen.util.DebugLog;
import norvefen.util.ServerConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsDownloader implements HttpsDownloaderImpl
{
    private OnDownloadFileCompletedListener mOnDownloadFileCompletedListener;
    private OnDownloadProgressChangedListener mOnDownloadProgressChangedListener;
    private OnDownloadStringCompletedListener mOnDownloadStringCompletedListener;
    private OnDownloadFailListener mOnDownloadFailListener;
    /**
     * A single instance is passed to the completion listener on every download; nothing in this
     * class assigns its file or exception fields.
     */
    DownloadFileCompleted event = new DownloadFileCompleted();
    @Override
    public void downloadFileAsync(String address, String fileName , Map<String , Object>nameValuePairs)
    {
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once; params[0] is the URL and params[1] the target file path.
        final DownloadFileAsyncTask task = new DownloadFileAsyncTask(nameValuePairs);
        task.execute(address, fileName);
    }
 
    @Override
    public void setOnDownloadFileCompletedListener(OnDownloadFileCompletedListener listener)
    {
        mOnDownloadFileCompletedListener = listener;
    }
 
    void invokeOnDownloadFileCompletedListener(DownloadFileCompleted event)
    {
        if(mOnDownloadFileCompletedListener != null)
            mOnDownloadFileCompletedListener.onDownloadFileCompleted(event);
    }
 
    @Override
    public void setOnDownloadProgressChangedListener(OnDownloadProgressChangedListener listener)
    {
        mOnDownloadProgressChangedListener = listener;
    }
 
    void invokeOnDownloadProgressChangedListener(int bytesReceived, int totalBytesReceived)
    {
        if(mOnDownloadProgressChangedListener != null)
            mOnDownloadProgressChangedListener.onDownloadProgressChanged(bytesReceived, totalBytesReceived);
    }

    @Override
    public void setOnDownloadStringCompletedListener(
            OnDownloadStringCompletedListener listener)
    {
        mOnDownloadStringCompletedListener = listener;
    }
 
    void invokeOnDownloadStringCompletedListener(
            HttpsDownloaderImpl.DownloadStringCompleted event)
    {
        if(mOnDownloadStringCompletedListener != null)
            mOnDownloadStringCompletedListener.onDownloadStringCompleted
                (event);
    }
    
    @Override
    public void setOnDownloadFailListener(OnDownloadFailListener listener)
    {
    	mOnDownloadFailListener = listener;
    }
    
    void invokeOnDownloadFailListener(){
    	if(mOnDownloadFailListener != null)
    		mOnDownloadFailListener.onDownloadFail();
    }
    
    
    private class DownloadFileAsyncTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Each read pulls at most 4096 bytes into the buffer.
         */
        static final int MAX_BUFFER_SIZE = 1024 * 4;
        private Map<String , Object> nameValuePairs = null;
        
        DownloadFileAsyncTask(Map<String , Object> nameValuePairs){
        	this.nameValuePairs = nameValuePairs;
        }
        
        @Override
        protected String doInBackground(String... params)
        {
        	// onPostExecute treats exactly "succece" as success; any other value, here "fail" set
        	// by the catch block, goes to the fail listener.
        	String state = "succece";
        	HttpsURLConnection conn = null;
        	InputStream is = null;
        	FileOutputStream output = null;
        	try {
        		// The map is turned into the POST body by ServerConnector, and its byte length
        		// fixes the Content-Length declared below.
        		String postParams = ServerConnector.setPostParameter(nameValuePairs).toString();
        		byte postData[] = postParams.getBytes();
        		
    			int BUFFER_SIZE = MAX_BUFFER_SIZE;
    			conn = ServerConnector.createHttps(params[0]);
    			
    			conn.setRequestMethod("POST");
    			conn.setDoOutput(true);
    			// Fixed-length streaming requires writing exactly postData.length bytes; writing
    			// more or fewer makes the connection throw.
    			conn.setFixedLengthStreamingMode(postData.length);
    			conn.setUseCaches(false);
    			
    			conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    			
    			OutputStream os = null ;
    			os = conn.getOutputStream();
    			os.write( postData );
    			// Closing the request stream completes the body before the response is read.
    			os.close();

    			is = conn.getInputStream();
    			
    			// -1 when the server sends no Content-Length; the loop below then reads until the
    			// end of the stream.
    			int fileSize = conn.getContentLength();
    			
    			byte[] data = new byte[BUFFER_SIZE];
    			
    			// FileOutputStream opened without append truncates any existing file, so a
    			// repeated download overwrites earlier content.
    			File temp = new File(params[1]);
    			if(!temp.exists()){
    				temp.createNewFile();
    			}
    			output = new FileOutputStream(temp);
    			
    			int receivedBytesLength = 0;
    			DebugLog.d("HTTPS_totalBytes", fileSize);
    			
    	        state = "succece";
    	        
    			// The loop stops once Content-Length bytes have arrived; it relies on the server
    			// sending exactly that many. Without a Content-Length it reads to end of stream.
    			while(fileSize < 0 || fileSize > receivedBytesLength) {
    				int receivedBytes = is.read(data);
    				if(receivedBytes == -1 && fileSize < 0)
    					break;
    				receivedBytesLength += receivedBytes;
    				// Reports the cumulative byte count and the Content-Length, e.g. (8192, 20000)
    				// after the second full 4096-byte read.
    				publishProgress(receivedBytesLength,fileSize);
    				
    				output.write(data, 0, receivedBytes);
    				DebugLog.d("HTTPS_readBytes", receivedBytesLength);
    			}
    			
    			output.close();
    			conn.disconnect();

    		} catch (Exception e) {
    			Log.e("test" , "result "+ e.toString());
    			e.printStackTrace();
    			state = "fail";
    		} finally {
    			// Covers the exception path; on success the streams and connection were already
    			// closed above, and closing them again here is harmless.
    			try { if(output != null) output.close(); } catch (Exception e) { }
    			try { if(is != null) is.close(); } catch (Exception e) { }
    			if(conn != null) conn.disconnect();
    		}
        	
            return state;
        }
 
        @Override
        protected void onProgressUpdate(Integer... values) 
        {
        	// values[0] is the cumulative byte count and values[1] the total length, which the
        	// listener receives as bytesReceived and totalBytesReceived.
        	invokeOnDownloadProgressChangedListener(values[0], values[1]);
        }
 
        @Override
		protected void onPostExecute(String result) 
		{
			// Exactly one of the two listeners is called per download.
			if(result.equals("succece"))
				invokeOnDownloadFileCompletedListener(event);
			else
				invokeOnDownloadFailListener();
		}
    }
}
