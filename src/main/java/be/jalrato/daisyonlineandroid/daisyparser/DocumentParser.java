package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Reads the text documents of a book (XHTML content files and DTBook XML). The last document read
 * is kept, since the nodes of a section mostly point into the same file.
 */
public class DocumentParser {
    private final Context context;
    private String cachedPath;
    private Document cachedDocument;

    public DocumentParser(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The parsed document, or null when the file cannot be read.
     */
    public synchronized Document getDocument(IFile file) {
        if (file == null || !file.exists()) return null;
        if (!file.getPath().equals(cachedPath)) {
            try (InputStream stream = file.getInputStream(context)) {
                // The charset is taken from the declaration or meta tag of the file itself.
                cachedDocument = Jsoup.parse(stream, null, "", Parser.xmlParser());
                cachedPath = file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return cachedDocument;
    }

    /**
     * The text of the element with the given id, or null when there is none.
     */
    public String getText(IFile file, String id) {
        Document document = getDocument(file);
        if (document == null || id == null) return null;
        Element element = document.getElementById(id);
        return element != null ? element.text() : null;
    }
}
