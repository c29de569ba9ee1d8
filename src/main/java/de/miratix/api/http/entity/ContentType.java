package de.miratix.api.http.entity;

import java.io.Serializable;

/**
 * Content type information consisting of a MIME type and an optional charset.
 * <p>
 * This class makes no attempts to verify validity of the MIME type. Instances of
 * this class are immutable and safe for concurrent use.
 *
 */
public final class ContentType implements Serializable {

	private static final long serialVersionUID = -3477554379164232326L;

	public final static String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

	public final static String CHARSET_PARAM = "; charset=";

	public final static ContentType APPLICATION_FORM_URLENCODED =
			create("application/x-www-form-urlencoded", "iso-8859-1");
	public final static ContentType APPLICATION_JSON =
			create("application/json", "utf-8");
	public final static ContentType APPLICATION_OCTET_STREAM =
			create("application/octet-stream", (String)null);
	public final static ContentType MULTIPART_FORM_DATA =
			create("multipart/form-data", "iso-8859-1");
	public final static ContentType TEXT_PLAIN =
			create("text/plain", "iso-8859-1");
	
	public final static ContentType WILDCARD =
			create("*/*", (String) null);

	public final static ContentType DEFAULT_TEXT = TEXT_PLAIN;

	public final static ContentType DEFAULT_BINARY = APPLICATION_OCTET_STREAM;

	private final String contentTypeString;

	/**
	 * Every instance carries a charset: a null mimeType becomes text/plain and a null charset
	 * becomes ISO-8859-1. For example, create("application/json", "utf-8") gives
	 * "application/json; charset=utf-8".
	 */
	private ContentType(
			final String mimeType,
			final String charset) {
		String mt;
		if (mimeType!= null) {
			mt = mimeType;
		} else {
			mt = "text/plain";
		}
		this.contentTypeString = mt +
				CHARSET_PARAM +
				(charset != null ? charset : DEFAULT_CONTENT_CHARSET);
	}

	@Override
	public String toString() {
		// The string is built once in the constructor and never changes afterwards.
		return this.contentTypeString;
	}

	/**
	 * Returns a new instance on every call, even for equal arguments.
	 */
	public static ContentType create(
			final String mimeType,
			final String charset) {
		return new ContentType(mimeType, charset);
	}

}
