package linx.lib.util.net;

/**
 * Receives the end of a PostTask (see PostTask for the meaning of each parameter).
 */
public interface OnPostTaskListener {

	/**
	 * @param response       reply text, the text of the IOException, or null when cancelled
	 * @param requestContent object sent as the request content
	 * @param operation      operation of the request
	 * @param completed      false when the task was cancelled before running
	 */
	void onTaskFinished(String response, Object requestContent, Service.Operation operation, boolean completed);
}
