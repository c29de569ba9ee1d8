package de.miratix.api.exceptions;

/**
 * Signals a response whose status code the client could not accept.
 */
public class HttpResponseException extends ClientProtocolException
{
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HttpResponseException(int statusCode, String message)
	{
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}
}
