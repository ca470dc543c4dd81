/*
 * Maps a DAISY Online bookmark element for SimpleXML and converts the app's own bookmark model
 * into it; strict=false lets unknown elements pass when reading.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.converter.ClockValueConverter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
public class Bookmark
{

  @Attribute(name = "label", required = false)
  public String    title;
  /**
   * ncxRef is the one required element; when charOffset is absent it stays 0.
   */
  @Element(name = "ncxRef")
  public String    ncxRef;
  @Element(name = "URI", required = false)
  public String    uri;
  @Element(name = "timeOffset", required = false)
  @Convert(ClockValueConverter.class)
  public ClockValue timeOffset;
  @Element(name = "charOffset", required = false)
  public int       charOffset;
  @Element(name = "note", required = false)
  public Note      note;

  /** Empty constructor is required by the SimpleXML library */
  public Bookmark()
  {}

  public Bookmark(be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark bookmark)
  { this.title = bookmark.getTitle();
    this.ncxRef = bookmark.getNcxRef();
    this.uri = bookmark.getUri();
    // timeOffset is built from the source offset in every case, even when that offset is zero.
    this.timeOffset = new ClockValue(bookmark.getTimeOffset());
    this.charOffset = bookmark.getCharOffset();
    // An empty or null description leaves note null, so getDescription then returns null rather
    // than empty text.
    if (TextUtils.isEmpty(bookmark.getDescription()))
    { this.note = null;
    }
    else
    { this.note = new Note();
      this.note.description = bookmark.getDescription();
    }
  }

  public String getDescription()
  { return note != null ? note.description : null;
  }

  /**
   * Wraps the description as a text child of the note element.
   */
  private static class Note
  {
    @Element(name = "text", required = false)
    public String description;
  }
}
