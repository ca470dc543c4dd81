/*
 * Builds the SOAP envelope of a markAnnouncementsAsRead call, with each announcement id written as
 * one item element under read.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class AnnouncementsMarkAsReadRequest extends SoapRequest
{

  @ElementList(entry = "item", inline = true)
  @Path("soap:Body/markAnnouncementsAsRead/read")
  private List<String> ids;

  /**
   * Copies the arguments into a new list, so the ids keep the order they were passed in.
   */
  public AnnouncementsMarkAsReadRequest(String... ids)
  { this.ids = new ArrayList<>(Arrays.asList(ids));
  }
}
