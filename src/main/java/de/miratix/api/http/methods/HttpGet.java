/*
 * Builds GET requests that carry no entity, from a URI or from a string parsed into one.
 */
package de.miratix.api.http.methods;

import java.net.URI;

/**
 * HTTP GET method.
 *
 */
public class HttpGet extends HttpRequestBase {

    public final static String METHOD_NAME = "GET";

    public HttpGet(final URI uri) {
        super(uri, METHOD_NAME, false);
    }

    public HttpGet(final String uri) {
    	super(uri, METHOD_NAME, false);
    }

}
