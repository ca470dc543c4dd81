package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * The getServiceAnnouncements operation takes no parameters: the body holds the empty element only.
 */
@Root(name = "soap:Envelope", strict = false)
public class ServiceAnnouncementsRequest extends SoapRequest
{

  @Element(name = "getServiceAnnouncements")
  @Path("soap:Body")
  private String operation = "";
}
