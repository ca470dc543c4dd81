/*
 * Builds the SOAP envelope of an issueContent call, asking the server to issue the content with
 * the given id.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class IssueContentRequest extends SoapRequest
{

  @Element(name = "contentID")
  @Path("soap:Body/issueContent")
  private String contentId;

  public IssueContentRequest(String contentId)
  { this.contentId = contentId;
  }
}
