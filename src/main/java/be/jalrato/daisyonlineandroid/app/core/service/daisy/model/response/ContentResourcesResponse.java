/*
 * Maps a getContentResources reply to the resources of one content item, each with its address,
 * MIME type, size and local path.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ContentResourcesResponse
{

  /**
   * Optional, so a reply with no resources leaves the initial empty list in place.
   */
  @ElementList(entry = "resource", inline = true, required = false)
  @Path("Body/getContentResourcesResponse/resources")
  public List<Resource> resources = new ArrayList<>();

  /**
   * localUri is the path of the file inside the content folder, relative to it.
   */
  @Root(strict = false)
  public static class Resource
  {
    @Attribute(name = "uri")
    public String uri;
    @Attribute(name = "mimeType")
    public String mimeType;
    /**
     * Parsed as a long, so a missing or non-numeric size makes the whole reply fail to parse.
     */
    @Attribute(name = "size")
    public long   size;
    @Attribute(name = "localURI")
    public String localUri;
  }
}
