/*
 * Callback for transfer progress and failure, implemented by the upload task.
 */
package norvefen.test.seol.fileUpDownTest;

public interface FileUpDownProgress {
	public abstract void progress(int cur);
	public abstract void fail();
}
