package de.miratix.api.http.entity;

import de.miratix.api.http.AbstractHttpMessage;
import de.miratix.api.http.HttpEntity;

import java.io.IOException;

/**
 * Abstract superclass for {@link de.miratix.api.http.HttpEntity HttpEntity}
 * implementations.
 *
 */
public abstract class AbstractHttpEntity implements HttpEntity {

    protected static final int OUTPUT_BUFFER_SIZE = 4096;

    /** The Content-Type header. */
    protected AbstractHttpMessage.Header contentType;

    /** The Content-Encoding header. */
    protected AbstractHttpMessage.Header contentEncoding;

    @Override
    public AbstractHttpMessage.Header getContentType() {
        return this.contentType;
    }

    @Override
    public AbstractHttpMessage.Header getContentEncoding() {
        return this.contentEncoding;
    }

    /**
     * Sets the Content-Type header.
     *
     * @param contentType
     *            the new Content-Type header, or
     *            <code>null</code> to unset
     */
    public void setContentType(final AbstractHttpMessage.Header contentType) {
        this.contentType = contentType;
    }

    /**
     * A null string leaves the current Content-Type unchanged. To clear the header, pass null to
     * the Header overload.
     */
    public void setContentType(final String ctString) {
        if (ctString != null) {
            setContentType(new AbstractHttpMessage.Header("Content-Type", ctString));
        }
    }

    /**
     * Sets the Content-Encoding header.
     *
     * @param contentEncoding
     *            the new Content-Encoding header, or
     *            <code>null</code> to unset
     */
    public void setContentEncoding(final AbstractHttpMessage.Header contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    /**
     * A null string leaves the current Content-Encoding unchanged. Only the Header overload with
     * null clears it.
     */
    public void setContentEncoding(final String ceString) {
        if (ceString != null) {
            setContentEncoding(new AbstractHttpMessage.Header("Content-Encoding", ceString));
        }
    }

    /**
     * Empty here, so calling it has no effect unless a subclass overrides it.
     */
    @Override
    @Deprecated
    public void consumeContent() throws IOException {
    }

}
