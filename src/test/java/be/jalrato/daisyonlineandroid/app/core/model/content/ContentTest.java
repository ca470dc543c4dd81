/*
 * Builds a Content from a SOAP getContentMetadata reply and checks which fields it takes from the
 * Dublin Core elements and meta entries. The content helper wraps a date element and extra meta
 * elements into a fixed envelope. Simple XML's Persister parses that envelope into a
 * ContentMetadataResponse, and its body is handed to a Content made from a bare list item that
 * carries only the id. The date helper builds each expected Date in the default time zone.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import static org.junit.Assert.assertEquals;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentMetadataResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import java.util.Calendar;
import java.util.Date;

/**
 * Content's reading of a getContentMetadata reply, as the service hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Test
    public void metadataIsReadIntoTheContent() throws Exception {
        // The date argument uses plain date tags; the helper renames them to dc:date before
        // parsing.
        Content content = content("daisy-audio-1", "<date>2015-03-04</date>",
                "<meta name=\"audioDuration\" content=\"29\"/><meta name=\"includesAudio\" content=\"true\"/>"
                        + "<meta name=\"expireDate\" content=\"2024-06-01\"/>");

        assertEquals("The Little Lighthouse", content.getTitle());
        assertEquals("Ann Author", content.getCreator());
        assertEquals(29, content.getAudioDuration());
        assertEquals(true, content.isAudio());
        // A full date parses to midnight local time of that day, so the expected value is built
        // with hour and minute zero.
        assertEquals(date(2015, Calendar.MARCH, 4, 0, 0), content.getDate());
        assertEquals(date(2024, Calendar.JUNE, 1, 0, 0), content.getExpirationDate());
    }

    @Test
    public void datesFallBackToTheYearThenTheAddedDate() throws Exception {
        // A year alone gives the first of January of that year. Without dc:date, the
        // user:contentAdded meta, written day-month-year with a time, is used. With neither, the
        // result is the epoch.
        assertEquals(date(2015, Calendar.JANUARY, 1, 0, 0), content("a", "<date>2015</date>", "").getDate());
        assertEquals(date(2024, Calendar.MAY, 1, 12, 30),
                content("b", "", "<meta name=\"user:contentAdded\" content=\"01-05-2024 12:30:00\"/>").getDate());
        assertEquals(new Date(0), content("c", "", "").getDate());
    }

    private static Content content(String id, String date, String extras) throws Exception {
        // Only the id, date and extras vary; title, creator and format stay fixed so every test
        // can check them.
        String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<getContentMetadataResponse xmlns=\"http://www.daisy.org/ns/daisy-online/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<contentMetadata category=\"BOOK\"><metadata><dc:title>The Little Lighthouse</dc:title>"
                + "<dc:identifier>" + id + "</dc:identifier><dc:creator>Ann Author</dc:creator>" + date.replace("<date>", "<dc:date>").replace("</date>", "</dc:date>")
                + "<dc:format>ANSI/NISO Z39.86-2005</dc:format>" + extras + "</metadata></contentMetadata>"
                + "</getContentMetadataResponse></s:Body></s:Envelope>";
        // AnnotationStrategy lets converters declared by annotations on the response classes run
        // during the read.
        ContentMetadataResponse response = new Persister(new AnnotationStrategy()).read(ContentMetadataResponse.class, xml);
        ContentListResponse.ContentItem item = new ContentListResponse.ContentItem();
        item.id = id;
        // The id set on the item and the metadata passed to setMetadata are the only inputs the
        // assertions depend on.
        Content content = new Content(item);
        content.setMetadata(response.body);
        return content;
    }

    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds that getInstance() carries over from the current time,
        // which set() leaves untouched; without it the Dates would not compare equal.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTime();
    }
}
