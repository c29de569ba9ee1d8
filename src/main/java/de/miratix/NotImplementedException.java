/*
 * Unchecked exception for unsupported operations that can carry an optional code string besides
 * message and cause. Each short constructor passes a null code to its longer counterpart, so the
 * code stays null unless given.
 */
package de.miratix;

public class NotImplementedException extends UnsupportedOperationException {
	private static final long serialVersionUID = 20131021L;
	private String Code = null;
	
	public NotImplementedException(String msg) { this( msg, (String) null); }

	public NotImplementedException(String msg, String Code) {
		super( msg );
		setCode( Code );
	}
	
	public NotImplementedException(String msg, Throwable e) { this( msg, e, null); }

	public NotImplementedException(String msg, Throwable e, String Code) {
		super( msg, e );
		setCode( Code );
	}

	public NotImplementedException(Throwable e) { this( e, null); }

	public NotImplementedException(Throwable e, String code) {
		super( e );
		setCode( code );
	}

	public final String getCode() {
		return Code;
	}

	public final void setCode(String code) {
		Code = code;
	}
}
