package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An element that only refers to something by its id attribute, such as the sample of a content.
 */
@Root(strict = false)
public class Identifier
{

  @Attribute(name = "id")
  public String id;

  /** Empty constructor is required by the SimpleXML library */
  public Identifier()
  {}
}
