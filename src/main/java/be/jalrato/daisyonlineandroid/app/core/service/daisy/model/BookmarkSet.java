package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * The bookmarks of one content in the DAISY bookmark format (z3986 bookmarkSet): the book title,
 * its uid, the last reading position and the user's bookmarks. Written in the bookmark namespace.
 */
@Root(name = "bookmarkSet", strict = false)
@Namespace(reference = BookmarkSet.NAMESPACE)
public class BookmarkSet
{

  public static final String NAMESPACE = "http://www.daisy.org/z3986/2005/bookmark/";

  @Element(name = "text", required = false)
  @Path("title")
  public String         title;
  @Element(name = "uid", required = false)
  public String         uid;
  /**
   * Null when the server keeps no last reading position.
   */
  @Element(name = "lastmark", required = false)
  public Bookmark       lastmark;
  @ElementList(entry = "bookmark", inline = true, required = false)
  public List<Bookmark> bookmarks = new ArrayList<>();

  /** Empty constructor is required by the SimpleXML library */
  public BookmarkSet()
  {}
}
