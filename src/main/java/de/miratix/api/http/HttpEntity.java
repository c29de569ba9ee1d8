/*
 * Describes a message body: its content read as a stream or written to an output stream, its
 * length, and its type and encoding headers.
 */
package de.miratix.api.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpEntity
{
	@Deprecated
	void consumeContent() throws IOException;

	InputStream getContent() throws IllegalStateException, IOException;

	AbstractHttpMessage.Header getContentEncoding();

	long getContentLength();

	AbstractHttpMessage.Header getContentType();

	void writeTo(OutputStream outstream) throws IOException;

}
