/*
 * Mutable holder for one file transfer: name, size, ID, an upload or download type, a progress
 * value, a ProcessState and the ProgressBar that shows it. Progress, state and the bar are
 * volatile, so a value written on one thread is seen by another without locking.
 */
package norvefen.chat;

import android.widget.ProgressBar;

public class FileProcessData {

	/**
	 * Null until the first setProgress call; it is a boxed Integer, so callers must check for null
	 * before unboxing.
	 */
	private volatile Integer mProgress;
	
	private Integer mFileSize;
	private String mFilename;
	private int mProcessType;
	private String mId;
	private volatile ProcessState mProcessState = ProcessState.NOT_STARTED;
	
	private static final int TYPE_UPLOAD = 0;
	private static final int TYPE_DOWNLOAD = 1;
	
	private volatile ProgressBar mProgressBar;
	
	private static final String TAG = FileProcessData.class.getSimpleName();
	public enum ProcessState {
		/**
		 * The states are listed in the order a transfer passes through them, and every new object
		 * starts at NOT_STARTED.
		 */
		NOT_STARTED, QUEUED, UP_DOWNLOADING, COMPLETE
	}
	
	public String getId() {
		return mId;
	}
	public void setId(String mId) {
		this.mId = mId;
	}
	/**
	 * Returns the same field as getFilename, just as getmFileSize and getFileSize both return
	 * mFileSize.
	 */
	public String getmFilename() {
		return mFilename;
	}
	public void setmFilename(String mFilename) {
		this.mFilename = mFilename;
	}
	public Integer getmFileSize() {
		return mFileSize;
	}
	public void setmFileSize(Integer mFileSize) {
		this.mFileSize = mFileSize;
	}
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}
	
	public void setDownloadState(ProcessState state) {
		this.mProcessState = state;
	}
	
	public ProcessState getDownloadState() {
		return mProcessState;
	}
	
	public Integer getProgress() {
		return mProgress;
	}
	public void setProgress(Integer progress) {
		this.mProgress = progress;
	}

	public Integer getFileSize() {
		return mFileSize;
	}
	
	public String getFilename() {
		return mFilename;
	}
	
	public int getProcessType() {
		return mProcessType;
	}

	public void setProcessType(int mProcessType) {
		this.mProcessType = mProcessType;
	}
}
