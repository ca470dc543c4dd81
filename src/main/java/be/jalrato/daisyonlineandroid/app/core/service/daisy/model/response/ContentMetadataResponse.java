/*
 * Parses a SOAP getContentMetadata response with SimpleXML: the envelope's
 * Body/getContentMetadataResponse/contentMetadata element becomes Body, whose metadata children
 * fill its fields. identifier and format are required; absent optional strings keep their empty
 * defaults (title stays null) and absent lists stay empty. meta entries land in extras, which
 * callers read through getExtra and extraExists.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Identifier;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ContentMetadataResponse
{

  @Element(name = "contentMetadata")
  @Path("Body/getContentMetadataResponse")
  public Body body;

  public static class Pair
  {
    @Attribute(name = "name")
    public String key;
    @Attribute(name = "content", required = false)
    public String value;
  }

  @Root(strict = false)
  public static class Body
  {
    @Element(name = "sample", required = false)
    public Identifier sample;
    @Element(name = "identifier")
    @Path("metadata")
    public String     id;
    @Attribute(name = "category", required = false)
    public String     category;
    @Element(name = "date", required = false)
    @Path("metadata")
    public String     date       = "";
    @ElementList(entry = "language", inline = true, required = false)
    @Path("metadata")
    public List<String> languages  = new ArrayList<>();
    @Element(name = "description", required = false)
    @Path("metadata")
    public String       description = "";
    @ElementList(entry = "creator", inline = true, required = false)
    @Path("metadata")
    public List<String> creators   = new ArrayList<>();
    @Element(name = "publisher", required = false)
    @Path("metadata")
    public String       publisher   = "";
    @ElementList(entry = "narrator", inline = true, required = false)
    @Path("metadata")
    public List<String> narrators  = new ArrayList<>();
    @Element(name = "format")
    @Path("metadata")
    public String       format;
    /**
     * size and requiresReturn fall back to 0 and false when missing.
     */
    @Element(name = "size", required = false)
    @Path("metadata")
    public long         size;
    @Element(name = "title", required = false)
    @Path("metadata")
    public String       title;
    @ElementList(entry = "meta", inline = true, required = false)
    @Path("metadata")
    private List<Pair>  extras     = new ArrayList<>();
    @Attribute(name = "requiresReturn", required = false)
    public boolean      requiresReturn;

    /**
     * Returns the first case-insensitive name match: its content, or empty text if content is
     * absent; null means no such meta, so a meta named Foo with no content gives empty text for
     * getExtra("foo").
     */
    public String getExtra(String keyName)
    { for (Pair pair : extras)
      { if (pair.key.equalsIgnoreCase(keyName))
        { if (pair.value != null)
            return pair.value;
          else
            return "";
        }
      }
      return null;
    }

    /**
     * Unlike getExtra, scans every pair and needs non-empty content, so for the Foo example it
     * returns false; a later duplicate with content would make it true while getExtra still
     * returns the first, empty value.
     */
    public boolean extraExists(String keyName)
    { for (Pair pair : extras)
      { if (pair.key.equalsIgnoreCase(keyName) && !TextUtils.isEmpty(pair.value))
          return true;
      }
      return false;
    }
  }
}
