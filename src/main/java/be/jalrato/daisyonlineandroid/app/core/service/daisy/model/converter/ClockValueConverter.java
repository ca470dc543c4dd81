package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.converter;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.ClockValue;

import java.util.Locale;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Converts between ClockValue and the SMIL clock value text of a bookmark's timeOffset. Reads full
 * ("1:02:03.5") and partial ("02:03.5") clock values and timecounts ("3.5s", "2min", "1h",
 * "500ms", or a bare number of seconds); writes full clock values ("01:02:03.500").
 */
public class ClockValueConverter implements Converter<ClockValue>
{

  @Override
  public ClockValue read(InputNode node) throws Exception
  { return new ClockValue(parse(node.getValue().trim()));
  }

  @Override
  public void write(OutputNode node, ClockValue value)
  { long millis = Math.round(value.getTotalInSeconds() * 1000.0);
    node.setValue(String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000));
  }

  private static float parse(String text)
  { if (text.contains(":"))
    { float seconds = 0;
      for (String part : text.split(":"))
      { seconds = seconds * 60 + Float.parseFloat(part);
      }
      return seconds;
    }
    if (text.endsWith("ms"))
    { return Float.parseFloat(text.substring(0, text.length() - 2)) / 1000;
    }
    if (text.endsWith("min"))
    { return Float.parseFloat(text.substring(0, text.length() - 3)) * 60;
    }
    if (text.endsWith("h"))
    { return Float.parseFloat(text.substring(0, text.length() - 1)) * 3600;
    }
    if (text.endsWith("s"))
    { return Float.parseFloat(text.substring(0, text.length() - 1));
    }
    return Float.parseFloat(text);
  }
}
