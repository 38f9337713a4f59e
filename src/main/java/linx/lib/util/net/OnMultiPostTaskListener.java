package linx.lib.util.net;

import java.util.List;

/**
 * Receives the end of a MultiPostTask: every request with its reply or its exception.
 */
public interface OnMultiPostTaskListener {

	/**
	 * @param operationsContent the requests in the order they were sent; null when cancelled
	 * @param completed         false when the task was cancelled
	 */
	void onMultiTaskFinished(List<OperationContent> operationsContent, boolean completed);
}
