/*
 * Supplies an Apache HttpEntity with no content: zero length, no stream, no type or encoding, and
 * writing or consuming does nothing. The converter puts it on an Apache response after that
 * response's stream has been handed on.
 */
package de.miratix.api.http.apache.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class DummyEntity implements HttpEntity {

	public DummyEntity() {
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		// Callers get null rather than an empty stream, so any reader must check before use.
		return null;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public long getContentLength() {
		return 0L;
	}

	@Override
	public Header getContentType() {
		return null;
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void consumeContent() throws IOException {
	}

}
