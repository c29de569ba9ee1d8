package de.miratix;

/**
 * Subclass of MiraTixException whose constructors only forward to the matching superclass
 * constructors, so callers can catch it separately.
 */
public class MiraTixNotRegisteredException extends MiraTixException {

	private static final long serialVersionUID = 1L;

	public MiraTixNotRegisteredException() {
		super();
	}

	public MiraTixNotRegisteredException(String detailMessage) {
		super(detailMessage);
	}

	public MiraTixNotRegisteredException(String detailMessage, int error) {
		super(detailMessage, error);
	}

	public MiraTixNotRegisteredException(Throwable throwable) {
		super(throwable);
	}

	public MiraTixNotRegisteredException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

}
