package de.miratix.api.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Body read once from a stream, such as the body of a received response.
 */
public class InputStreamEntity extends AbstractHttpEntity {

    private final InputStream content;
    private final long length;

    /**
     * @param length the number of bytes to read, or a negative value to read to the end
     */
    public InputStreamEntity(final InputStream instream, final long length, final String contentType) {
        this.content = instream;
        this.length = length;
        setContentType(contentType);
    }

    @Override
    public InputStream getContent() {
        return this.content;
    }

    @Override
    public long getContentLength() {
        return this.length;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        final byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];
        long remaining = this.length < 0 ? Long.MAX_VALUE : this.length;
        try {
            int l;
            while (remaining > 0 && (l = this.content.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                outstream.write(buffer, 0, l);
                remaining -= l;
            }
        } finally {
            this.content.close();
        }
    }
}
