package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Asks for a whole content list: items 0 to -1, the DAISY Online way of saying "all items".
 */
@Root(name = "soap:Envelope", strict = false)
public class ContentListRequest extends SoapRequest
{

  @Element(name = "id")
  @Path("soap:Body/getContentList")
  private String id;
  @Element(name = "firstItem")
  @Path("soap:Body/getContentList")
  private int    firstItem = 0;
  @Element(name = "lastItem")
  @Path("soap:Body/getContentList")
  private int    lastItem  = -1;

  public ContentListRequest(ContentType contentType)
  { this(contentType.getId());
  }

  /**
   * For a list the server referred to, such as the contentListRef of a search reply.
   */
  public ContentListRequest(String id)
  { this.id = id;
  }
}
