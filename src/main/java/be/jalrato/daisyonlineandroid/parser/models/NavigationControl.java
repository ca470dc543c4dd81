package be.jalrato.daisyonlineandroid.parser.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what a navigation parser finds. Metadata names are kept lower case, so "dc:Title" and
 * "dc:title" are one entry.
 */
public class NavigationControl {
    private final Map<String, String> metaData = new HashMap<>();
    private final List<Heading> headings = new ArrayList<>();
    private final List<Page> pages = new ArrayList<>();

    public void addMetaData(String name, String content) {
        metaData.put(name.toLowerCase(), content);
    }

    public void addHeading(Heading heading) {
        headings.add(heading);
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    public DaisyNavigation getDaisyNavigation() {
        return new DaisyNavigation(metaData, headings, pages);
    }
}
