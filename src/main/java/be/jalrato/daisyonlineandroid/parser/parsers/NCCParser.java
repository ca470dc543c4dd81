/*
 * Reads an NCC-style XHTML navigation file with SAX and turns h1–h6 entries and page spans into a
 * DaisyNavigation, emitted through an RxJava Single. An h1–h6 with an id opens a Heading whose
 * level comes from the tag. A span whose class starts with "page-" opens a Page. An anchor inside
 * the open entry supplies its SMIL reference from href, and the entry's text becomes its title.
 * The next closing tag of any element commits the entry to the NavigationControl and clears it.
 * Named meta elements become metadata.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.models.Heading;
import be.jalrato.daisyonlineandroid.parser.models.NavigableEntry;
import be.jalrato.daisyonlineandroid.parser.models.NavigationControl;
import be.jalrato.daisyonlineandroid.parser.models.Page;
import be.jalrato.daisyonlineandroid.parser.util.TextUtil;

import io.reactivex.Single;

import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NCCParser {

    public static Single<DaisyNavigation> parse(Context context, IFile file) {
        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            NCCParserHandler handler = new NCCParserHandler();

            // The reader and its underlying stream are closed whether or not the parse succeeds.
            try (InputStreamReader isr = new InputStreamReader(file.getInputStream(context))) {
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(isr);
                saxParser.parse(inputSource, handler);
            }

            emitter.onSuccess(handler.getNavigation());
        });
    }




    public static class NCCParserHandler extends DefaultHandler {
        private final NavigationControl navigationControl = new NavigationControl();

        /**
         * The entry being built; it is null between entries. Any closing tag commits it, including
         * that of a nested anchor.
         */
        private NavigableEntry currentEntryPoint;

        /**
         * Page counter, starting at 1 and advanced only when a page is committed. Headings before
         * the first page get 1, and headings after it get 2.
         */
        private int currentPage = 1;

        public DaisyNavigation getNavigation() {
            return navigationControl.getDaisyNavigation();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // heading stays null for every name other than h1–h6, sending the element to the
            // switch below.
            HeadingElement heading = null;
            try {
                heading = HeadingElement.fromString(qName.toLowerCase());
            } catch (IllegalArgumentException ignored) {}


            if (heading != null) {
                String ID = attributes.getValue("id");
                // A heading element without an id is skipped entirely, and any entry already open
                // stays current.
                if (TextUtil.isEmpty(ID)) {
                    return;
                }

                currentEntryPoint = new Heading(ID, heading.getLevel(), attributes.getValue("class"), attributes.getValue("playorder"));
                currentEntryPoint.setPage(currentPage);
            } else {
                switch (qName.toLowerCase()) {
                    case "span":
                        // Only page-normal, page-front and page-special spans are pages.
                        String cls = attributes.getValue("class");
                        // Prefix test is case-insensitive. A span with another class, or none,
                        // leaves the current entry as it was.
                        if (cls != null && cls.toLowerCase().startsWith("page-")) {
                            currentEntryPoint = new Page(attributes.getValue("id"), cls, currentPage);
                        }
                        break;
                    case "a":
                        // The href, not the id, is the SMIL reference. An empty or missing href
                        // leaves the entry without one.
                        String ID = attributes.getValue("href");
                        if(TextUtil.isEmpty(ID)) {
                            return;
                        }

                        // Anchors outside an open entry, such as links in the body text, are
                        // ignored.
                        if(currentEntryPoint != null) {
                            currentEntryPoint.setSmilReference(ID);
                        }
                        break;
                    case "meta":
                        if (attributes.getValue("name") != null) {
                            navigationControl.addMetaData(attributes.getValue("name"), attributes.getValue("content"));
                        }
                        break;
                }
            }
        }


        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Every text chunk while an entry is open is trimmed and appended to its title.
            if(currentEntryPoint != null) {
                currentEntryPoint.setTitle(currentEntryPoint.getTitle() + new String(ch, start, length).trim());
            }
        }

        /**
         * Example: for <h1 id="x"><a href="a.smil#p">Intro</a></h1>, the anchor sets the
         * reference, "Intro" becomes the title, and </a> commits the heading. After that, </h1>
         * finds no entry.
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if(currentEntryPoint == null) {
                return;
            }

            if(currentEntryPoint instanceof Heading) {
                navigationControl.addHeading((Heading)currentEntryPoint);
                currentEntryPoint = null;
            } else if (currentEntryPoint instanceof Page) {
                // The Page already holds its number, so advancing before or after addPage makes no
                // difference to it.
                currentPage++;
                navigationControl.addPage((Page)currentEntryPoint);
                currentEntryPoint = null;
            }
        }

        @Override
        public void endDocument() throws SAXException {

        }
    }

    /**
     * Maps the six heading tag names to their levels. It is used only to recognise headings in
     * startElement.
     */
    private enum HeadingElement {
        H1("h1"),
        H2("h2"),
        H3("h3"),
        H4("h4"),
        H5("h5"),
        H6("h6");

        private final String rawValue;

        HeadingElement(String rawValue) {
            this.rawValue = rawValue;
        }

        public int getLevel() {
            // The level is the digits after the leading 'h'; "h3" gives 3.
            return Integer.parseInt(this.rawValue.substring(1));
        }

        /**
         * Compares names case-insensitively and returns null, not an exception, when nothing
         * matches.
         */
        public static HeadingElement fromString(String name) {
            for(HeadingElement element : values()) {
                if(element.rawValue.equalsIgnoreCase(name)) {
                    return element;
                }
            }
            return null;
        }
    }
}
