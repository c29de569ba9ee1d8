package de.miratix;

/**
 * Exception for MiraTix's base application. 
 * 
 */
public class MiraTixException 
	extends Exception 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 unless it is given to the two-argument constructor or set later.
	 */
	private int errorCode = 0;
	
	/**
	 * Constructs a new {@code Exception} that includes the current stack trace.
	 */
	public MiraTixException() {
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public MiraTixException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param errorCode
	 * 				the errorCode for this exception
	 */
	public MiraTixException(String detailMessage, int errorCode) {
		super(detailMessage);
		// The error code is kept alongside the message so callers can branch on it.
		setErrorCode(errorCode);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace, the
	 * specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public MiraTixException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public MiraTixException(Throwable throwable) {
		super(throwable);
	}


	
	
	/**
	 * Returns 0 when no code was supplied.
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * Can be changed after construction. The HTTP subclass sets it from the response status.
	 */
	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
