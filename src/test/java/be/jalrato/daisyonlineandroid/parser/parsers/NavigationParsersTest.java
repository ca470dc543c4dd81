/*
 * Feeds inline XML strings straight into the SAX handlers of the NCC, NCX, DTBook and SMIL parsers
 * through parse(), then reads each handler's result. headings() and pages() flatten the navigation
 * into "id:level:title" and "id:page" strings, so one list comparison checks ids, levels, titles
 * and order together. Each test uses a fresh handler, and the strings carry no DOCTYPE.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import static org.junit.Assert.assertEquals;

import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.models.Heading;
import be.jalrato.daisyonlineandroid.parser.models.Page;
import be.jalrato.daisyonlineandroid.parser.models.PlaylistItem;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The NCC, NCX and DTBook navigation parsers and the SMIL parser, fed small documents.
 */
public class NavigationParsersTest {

    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    }

    private static List<String> headings(DaisyNavigation navigation) {
        List<String> result = new ArrayList<>();
        for (Heading heading : navigation.getHeadings()) {
            result.add(heading.id + ":" + heading.level + ":" + heading.getTitle());
        }
        return result;
    }

    private static List<String> pages(DaisyNavigation navigation) {
        List<String> result = new ArrayList<>();
        for (Page page : navigation.getPages()) {
            result.add(page.id + ":" + page.getPage());
        }
        return result;
    }

    @Test
    public void nccTakesHeadingsAndPageSpansOnly() throws Exception {
        NCCParser.NCCParserHandler handler = new NCCParser.NCCParserHandler();
        // The sidebar span must be ignored; only the h tags and the page-normal and page-front
        // spans count, and the front page labelled ii is expected as page 2.
        parse("<html><head><meta name=\"dc:title\" content=\"Tiny\"/></head><body>"
                + "<h1 id=\"h1\"><a href=\"s1.smil#p1\">One</a></h1>"
                + "<span class=\"page-normal\" id=\"pg1\"><a href=\"s1.smil#p2\">1</a></span>"
                + "<span class=\"sidebar\" id=\"sb1\"><a href=\"s1.smil#p3\">Aside</a></span>"
                + "<h2 id=\"h2\"><a href=\"s2.smil#p4\">Two</a></h2>"
                + "<span class=\"page-front\" id=\"pg2\"><a href=\"s2.smil#p5\">ii</a></span>"
                + "</body></html>", handler);

        DaisyNavigation navigation = handler.getNavigation();
        assertEquals("Tiny", navigation.getMetaData().get("dc:title"));
        assertEquals(List.of("h1:1:One", "h2:2:Two"), headings(navigation));
        assertEquals(List.of("pg1:1", "pg2:2"), pages(navigation));
    }

    @Test
    public void ncxKeepsTheParentsOfNestedNavPoints() throws Exception {
        NCXParser.NCXParserHandler handler = new NCXParser.NCXParserHandler();
        // Levels follow the nesting depth: n3 sits three navPoints deep, n4 is a sibling of n2,
        // and n5 a sibling of n1.
        parse("<ncx><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"a.smil#p1\"/>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>One.One</text></navLabel><content src=\"a.smil#p2\"/>"
                + "<navPoint id=\"n3\" playOrder=\"3\"><navLabel><text>One.One.One</text></navLabel><content src=\"a.smil#p3\"/></navPoint>"
                + "</navPoint>"
                + "<navPoint id=\"n4\" playOrder=\"4\"><navLabel><text>One.Two</text></navLabel><content src=\"a.smil#p4\"/></navPoint>"
                + "</navPoint>"
                + "<navPoint id=\"n5\" playOrder=\"5\"><navLabel><text>Two</text></navLabel><content src=\"b.smil#p1\"/></navPoint>"
                + "</navMap></ncx>", handler);

        assertEquals(List.of("n1:1:One", "n2:2:One.One", "n3:3:One.One.One", "n4:2:One.Two", "n5:1:Two"),
                headings(handler.getNavigation()));
    }

    @Test
    public void dtbookNumbersItsPagesFromOne() throws Exception {
        DTParser.DTParserHandler handler = new DTParser.DTParserHandler();
        // The first pagenum lies outside any level1 and still counts. The heading id comes from
        // the level1, since the h1 has no id.
        parse("<dtbook><book><bodymatter>"
                + "<pagenum id=\"page1\">1</pagenum>"
                + "<level1 id=\"l1\"><h1>One</h1><p>Text</p><pagenum id=\"page2\">2</pagenum></level1>"
                + "</bodymatter></book></dtbook>", handler);

        DaisyNavigation navigation = handler.getNavigation();
        assertEquals(List.of("page1:1", "page2:2"), pages(navigation));
        assertEquals(List.of("l1:1:One"), headings(navigation));
    }

    @Test
    public void smilAudioWithoutClipTimesPlaysItsWholeFile() throws Exception {
        SmilParser.SmilParserHandler handler = new SmilParser.SmilParserHandler("s1.smil");
        // The audio element has neither clipBegin nor clipEnd.
        parse("<smil><body><seq id=\"s\"><par id=\"p1\"><text src=\"t.html#t1\"/><audio src=\"a.mp3\"/></par>"
                + "</seq></body></smil>", handler);

        PlaylistItem item = handler.playlist.getPlaylistItems().get(0);
        assertEquals(0f, item.getClipBegin(), 0f);
        // A missing clipEnd is stored as Float.MAX_VALUE, so the clip runs to the end of the file,
        // and a missing clipBegin is stored as 0.
        assertEquals(Float.MAX_VALUE, item.getClipEnd(), 0f);
    }
}
