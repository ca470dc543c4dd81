/*
 * Reads a DTBook-style XML document with SAX and turns its level1–level6 sections and pagenum
 * markers into a DaisyNavigation. parse wraps the read in an RxJava Single, so nothing is read
 * until subscription. A parse or I/O exception thrown inside the lambda reaches the subscriber as
 * an error. The handler holds one entry at a time. A levelN element opens a Heading whose title is
 * taken from the matching hN element, and a pagenum opens a Page whose title is its text. The
 * closing hN or pagenum hands the entry to a NavigationControl and clears it. Named meta elements
 * are stored as metadata along the way.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.models.Heading;
import be.jalrato.daisyonlineandroid.parser.models.NavigableEntry;
import be.jalrato.daisyonlineandroid.parser.models.NavigationControl;
import be.jalrato.daisyonlineandroid.parser.models.Page;

import io.reactivex.Single;

import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DTParser {

    /**
     * Builds a fresh factory, parser and handler per subscription, so each subscriber gets its own
     * parse and its own result.
     */
    public static Single<DaisyNavigation> parse(Context context, IFile file) {
        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            DTParserHandler handler = new DTParserHandler();

            // try-with-resources closes the reader even when parsing throws. A character stream is
            // set on the InputSource, so the reader's platform-default decoding is used rather
            // than the encoding declared in the XML.
            try (InputStreamReader isr = new InputStreamReader(file.getInputStream(context))) {
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(isr);
                saxParser.parse(inputSource, handler);
            }

            // Reached only when parse returned normally, so every entry the handler will ever
            // commit is already in the NavigationControl.
            emitter.onSuccess(handler.getNavigation());
        });
    }


    public static class DTParserHandler extends DefaultHandler {
        /**
         * Collects the committed headings, pages and metadata. getNavigation only reads its result
         * and is meant to be called after parsing.
         */
        private NavigationControl navigationControl = new NavigationControl();

        /**
         * The entry being built. It is null between entries, set by a levelN or pagenum start, and
         * cleared when that entry is committed in endElement.
         */
        private NavigableEntry currentEntryPoint;

        /**
         * Armed by an hN whose number equals the current heading's level. characters consumes it,
         * so only that element's text becomes the title.
         */
        private boolean headingTitleReady = false;
        /**
         * Next page number. It is stamped on each heading and post-incremented by each pagenum. A
         * heading before any pagenum gets 1, the first pagenum gets 1, and a heading after it gets
         * 2.
         */
        private int currentPage = 1;

        public DaisyNavigation getNavigation() {
            return navigationControl.getDaisyNavigation();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String ID = attributes.getValue("id");

            // Matching ignores case through lower-casing. qName still carries any namespace
            // prefix, so prefixed names match no case.
            switch (qName.toLowerCase()) {
                case "level1":
                    // The digit in the element name is the heading depth. class and playorder are
                    // passed through as found and may be null.
                    currentEntryPoint = new Heading(ID, 1, attributes.getValue("class"), attributes.getValue("playorder"));

                    // The level element's own id doubles as the reference into the SMIL files.
                    currentEntryPoint.setSmilReference(ID);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level2":
                    currentEntryPoint = new Heading(ID, 2, attributes.getValue("class"), attributes.getValue("playorder"));

                    currentEntryPoint.setSmilReference(ID);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level3":
                    currentEntryPoint = new Heading(ID, 3, attributes.getValue("class"), attributes.getValue("playorder"));

                    currentEntryPoint.setSmilReference(ID);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level4":
                    currentEntryPoint = new Heading(ID, 4, attributes.getValue("class"), attributes.getValue("playorder"));

                    currentEntryPoint.setSmilReference(ID);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level5":
                    currentEntryPoint = new Heading(ID, 5, attributes.getValue("class"), attributes.getValue("playorder"));

                    currentEntryPoint.setSmilReference(ID);
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "level6":
                    currentEntryPoint = new Heading(ID, 6, attributes.getValue("class"), attributes.getValue("playorder"));

                    currentEntryPoint.setSmilReference(ID);
                    currentEntryPoint.setPage(currentPage);
                    break;

                case "pagenum":
                    // The page takes the current number, and the counter moves on for every later
                    // heading and page.
                    currentEntryPoint = new Page(ID, "", currentPage++);

                    currentEntryPoint.setSmilReference(ID);
                    break;

                case "h1":
                    // A mismatched hN leaves the flag down. For example, h2 inside level1 captures
                    // no text, but its closing tag still commits the heading in endElement.
                    if(currentEntryPoint != null && currentEntryPoint instanceof Heading && ((Heading)currentEntryPoint).level == 1) {
                        headingTitleReady = true;
                        break;
                    } else {
                        break;
                    }
                case "h2":
                    if(currentEntryPoint != null && currentEntryPoint instanceof Heading && ((Heading)currentEntryPoint).level == 2) {
                        headingTitleReady = true;
                        break;
                    } else {
                        break;
                    }
                case "h3":
                    if(currentEntryPoint != null && currentEntryPoint instanceof Heading && ((Heading)currentEntryPoint).level == 3) {
                        headingTitleReady = true;
                        break;
                    } else {
                        break;
                    }
                case "h4":
                    if(currentEntryPoint != null && currentEntryPoint instanceof Heading && ((Heading)currentEntryPoint).level == 4) {
                        headingTitleReady = true;
                        break;
                    } else {
                        break;
                    }
                case "h5":
                    if(currentEntryPoint != null && currentEntryPoint instanceof Heading && ((Heading)currentEntryPoint).level == 5) {
                        headingTitleReady = true;
                        break;
                    } else {
                        break;
                    }
                case "h6":
                    if(currentEntryPoint != null && currentEntryPoint instanceof Heading && ((Heading)currentEntryPoint).level == 6) {
                        headingTitleReady = true;
                        break;
                    } else {
                        break;
                    }

                // A meta without a name attribute is ignored; content may be null.
                case "meta":
                    if (attributes.getValue("name") != null) {
                        navigationControl.addMetaData(attributes.getValue("name"), attributes.getValue("content"));
                    }
                    break;
            }
        }


        /**
         * For a heading, only the first text chunk after the armed hN is appended, because the
         * flag is dropped right after. For a page, every chunk while it is current is appended.
         * Each chunk is trimmed first, so spaces between chunks are lost.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (currentEntryPoint != null &&
                    ((currentEntryPoint instanceof Heading && headingTitleReady) || currentEntryPoint instanceof Page))
            {
                currentEntryPoint.setTitle(currentEntryPoint.getTitle() + new String(ch, start, length).trim());
                headingTitleReady = false;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Closing tags outside an entry, such as levelN or body, do nothing.
            if(currentEntryPoint == null) {
                return;
            }

            // A heading is committed only at a closing h1–h6, whatever its number. A levelN with
            // no heading element inside is overwritten by the next levelN or pagenum and never
            // added.
            if(currentEntryPoint instanceof Heading) {
                switch (qName.toLowerCase()) {
                    case "h1":
                    case "h2":
                    case "h3":
                    case "h4":
                    case "h5":
                    case "h6":
                        navigationControl.addHeading((Heading)currentEntryPoint);
                        currentEntryPoint = null;
                        break;
                }
            } else if (currentEntryPoint instanceof Page) {
                switch (qName.toLowerCase()) {
                    case "pagenum":
                        navigationControl.addPage((Page)currentEntryPoint);
                        currentEntryPoint = null;
                        break;
                }
            }
        }

        /**
         * Nothing to finish here; results are read through getNavigation after parse returns.
         */
        @Override
        public void endDocument() throws SAXException {

        }
    }

}
