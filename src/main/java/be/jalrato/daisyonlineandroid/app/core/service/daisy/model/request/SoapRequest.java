package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;

/**
 * Declares the SOAP 1.1 envelope prefix and the DAISY Online namespace as default on the envelope
 * of every request, so the body elements of the subclasses need no prefix.
 */
@NamespaceList({
  @Namespace(prefix = "soap", reference = SoapRequest.SOAP_NAMESPACE),
  @Namespace(reference = SoapRequest.DAISY_ONLINE_NAMESPACE)
})
public abstract class SoapRequest
{

  public static final String SOAP_NAMESPACE         = "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String DAISY_ONLINE_NAMESPACE = "http://www.daisy.org/ns/daisy-online/";
}
