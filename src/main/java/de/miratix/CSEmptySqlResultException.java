package de.miratix;

/**
 * Diese Exception dient für SELECT-Abfragen, die ein Ergebnis vom Typ 'Cursor' zurückliefern. Sie wird gemeldet, wenn die Anzahl der Zeilen 0 ist.
 */
public class CSEmptySqlResultException extends MiraTixException {
	private static final long serialVersionUID = 1L;

	/**
	 * Signals that a Cursor SELECT returned zero rows. Being a MiraTixException, it is also
	 * caught by handlers for that type.
	 */
	public CSEmptySqlResultException() {
	}

	public CSEmptySqlResultException(String detailMessage) {
		super(detailMessage);
	}

	public CSEmptySqlResultException(String detailMessage, int errorCode) {
		super(detailMessage, errorCode);
	}

	public CSEmptySqlResultException(Throwable throwable) {
		super(throwable);
	}

	public CSEmptySqlResultException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
