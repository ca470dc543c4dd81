/*
 * Maps a getServiceAnnouncements reply to its announcements, each with an id, a type, a priority
 * and an optional label text.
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
public class ServiceAnnouncementsResponse
{

  /**
   * The unread announcements; empty when there are none.
   */
  @ElementList(entry = "announcement", inline = true, required = false)
  @Path("Body/getServiceAnnouncementsResponse/announcements")
  public List<Announcement> announcements = new ArrayList<>();

  @Root(strict = false)
  public static class Announcement
  {
    /**
     * Required, like priority, so an announcement missing either attribute makes the whole reply
     * fail to parse.
     */
    @Attribute(name = "id")
    public String id;
    /**
     * WARNING, ERROR, INFORMATION (the default) or SYSTEM.
     */
    @Attribute(name = "type", required = false)
    public String type     = "INFORMATION";
    /**
     * "1" (high), "2" or "3" (low).
     */
    @Attribute(name = "priority")
    public String priority;
    /**
     * Taken from the text element inside the announcement's label, and left null when it is
     * absent.
     */
    @Element(name = "text", required = false)
    @Path("label")
    public String text;
  }
}
