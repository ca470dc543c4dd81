package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import android.os.Build;

import be.jalrato.daisyonlineandroid.app.core.application.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Describes this reading system: the device as manufacturer and model, the app's user agent as
 * version. The empty format and mime type lists leave the choice of content to the server. The lists
 * are declared as ArrayList so that Simple XML writes no class attribute on them.
 */
@Root(name = "soap:Envelope", strict = false)
public class ReadingSystemAttributesRequest extends SoapRequest
{

  private static final String ATTRIBUTES = "soap:Body/setReadingSystemAttributes/readingSystemAttributes";
  private static final String CONFIG     = ATTRIBUTES + "/config";

  @Element(name = "manufacturer")
  @Path(ATTRIBUTES)
  private String            manufacturer                      = Build.MANUFACTURER;
  @Element(name = "model")
  @Path(ATTRIBUTES)
  private String            model                             = Build.MODEL;
  @Element(name = "version")
  @Path(ATTRIBUTES)
  private String            version                           = Application.getInstance().getUserAgent().toString();
  @Element(name = "supportsMultipleSelections")
  @Path(CONFIG)
  private boolean           supportsMultipleSelections        = true;
  @Element(name = "preferredUILanguage")
  @Path(CONFIG)
  private String            preferredUILanguage               = Locale.getDefault().toLanguageTag();
  @ElementList(name = "supportedContentFormats", entry = "contentFormat")
  @Path(CONFIG)
  private ArrayList<String> supportedContentFormats           = new ArrayList<>();
  @ElementList(name = "supportedContentProtectionFormats", entry = "protectionFormat")
  @Path(CONFIG)
  private ArrayList<String> supportedContentProtectionFormats = new ArrayList<>();
  @ElementList(name = "supportedMimeTypes", entry = "mimeType")
  @Path(CONFIG)
  private ArrayList<String> supportedMimeTypes                = new ArrayList<>();
  @ElementList(name = "supportedInputTypes", entry = "input")
  @Path(CONFIG)
  private ArrayList<Input>  supportedInputTypes               = new ArrayList<>(Collections.singletonList(new Input("TEXT_ALPHANUMERIC")));
  @Element(name = "requiresAudioLabels")
  @Path(CONFIG)
  private boolean           requiresAudioLabels               = false;

  /**
   * Text typed by the user is the only input offered (search and feedback).
   */
  private static class Input
  {
    @Attribute(name = "type")
    private String type;

    Input(String type)
    { this.type = type;
    }
  }
}
