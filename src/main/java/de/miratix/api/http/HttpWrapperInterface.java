/*
 * Contract for an HTTP client: execute a request and get the raw response, or pass it through a
 * ResponseHandler that maps it to a type the caller picks. A pluggable redirect handler decides
 * whether a response should be followed and supplies the target URI.
 */
package de.miratix.api.http;

import de.miratix.api.exceptions.ClientProtocolException;
import de.miratix.api.http.methods.HttpRequestBase;

import java.io.IOException;
import java.net.URI;

public interface HttpWrapperInterface
{
	interface HttpNotificationListener
	{
		enum Notification
		{
			RESOLVE,
			AUTH_REQUIRED,
			FAILURE,
			AUTH_RESULT,
			REDIRECTED,
			CONNECT,
			FILE_SIZE_IS,
			MIME_TYPE_IS,
			PROGRESS,
			COMPLETED,
		}

		/**
		 * The meaning of the arguments and of the boolean result is left to the implementations.
		 */
		boolean onNotification(final Object... args);
	}

	interface RedirectHandler
	{
		URI getLocationURI(HttpResponse response);

		boolean isRedirectRequested(HttpResponse response);
	}

	HttpResponse execute(HttpRequestBase request) throws IOException, ClientProtocolException;

	<T> T execute(HttpRequestBase request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException;

	void setRedirectHandler(RedirectHandler handler);
}
