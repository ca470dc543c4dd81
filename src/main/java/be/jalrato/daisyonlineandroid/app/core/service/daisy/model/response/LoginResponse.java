/*
 * Reads the logOnResult flag of a logOn reply; the element is required, so a reply without it
 * fails to parse.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class LoginResponse
{

  @Element(name = "logOnResult")
  @Path("Body/logOnResponse")
  public boolean signedIn;
}
