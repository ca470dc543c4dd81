/*
 * Builds the SOAP envelope of a setBookmarks call, carrying the content id and a whole
 * BookmarkSet.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Replaces the server's bookmark set of contentId with bookmarkSet.
 */
@Root(name = "soap:Envelope", strict = false)
public class SetBookmarksRequest extends SoapRequest
{

  @Element(name = "contentID")
  @Path("soap:Body/setBookmarks")
  private String      contentId;
  /**
   * Serialized through BookmarkSet's own mapping, so title, uid, lastmark and the bookmark entries
   * become children of this element.
   */
  @Element(name = "bookmarkSet")
  @Path("soap:Body/setBookmarks")
  private BookmarkSet bookmarkSet;

  public SetBookmarksRequest(String contentId, BookmarkSet bookmarkSet)
  { this.contentId = contentId;
    this.bookmarkSet = bookmarkSet;
  }
}
