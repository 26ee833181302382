/*
 * Declares a one-method callback that hands an integer message code to its implementer.
 */
package norvefen.common;

public interface CommonCallback
{
	void callHandleMsg(int what);
}
