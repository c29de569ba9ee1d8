package de.miratix.api.exceptions;

import java.io.IOException;

/**
 * Signals an error in the HTTP protocol or in the client that executed a request.
 */
public class ClientProtocolException extends IOException
{
	private static final long serialVersionUID = 1L;

	public ClientProtocolException(Throwable cause)
	{
		super(cause);
	}

	protected ClientProtocolException(String message)
	{
		super(message);
	}
}
