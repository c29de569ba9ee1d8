/*
 * Converts a response into a value of type T, which execute then returns.
 */
package de.miratix.api.http;

import de.miratix.api.exceptions.ClientProtocolException;

import java.io.IOException;

public interface ResponseHandler<T>
{
	T handleResponse(HttpResponse response) throws ClientProtocolException, IOException;
}
