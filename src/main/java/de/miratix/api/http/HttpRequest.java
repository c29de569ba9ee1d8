/*
 * Request contract adding method, URI, request line and optional body to headers.
 */
package de.miratix.api.http;

import java.net.URI;

public interface HttpRequest extends HttpMessage
{
	HttpEntity getEntity();

	String getMethod();

	RequestLine getRequestLine();

	URI getURI();

	void setEntity(HttpEntity httpEntity);
}
