/*
 * Read and replace access to a message's headers, looked up by name.
 */
package de.miratix.api.http;

public interface HttpMessage
{
	boolean containsHeader(String name);

	AbstractHttpMessage.Header[] getAllHeaders();

	AbstractHttpMessage.Header getFirstHeader(String key);

	void setHeaders(AbstractHttpMessage.Header[] headers);
}
