/*
 * Encodes a string to bytes once, in the constructor, and serves those bytes as a request body: as
 * a fresh stream for each getContent call, as their count for the length, and written whole to an
 * output stream.
 */
package de.miratix.api.http.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Body built from a string, encoded in the given content type's charset.
 */
public class StringEntity extends AbstractHttpEntity {

    protected final byte[] content;

    protected StringEntity(final String string, final String mimeType, final String charset)
            throws UnsupportedEncodingException {
        // The length is that of the encoded bytes, not of the characters; an unknown charset name
        // throws UnsupportedEncodingException here.
        this.content = string.getBytes(charset);
        setContentType(ContentType.create(mimeType, charset).toString());
    }

    /**
     * Plain text in ISO-8859-1.
     */
    public StringEntity(final String string) throws UnsupportedEncodingException {
        this(string, "text/plain", ContentType.DEFAULT_CONTENT_CHARSET);
    }

    @Override
    public InputStream getContent() {
        // Each call gives a new stream over the same array, so the body can be read more than
        // once.
        return new ByteArrayInputStream(this.content);
    }

    @Override
    public long getContentLength() {
        return this.content.length;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        outstream.write(this.content);
        outstream.flush();
    }
}
