/*
 * Maps a getContentList SOAP reply to a list of items, each with an id, an optional label text and
 * an optional last-modified date.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ContentListResponse
{

  /**
   * Required, so a reply without contentList fails to parse, while an empty contentList still
   * yields a Body.
   */
  @Element(name = "contentList")
  @Path("Body/getContentListResponse")
  public Body body;

  @Root(strict = false)
  public static class Body
  {
    /**
     * Empty, not null, for an empty list.
     */
    @ElementList(entry = "contentItem", inline = true, required = false)
    public List<ContentItem> contentItems = new ArrayList<>();
  }

  @Root(strict = false)
  public static class ContentItem
  {
    @Attribute(name = "id")
    public String id;
    /**
     * Taken from the text element inside the item's label, and null when either one is absent.
     */
    @Element(name = "text", required = false)
    @Path("label")
    public String title;
    /**
     * Read as yyyy-MM-dd; a dateTime such as "2024-05-01T10:00:00Z" reads as its date.
     */
    @Attribute(name = "lastModifiedDate", required = false)
    public String date;
  }
}
