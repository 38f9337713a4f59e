package linx.lib.util.net;

import java.io.IOException;

/**
 * One request of a MultiPostTask: the operation, the content sent (JSON text or a multipart
 * object such as EvidenciaMultipart) and, after the task ran, either the reply text or the
 * exception that stopped it.
 */
public class OperationContent {

	private Service.Operation operation;
	private Object requestContent;
	private String responseContent;
	private IOException exception;

	public OperationContent() {
	}

	public Service.Operation getOperation() {
		return operation;
	}

	public void setOperation(Service.Operation operation) {
		this.operation = operation;
	}

	public Object getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(Object requestContent) {
		this.requestContent = requestContent;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	/**
	 * Null when the request got a reply.
	 */
	public IOException getException() {
		return exception;
	}

	public void setException(IOException exception) {
		this.exception = exception;
	}

}
