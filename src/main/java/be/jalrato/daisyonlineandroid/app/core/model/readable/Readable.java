package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * A content paired with the source a reader opens it from. It is handed to the reader screens
 * through the cache.
 */
public abstract class Readable<S> {

    public final Content content;
    public final S source;

    protected Readable(Content content, S source) {
        this.content = content;
        this.source = source;
    }
}
