package be.jalrato.daisyonlineandroid.parser.models;

import java.util.List;
import java.util.Map;

/**
 * The result of parsing a navigation document: its metadata, headings and pages in document
 * order.
 */
public class DaisyNavigation {
    private final Map<String, String> metaData;
    private final List<Heading> headings;
    private final List<Page> pages;

    public DaisyNavigation(Map<String, String> metaData, List<Heading> headings, List<Page> pages) {
        this.metaData = metaData;
        this.headings = headings;
        this.pages = pages;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    public List<Heading> getHeadings() {
        return headings;
    }

    public List<Page> getPages() {
        return pages;
    }
}
