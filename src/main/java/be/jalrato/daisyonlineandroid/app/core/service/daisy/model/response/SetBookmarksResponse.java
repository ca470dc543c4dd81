package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class SetBookmarksResponse
{

  @Element(name = "setBookmarksResult")
  @Path("Body/setBookmarksResponse")
  private boolean saved;

  /**
   * False when the server did not store the bookmarks.
   */
  public boolean isSaved()
  { return saved;
  }
}
