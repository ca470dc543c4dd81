/*
 * Pairs a content with a remote EPUB so the EPUB reader can open it from its URL. The nested
 * source stands in for a file where an IFile is expected: its name, path, type and length come
 * from the URL and the size it was given, it always reports an existing plain file, and each call
 * that would change it or read it as one stream fails or does nothing.
 */
package be.jalrato.daisyonlineandroid.app.core.model.readable;

import android.content.Context;
import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An EPUB read by the EPUB reader straight from the server, without downloading it first.
 */
public class EpubStreamReadable extends Readable<EpubStreamReadable.EpubStreamableSource> {

    public EpubStreamReadable(Content content, EpubStreamableSource source) {
        super(content, source);
    }

    /**
     * Where the EPUB is fetched from, and its size in bytes: a read-only remote file, read in
     * ranges by EpubStreamableRandomAccessDataSource.
     */
    public static class EpubStreamableSource implements IFile {

        public final String url;
        /**
         * Given by the caller, not asked of the server; length() returns it unchanged.
         */
        public final long size;

        public EpubStreamableSource(String url, long size) {
            this.url = url;
            this.size = size;
        }

        /**
         * The last path segment of the URL, e.g. "book.epub" for ".../books/book.epub".
         */
        @Override public String getName() { return Uri.parse(url).getLastPathSegment(); }

        @Override public String getPath() { return url; }

        /**
         * Fixed to epub, whatever the URL ends with.
         */
        @Override public String getExtension() { return "epub"; }

        @Override public String getType() { return "application/epub+zip"; }

        @Override public Uri getUri() { return Uri.parse(url); }

        /**
         * Reports existence without asking the server.
         */
        @Override public boolean exists() { return true; }

        @Override public boolean isFile() { return true; }

        @Override public boolean isDirectory() { return false; }

        @Override public long length() { return size; }

        @Override public boolean mkdirs() { return false; }

        @Override public boolean delete() { return false; }

        @Override public boolean renameTo(String path) { return false; }

        /**
         * A file has no children, so this returns an empty array rather than null.
         */
        @Override public IFile[] listFiles() { return new IFile[0]; }

        @Override public IFile findFile(String name) { return null; }

        @Override public IFile getParentFile() { return null; }

        /**
         * Reading it as a whole stream is refused; its content has to be fetched in ranges.
         */
        @Override public InputStream getInputStream(Context context) throws IOException {
            throw new IOException("A streamed EPUB is read in ranges: " + url);
        }

        @Override public OutputStream getOutputStream(Context context) throws IOException {
            throw new IOException("A streamed EPUB is read-only: " + url);
        }
    }
}
