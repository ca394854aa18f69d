/*
 * Callback pair that receives a request's raw error bits and its mapped status code.
 */
package app.callback;

public interface ErrorListener {

	void onStatus(int ret_code2);

	void onError(int errorCode);

}
