/*
 * Reads an NCX navigation file with SAX into a DaisyNavigation, emitted through an RxJava Single.
 * Each navPoint becomes a Heading whose level is its nesting depth, and each pageTarget becomes a
 * Page. content src gives either one its SMIL reference. The first text inside docTitle and
 * docAuthor is stored as dc:Title and dc:Creator metadata. One current entry is held at a time. A
 * parent heading is committed when its first child navPoint starts; otherwise it is committed at
 * its own closing tag.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.interfaces.INavigableEntryPoint;
import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.models.Heading;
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

public class NCXParser {

    public static Single<DaisyNavigation> parse(Context context, IFile file) {
        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            NCXParserHandler handler = new NCXParserHandler();

            // The reader and its stream are closed even when parsing fails, and the error then
            // reaches the subscriber.
            try (InputStreamReader isr = new InputStreamReader(file.getInputStream(context))) {
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(isr);
                saxParser.parse(inputSource, handler);
            }

            emitter.onSuccess(handler.getNavigation());
        });
    }


    public static class NCXParserHandler extends DefaultHandler {
        private NavigationControl navigationControl = new NavigationControl();

        /**
         * The entry being built: a Heading from navPoint or a Page from pageTarget. It is null
         * after each commit.
         */
        private INavigableEntryPoint currentEntryPoint;

        /**
         * Set by docTitle, docAuthor and text starts. The title and author pairs are cleared after
         * their first chunk.
         */
        private boolean inTitle = false;
        private boolean inAuthor = false;
        private boolean inText = false;

        /**
         * Nesting depth of open navPoints. It rises on every navPoint start, with or without an
         * id, and falls on every end. A navPoint inside another navPoint inside navMap is at level
         * 2.
         */
        private int currentLevel = 0;
        private int currentPage = 1;

        public DaisyNavigation getNavigation() {
            return navigationControl.getDaisyNavigation();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String ID = attributes.getValue("id");

            switch (qName.toLowerCase()) {
                case "navpoint":
                    currentLevel++;
                    // A navPoint without an id still counts toward depth but creates no heading,
                    // so the previous entry stays current.
                    if (TextUtil.isEmpty(ID)) {
                        return;
                    }

                    // A nested navPoint starts after its parent's label and content: the parent
                    // is complete, so it is added before the child.
                    if (currentEntryPoint instanceof Heading) {
                        navigationControl.addHeading((Heading) currentEntryPoint);
                    }
                    // Unlike the other navigation parsers, the attribute is read as "playOrder".
                    // Attribute lookup by name is case-sensitive.
                    currentEntryPoint = new Heading(ID, currentLevel, attributes.getValue("class"), attributes.getValue("playOrder"));
                    currentEntryPoint.setPage(currentPage);
                    break;
                case "meta":
                    if (attributes.getValue("name") != null) {
                        navigationControl.addMetaData(attributes.getValue("name"), attributes.getValue("content"));
                    }
                    break;
                case "doctitle":
                    inTitle = true;
                    break;
                case "docauthor":
                    inAuthor = true;
                    break;
                case "text":
                    inText = true;
                    break;
                case "content":
                    // The content element's src becomes the SMIL reference of the entry currently
                    // open.
                    ID = attributes.getValue("src");
                    if (TextUtil.isEmpty(ID)) {
                        return;
                    }

                    if (currentEntryPoint != null) {
                        currentEntryPoint.setSmilReference(ID);
                    }
                    break;
                case "pagetarget":
                    // The playOrder value goes into the Page's second argument. The page number is
                    // the counter value, and the counter advances when the page closes.
                    currentEntryPoint = new Page(ID, attributes.getValue("playOrder"), currentPage);
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Only the first chunk inside the text after docTitle or docAuthor is stored, because
            // both flags drop right after.
            if (inTitle && inText) {
                navigationControl.addMetaData("dc:Title", new String(ch, start, length).trim());
                inTitle = inText =  false;
            } else if (inAuthor && inText) {
                navigationControl.addMetaData("dc:Creator", new String(ch, start, length).trim());
                inAuthor = inText = false;
            } else if (currentEntryPoint != null) {
                // All other chunks go to the open entry, trimmed, so whitespace between elements
                // adds nothing and the label text becomes the title.
                currentEntryPoint.setTitle(currentEntryPoint.getTitle() + new String(ch, start, length).trim());
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            switch (qName.toLowerCase()) {
                case "navpoint":
                    // Example: for P1 containing P2, P1 is added when P2 starts, and P2 is added
                    // and cleared at its end. At P1's end the entry is already null, so P1 is not
                    // added twice.
                    if (currentEntryPoint instanceof Heading) {
                        navigationControl.addHeading((Heading)currentEntryPoint);
                        currentEntryPoint = null;
                    }
                    currentLevel--;
                    break;
                case "pagetarget":
                    if (currentEntryPoint instanceof Page) {
                        // The counter advances only for a committed page, so the next pageTarget
                        // gets the next number.
                        currentPage++;
                        navigationControl.addPage((Page)currentEntryPoint);
                        currentEntryPoint = null;
                    }
                    break;
            }
        }

        @Override
        public void endDocument() throws SAXException {

        }
    }
}
