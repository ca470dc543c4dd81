package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Only the optional configuration of the service attributes is read; it is not part of DAISY
 * Online and most servers leave it out.
 */
@Root(name = "Envelope", strict = false)
public class ServiceAttributesResponse
{

  @Element(name = "serviceAttributes")
  @Path("Body/getServiceAttributesResponse")
  public Body body;

  @Root(strict = false)
  public static class Body
  {
    @Element(name = "configuration", required = false)
    public Configuration configuration;
  }

  @Root(strict = false)
  public static class Configuration
  {
    /**
     * Left at 0 (not configured) when absent.
     */
    @Element(name = "setBookmarksInterval", required = false)
    public int setBookmarksInterval;
  }
}
