/*
 * Parses a DAISY 2 NCC, a DAISY 3 NCX or a DTBook file into two flat lists in document order:
 * navigation entries (headings, navPoints or level elements) and page entries. It also collects
 * the book title, author, language and the deepest heading level. Each public parse method sets
 * bookType and then calls initParser, which detects the encoding, loads the file with Jsoup and
 * walks it recursively through parseElement. The mdRetrieval state is shared across that
 * recursion, so text inside DAISY 3 docTitle and docAuthor goes into the metadata instead of the
 * entries. Nothing here clears the lists, so a second parse call adds to the entries of the first.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NavigationSpineParser {
    private Type bookType;
    private final Context context;
    /**
     * Starts at 1 and only grows: getNavigationElement raises it for headings and levels, and
     * DAISY 3 navPoints raise it from their nesting depth.
     */
    int maxLevel = 1;

    final List<NavigationElement> navigationSpine;
    final List<NavigationPageElement> pageSpine;
    String bookTitle;
    String bookAuthor;
    String language;
    private metaDataRetrieval mdRetrieval;

    public NavigationSpineParser(Context context) {
        this.context      = context;
        this.navigationSpine = new ArrayList<>();
        this.pageSpine    = new ArrayList<>();
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getLanguage() {
        // Never returns null; a book with no dc:language meta gives an empty string.
        return this.language == null ? "" : this.language;
    }

    public List<NavigationElement> getNavigationSpine() {
        return navigationSpine;
    }

    public List<NavigationPageElement> getPageSpine() {
        return pageSpine;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Parse the htm NCC file. If the file is unavailable, return false.
     * @param file NCC file
     */
    public boolean parseNCC(IFile file) {
        // A null or missing file returns false before bookType changes, and any exception thrown
        // while parsing is printed and also gives false.
        if ((file == null) || !file.exists()) return false;
        bookType = Type.DAISY_2;
        try {
            return initParser(file);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parse the xml NCX file. If the file is unavailable, return false.
     * @param file NCX file
     */
    public boolean parseNCX(IFile file) {
        if ((file == null) || !file.exists()) return false;
        bookType = Type.DAISY_3;
        try {
            return initParser(file);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parse the xml file. If the file is unavailable, return false.
     * @param file DTBook xml file
     */
    public boolean parseXML(IFile file) {
        if ((file == null) || !file.exists()) return false;
        bookType = Type.DTBOOK;
        try {
            boolean rc = initParser(file);
            if (rc) {
                for (NavigationElement element : navigationSpine) {
                    // DTBook entries are created with a null smilFile and the element id as
                    // reference, so each entry here points by id into this same XML file.
                    element.smilFile = file.getName();
                }
            }
            return rc;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the file twice: first to detect its encoding, then to build the Jsoup document.
     * Returns false if either read fails, so a true result means the whole tree was walked.
     */
    private boolean initParser(IFile file) throws XmlPullParserException, IOException {
        // The pull parser is only used to detect the input encoding
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        String encoding;
        try (InputStream stream = file.getInputStream(context)) {
            // A null encoding lets the pull parser work out the encoding from the byte order mark
            // or XML declaration; getInputEncoding may still be null, and Jsoup then detects the
            // charset itself.
            parser.setInput(stream, null);
            encoding = parser.getInputEncoding();
        }
        catch (Exception e) {
            return false;
        }

        try (InputStream stream = file.getInputStream(context)) {
            // The Jsoup HTML parser lowercases tag and attribute names, which is why the cases
            // below match "navpoint" and "playorder" in lowercase.
            final Document document = Jsoup.parse(stream, encoding, file.getUri().toString());
            for (Element element : document.children()) {
                // Each top-level element starts with no current entry, outside a page list, at
                // level 1.
                parseElement(element, null, null, false, 1);
            }
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Parse an HTML element containing the table of contents
     * @param element HTML element containing the table of content
     * @param navElement entry in navigation spine if not null
     * @param pageElement entry in page spine if not null
     * @param insidePageList true when inside a page list
     * @param level current level, increased for each added navigation or page spine entry
     */
    private void parseElement(Element element,
                              NavigationElement navElement,
                              NavigationPageElement pageElement,
                              boolean insidePageList,
                              int level) {
        // navElement and pageElement are the current entry inherited from ancestors. Creating one
        // clears the other, so the text and links of descendants attach to exactly one nearest
        // entry. The level is a copy that is increased only when an entry is added, so only
        // children see the deeper level.
        String elementName = element.tagName().toLowerCase();
        boolean added = false;

        // Extract and analyze elements
        if (bookType == Type.DAISY_2) {
            if (elementName.equals("meta")) {
                // In DAISY 2 the title, author and language come from head meta tags rather than
                // from text content.
                setMetaData(element);
            }

            final String id = element.attributes().get("id");
            switch (elementName) {
                case "h1" :
                    // For DAISY 2 the heading number sets the level directly, whatever the nesting
                    // depth.
                    navElement = getNavigationElement(id, 1);
                    pageElement = null;
                    added = true;
                    break;
                case "h2" :
                    navElement = getNavigationElement(id, 2);
                    pageElement = null;
                    added = true;
                    break;
                case "h3" :
                    navElement = getNavigationElement(id, 3);
                    pageElement = null;
                    added = true;
                    break;
                case "h4" :
                    navElement = getNavigationElement(id, 4);
                    pageElement = null;
                    added = true;
                    break;
                case "h5" :
                    navElement = getNavigationElement(id, 5);
                    pageElement = null;
                    added = true;
                    break;
                case "h6" :
                    navElement = getNavigationElement(id, 6);
                    pageElement = null;
                    added = true;
                    break;
                case "span": {
                    // Jsoup returns an empty string for a missing attribute, so a span with no
                    // class matches nothing and adds no page.
                    String spanClass = element.attributes().get("class").toLowerCase();
                    if (spanClass.equals("page-normal")
                            || spanClass.equals("page-front")
                            || spanClass.equals("page-special")) {
                        pageElement = new NavigationPageElement(true);
                        pageElement.elementID = id;
                        navElement = null;
                        added = true;
                    }
                    break;
                }
                case "a": {
                    String sReference = element.attributes().get("href");
                    // Example: "ch1.smil#tcp_1" gives smilFile "ch1.smil" and reference "tcp_1".
                    // "ch1.smil" with no '#' gives an empty reference. Because the reference is
                    // taken as everything after the first '#', "a#b#c" keeps "b#c".
                    String[] reference = sReference.split(Pattern.quote("#"));
                    // A link goes to the nav entry first; it fills the page entry only when no
                    // heading is current.
                    if (navElement != null) {
                        navElement.smilFile = reference[0];
                        navElement.smilReference = sReference.length() > navElement.smilFile.length()
                                ? sReference.substring(navElement.smilFile.length() + 1) : "";
                    } else if (pageElement != null) {
                        pageElement.smilFile = reference[0];
                        pageElement.smilReference = sReference.length() > pageElement.smilFile.length()
                                ? sReference.substring(pageElement.smilFile.length() + 1) : "";
                    }
                    break;
                }
            }
        }
        else if (bookType == Type.DAISY_3) {
            final String id = element.attributes().get("id");
            switch (elementName) {
                case "content":
                    // A content element inside pageList sets the smil target of the current
                    // pageTarget; anywhere else it sets the target of the current navPoint.
                    if (insidePageList) {
                        if(pageElement != null) {
                            // Only the part between the first and second '#' is kept, so
                            // "a.smil#x#y" gives reference "x".
                            final String[] src = element.attributes().get("src").split(Pattern.quote("#"));
                            pageElement.smilFile = src[0];
                            if (src.length > 1) {
                                pageElement.smilReference = src[1];
                            } else {
                                pageElement.smilReference = "";
                            }
                        }
                    } else {
                        if(navElement != null) {
                            final String[] src = element.attributes().get("src").split(Pattern.quote("#"));
                            navElement.smilFile = src[0];
                            if (src.length > 1) {
                                navElement.smilReference = src[1];
                            } else {
                                navElement.smilReference = "";
                            }
                        }
                    }
                    break;

                case "navpoint":
                    // The DAISY 3 level comes from how deeply navPoints are nested, because level
                    // only rises when an entry is added.
                    if (level > maxLevel) maxLevel = level;
                    int playOrder = -1;
                    try {
                        // A missing or non-numeric playOrder becomes an empty string or bad
                        // number, which is caught and leaves -1.
                        playOrder = Integer.parseInt(element.attributes().get("playorder"));
                    }
                    catch (NumberFormatException ignore) {
                    }
                    navElement = new NavigationElement();
                    navElement.level = level;
                    navElement.playOrder = playOrder;
                    navElement.elementID = id;
                    pageElement = null;
                    added = true;
                    break;

                case "pagetarget":
                    int pageOrder = -1;
                    try {
                        pageOrder = Integer.parseInt(element.attributes().get("playorder"));
                    } catch (NumberFormatException ignore) {
                    }
                    pageElement = new NavigationPageElement();
                    pageElement.elementID = id;
                    pageElement.playOrder = pageOrder;
                    navElement = null;
                    added = true;
                    break;

                case "doctitle":
                    // Resetting the title to "" starts a fresh capture. The own text of this
                    // element and of every descendant is appended until the post-order step below
                    // ends the capture.
                    mdRetrieval = metaDataRetrieval.metaDataTitle;
                    bookTitle = "";
                    break;

                case "docauthor":
                    mdRetrieval = metaDataRetrieval.metaDataAuthor;
                    bookAuthor = "";
                    break;

                case "pagelist":
                    // insidePageList is a parameter, so the flag reaches only descendants of
                    // pageList and not its later siblings.
                    insidePageList = true;
                    break;
            }
        }
        else if (bookType == Type.DTBOOK) {
            final String id = element.attributes().get("id");
            switch (elementName) {
                // DTBook levels carry no smil file; the id serves as the reference, and parseXML
                // later fills in the file name.
                case "level1" :
                    pageElement = null;
                    navElement = getNavigationElement(id, 1);
                    navElement.smilFile = null;
                    navElement.smilReference = id;
                    added = true;
                    break;
                case "level2" :
                    navElement = getNavigationElement(id, 2);
                    navElement.smilFile = null;
                    navElement.smilReference = id;
                    pageElement = null;
                    added = true;
                    break;
                case "level3" :
                    navElement = getNavigationElement(id, 3);
                    navElement.smilFile = null;
                    navElement.smilReference = id;
                    pageElement = null;
                    added = true;
                    break;
                case "level4" :
                    navElement = getNavigationElement(id, 4);
                    navElement.smilFile = null;
                    navElement.smilReference = id;
                    pageElement = null;
                    added = true;
                    break;
                case "level5" :
                    navElement = getNavigationElement(id, 5);
                    navElement.smilFile = null;
                    navElement.smilReference = id;
                    pageElement = null;
                    added = true;
                    break;
                case "level6" :
                    navElement = getNavigationElement(id, 6);
                    navElement.smilFile = null;
                    navElement.smilReference = id;
                    pageElement = null;
                    added = true;
                    break;
            }
        }

        if (added) {
            if (navElement != null) {
                navigationSpine.add(navElement);
                level++;
            }
            if (pageElement != null) {
                if (bookType == Type.DAISY_2) {
                    // Link to last header
                    pageElement.navSpineElement = navigationSpine.size() - 1;
                }
                pageSpine.add(pageElement);
                level++;
            }
        }

        // Extract text
        final String elementText = element.ownText();
        // While a metadata capture is active it takes all text, even if an entry is current.
        if (mdRetrieval == metaDataRetrieval.metaDataAuthor) {
            bookAuthor += elementText;
        } else if (mdRetrieval == metaDataRetrieval.metaDataTitle) {
            bookTitle += elementText;
        } else if (navElement != null) {
            if (bookType == Type.DTBOOK) {
                // For DTBook only the text of heading elements builds the title, so the body text
                // of a level is not appended to it.
                if (elementName.compareToIgnoreCase("h1") == 0
                        || elementName.compareToIgnoreCase("h2") == 0
                        || elementName.compareToIgnoreCase("h3") == 0
                        || elementName.compareToIgnoreCase("h4") == 0
                        || elementName.compareToIgnoreCase("h5") == 0
                        || elementName.compareToIgnoreCase("h6") == 0) {
                    navElement.title += elementText;
                }
            } else {
                navElement.title += elementText;
            }
        } else if (pageElement != null) {
            pageElement.title += elementText;
        }

        // Parse children
        for (Element child : element.children()) {
            parseElement(child,
                    navElement,
                    pageElement,
                    insidePageList,
                    level);
        }

        // End of metadata elements: stop collecting text
        if (bookType == Type.DAISY_3) {
            // Runs after the children, so the whole docTitle or docAuthor subtree has been
            // appended before the capture stops.
            switch (elementName) {
                case "docauthor":
                    mdRetrieval = metaDataRetrieval.metaDataNone;
                    bookAuthor = bookAuthor.replaceAll("\\r\\n | \\r| \\n| \\t", "");
                    break;

                case "doctitle":
                    mdRetrieval = metaDataRetrieval.metaDataNone;
                    bookTitle = bookTitle.replaceAll("\\r\\n | \\r| \\n| \\t", "");
                    break;
            }
        }
    }

    /**
     * Order matters: dc:creator always overwrites the author, but ncc:generator or dc:publisher
     * sets it only while it is still null. A publisher meta placed before the creator is therefore
     * replaced, and one placed after it is ignored.
     */
    private void setMetaData(Element element) {
        String meta = element.attributes().get("name");
        String content = element.attributes().get("content");
        // TextUtils.isEmpty covers both a missing name and an empty one.
        if (!TextUtils.isEmpty(meta)) {
            switch (meta) {
                case "dc:title":
                    bookTitle = content;
                    break;

                case "dc:creator":
                    bookAuthor = content;
                    break;

                case "ncc:generator":
                case "dc:publisher":
                    if (this.bookAuthor == null) this.bookAuthor = content;
                    break;

                case "dc:language":
                    language = content;
                    break;
            }
        }
    }

    private NavigationElement getNavigationElement(String elementID, int level) {
        final NavigationElement element = new NavigationElement();
        element.setLevel(level);
        if (element.getLevel() > maxLevel) {
            this.maxLevel = element.getLevel();
        }
        // Links the heading to the last page entry seen so far. For example, after three page
        // spans the page is 2; before any page it is -1.
        element.setPage(pageSpine.size() - 1);
        element.elementID = elementID;
        return element;
    }

    /**
     * Decides where parseElement sends element text: to the book title, to the author, or (when
     * None) to the current entry.
     */
    enum metaDataRetrieval {
        metaDataNone,
        metaDataTitle,
        metaDataAuthor
    }
}
