package be.jalrato.daisyonlineandroid.app.core.model.readable;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

/**
 * An EPUB read by the EPUB reader straight from the server, without downloading it first.
 */
public class EpubStreamReadable extends Readable<EpubStreamReadable.EpubStreamableSource> {

    public EpubStreamReadable(Content content, EpubStreamableSource source) {
        super(content, source);
    }

    /**
     * Where the EPUB is fetched from, and its size in bytes.
     */
    public static class EpubStreamableSource {

        public final String url;
        public final long size;

        public EpubStreamableSource(String url, long size) {
            this.url = url;
            this.size = size;
        }
    }
}
