/*
 * Holds a mutable HTTP request made of a method name, target URI, optional entity, protocol
 * version and an entity-enclosing flag, with header handling inherited from the parent message
 * class. The protected constructors chain down to the private ones, so subclasses fix the method
 * and the flag. The public constructors keep the private defaults of GET with no entity.
 * getRequestLine joins the method, the URI text and the version, and toString prints that line.
 */
package de.miratix.api.http.methods;

import de.miratix.api.http.AbstractHttpMessage;
import de.miratix.api.http.HttpEntity;
import de.miratix.api.http.ProtocolVersion;
import de.miratix.api.http.RequestLine;

import java.net.URI;

/**
 * Basic implementation of an HTTP request that can be modified.
 *
 */
public class HttpRequestBase extends AbstractHttpMessage {

	private HttpEntity entity;
	private ProtocolVersion protoVersion;
	private URI uri;
	private String METHOD_NAME;
	private boolean entityEnclosing;
	
	private HttpRequestBase() {
		super();
		METHOD_NAME = "GET";
		entityEnclosing = false;
	}

	private HttpRequestBase(final String MethodName, final boolean withEntity) {
		this();
		METHOD_NAME = MethodName;
		entityEnclosing = withEntity;
	}

	protected HttpRequestBase(final URI uri, final String MethodName, final boolean withEntity) {
		this(MethodName, withEntity);
		setURI(uri);
	}

	protected HttpRequestBase(final String uri,final String MethodName, final boolean withEntity) {
		// URI.create throws IllegalArgumentException for a malformed string, so a bad address
		// fails at construction rather than when the request line is built.
		this(URI.create(uri), MethodName, withEntity);
	}

	public HttpRequestBase(final URI uri) {
		this();
		setURI(uri);
	}

	public HttpRequestBase(final String uri) {
		this(URI.create(uri));
	}

	public String getMethod() {
		return this.METHOD_NAME;
	}

	public URI getURI() {
		return this.uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public final synchronized ProtocolVersion getProtocolVersion() {
		// When no version was set, a new HTTP/1.1 version is built on each call and the field
		// itself stays null.
		return protoVersion != null ? protoVersion : new ProtocolVersion("HTTP/1.1");
	}

	/**
	 * Sets the protocol version of this request.
	 */
	public final synchronized void setProtocolVersion(ProtocolVersion version) {
		this.protoVersion = version;
	}

	public final synchronized boolean isEntityEnclosing() {
		return this.entityEnclosing; 
	}

	public final synchronized void setEntity(final HttpEntity entity) {
		this.entity = entity;
	}
	
	public HttpEntity getEntity() {
		return this.entity;
	}

	public RequestLine getRequestLine() {
		String uritext = null;
		if (uri != null) {
			uritext = uri.toASCIIString();
		}
		// A null URI, or one whose ASCII form is empty, becomes "/", so the request line is never
		// built without a target.
		if (uritext == null || uritext.length() == 0) {
			uritext = "/";
		}
		return new RequestLine.BasicRequestLine(getMethod(), uritext, getProtocolVersion());
	}

	@Override
	public String toString() {
		return getRequestLine().toString();
	}

}
