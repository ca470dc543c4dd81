/*
 * Builds the SOAP envelope of a logOn call: the body holds the username and password elements,
 * both required, taken from the constructor's arguments.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class LoginRequest extends SoapRequest
{

  @Element(name = "username")
  @Path("soap:Body/logOn")
  private String username;
  @Element(name = "password")
  @Path("soap:Body/logOn")
  private String password;

  public LoginRequest(String username, String password)
  { this.username = username;
    this.password = password;
  }
}
