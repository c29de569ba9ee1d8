package de.miratix;

import de.miratix.api.http.AbstractHttpMessage;
import de.miratix.api.http.HttpResponse;

public class MiraTixHttpException 
	extends MiraTixException {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null unless the exception is built from a response or the headers are set later.
	 */
	private AbstractHttpMessage.Header[] headers = null;

	/**
	 * Constructs a new {@code MiraTixException} that includes the current stack trace.
	 */
	public MiraTixHttpException() {
	}

	/**
	 * Constructs a new {@code MiraTixException} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public MiraTixHttpException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Constructs a new {@code MiraTixException} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param errorCode
	 * 				the errorCode for this exception
	 */
	public MiraTixHttpException(String detailMessage, int errorCode) {
		super(detailMessage, errorCode);
	}

	/**
	 * Constructs a new {@code MiraTixException} with the current stack trace, the
	 * specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public MiraTixHttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code MiraTixException} with the current stack trace and the
	 * specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public MiraTixHttpException(Throwable throwable) {
		super(throwable);
	}

	public MiraTixHttpException(HttpResponse r) {
		// The reason phrase becomes the message and the status code the error code; for example,
		// 404 with "Not Found".
		this(r.getStatusLine().getReasonPhrase(), r.getStatusLine().getStatusCode());
		setHeaders(r.getAllHeaders());
	}

	public final AbstractHttpMessage.Header[] getHeaders() {
		return headers;
	}

	/**
	 * Stores the array as given.
	 */
	public final void setHeaders(AbstractHttpMessage.Header[] headers) {
		this.headers = headers;
	}

	@Override
	public String getLocalizedMessage() {

		// Produces, for example, "404 Not Found" plus a newline, followed by the logged headers
		// when there are any.
		String msg = getErrorCode()+" " + getMessage() + "\n";
		AbstractHttpMessage.Header[] headers = getHeaders(); 
		if (headers!=null) msg += HttpFileTransferHelper.logHeadersToStr(getHeaders());
		return msg;
	}
	
}
