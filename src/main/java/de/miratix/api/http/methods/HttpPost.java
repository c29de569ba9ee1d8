/*
 * Builds POST requests flagged as entity-enclosing, so a body can be attached with setEntity.
 */
package de.miratix.api.http.methods;

import java.net.URI;

public class HttpPost extends HttpRequestBase {

	public final static String METHOD_NAME = "POST";

	public HttpPost(final URI uri) {
		super(uri, METHOD_NAME, true);
	}

	public HttpPost(final String uri) {
		super(uri, METHOD_NAME, true);
	}
			
}
