package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class GetBookmarksResponse
{

  /**
   * Null when the server has no bookmark set for the content.
   */
  @Element(name = "bookmarkSet", required = false)
  @Path("Body/getBookmarksResponse")
  public BookmarkSet bookmarkSet;
}
