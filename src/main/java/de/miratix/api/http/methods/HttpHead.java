/*
 * Builds HEAD requests with no enclosed entity, from a URI or a string parsed into one.
 */
package de.miratix.api.http.methods;

import java.net.URI;

/**
 * HTTP HEAD method.
 *
 */
public class HttpHead extends HttpRequestBase {

	public final static String METHOD_NAME = "HEAD";

	public HttpHead(final URI uri) {
		super(uri, METHOD_NAME, false);
	}

	public HttpHead(final String uri) {
		super(uri, METHOD_NAME, false);
	}

}
