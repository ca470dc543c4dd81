package be.jalrato.daisyonlineandroid.app.core.player.tts.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.player.tts.TtsLocale;
import be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces.TtsEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base for engines: holds the locale and disposal flag, plus static helpers for finding installed
 * TTS engines.
 */
public abstract class BaseTtsEngine implements TtsEngine {

  protected Storage  storage;
  private TtsLocale locale;
  private boolean  isDisposed;

  public BaseTtsEngine()
  { this.storage = Storage.getInstance();
    // The default constructor still gives a non-null TtsLocale; the other constructor keeps
    // whatever it is passed.
    this.locale = new TtsLocale(null);
  }

  public BaseTtsEngine(TtsLocale locale)
  { this.storage = Storage.getInstance();
    this.locale = locale;
  }
/**
 * Unlike dispose(), this can also clear the flag, making isDisposed() false again.
 */
public void setDisposed(boolean setDisposed)
{ isDisposed =setDisposed;
}

  protected TtsLocale getTtsLocale()
  { return locale;
  }

  @Override
  public void dispose()
  { isDisposed = true;
  }

  @Override
  public boolean isDisposed()
  { return isDisposed;
  }

  public abstract String getEngineId(Context context);

  /**
   * Returns package name of TTS engine to use
   *
   * @return engine package name
   */
  public static String getDefaultEngine(Context context)
  { final String engine = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);

    // The setting is null when no default is set. Both that and an uninstalled package fall
    // through to the system engine below.
    if (isEngineInstalled(context, engine))
      return engine;

    // If the engine is not specified or the current one is not available, fall back to the highest ranked system engine
    final BaseTtsEngine.TtsEngineInfo info = getHighestRankedEngine(context);
    // Null when no system-image engine is installed; a non-system engine is never chosen here.
    return info != null ? info.name : null;
  }

  /**
   * Returns true if the TTS engine is installed on a device.
   *
   * @param engine
   *        name of TTS engine package
   * @return true or false
   */
  private static boolean isEngineInstalled(Context context, String engine)
  { if (engine == null)
      return false;

    final BaseTtsEngine.TtsEngineInfo info = getEngineInfo(context, engine);
    return info != null;
  }

  /**
   * Returns the highest rated TTS engine info.<br/>
   * <b>This method returns only system engines.</b>
   *
   * @return information about TTS engine
   */
  private static BaseTtsEngine.TtsEngineInfo getHighestRankedEngine(Context context)
  { for (BaseTtsEngine.TtsEngineInfo engine : getEngines(context))
    { if (engine.system)
        return engine;
    }
    // Reached only when no engine has FLAG_SYSTEM. Since the list is sorted system-first, the
    // first hit above is the top-priority one.
    return null;
  }

  /**
   * @return sorted list of available TTS engines
   */
  public static List<BaseTtsEngine.TtsEngineInfo> getEngines(Context context)
  { final PackageManager pm = context.getPackageManager();
    final Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
    final List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

    final List<BaseTtsEngine.TtsEngineInfo> engines = new ArrayList<TtsEngineInfo>(services.size());
    for (ResolveInfo service : services)
    { final BaseTtsEngine.TtsEngineInfo engine = getEngineInfo(service, pm);
      // Services without serviceInfo are dropped.
      if (engine != null)
        engines.add(engine);
    }
    // Order: system engines first, then by descending priority. The returned list is read-only.
    Collections.sort(engines, ENGINE_PRIORITY_COMPARATOR);
    return Collections.unmodifiableList(engines);
  }

  /**
   * Returns the TTS engine info.
   *
   * @param engine
   *        TTS engine package name
   * @return an information about TTS engine. <br/>
   *         <b>Note: this method may return NULL if can't get data about TTS engine!</b>
   */
  public static BaseTtsEngine.TtsEngineInfo getEngineInfo(Context context, String engine)
  { if (engine == null)
    { return null;
    }

    final PackageManager pm = context.getPackageManager();
    final Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage(engine);

    // Find service with the specified package name
    final List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // An empty result means the package is not installed or offers no TTS service.
    if (services == null || services.isEmpty())
    { return null;
    }

    // Return information of the first matching service
    final BaseTtsEngine.TtsEngineInfo info = getEngineInfo(services.get(0), pm);
    return info;
  }

  /**
   * Returns an information about the TTS engine.
   *
   * @param resolveInfo
   *        engine's resolve info
   * @param pm
   *        package manager
   * @return information about the specified engine
   */
  private static BaseTtsEngine.TtsEngineInfo getEngineInfo(ResolveInfo resolveInfo, PackageManager pm)
  { final ServiceInfo serviceInfo = resolveInfo.serviceInfo;
    if (serviceInfo == null)
      return null;

    final BaseTtsEngine.TtsEngineInfo engine = new BaseTtsEngine.TtsEngineInfo();
    engine.name = serviceInfo.packageName;
    final CharSequence label = serviceInfo.loadLabel(pm);
    // An empty label falls back to the package name, so label is never empty.
    engine.label = TextUtils.isEmpty(label) ? engine.name : label.toString();
    engine.icon = serviceInfo.getIconResource();
    engine.priority = resolveInfo.priority;
    engine.system = isSystemEngine(serviceInfo);
    return engine;
  }

  private static boolean isSystemEngine(ServiceInfo serviceInfo)
  { final ApplicationInfo app = serviceInfo.applicationInfo;
    // User-installed packages lack FLAG_SYSTEM; updated system packages keep it.
    return app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
  }

  /**
   * Example: a system engine with priority 0 sorts before a non-system one with 100; two
   * non-system engines at 100 and 50 sort 100 first.
   */
  public static final Comparator<BaseTtsEngine.TtsEngineInfo> ENGINE_PRIORITY_COMPARATOR = new Comparator<BaseTtsEngine.TtsEngineInfo>()
  {
    @Override
    public int compare(BaseTtsEngine.TtsEngineInfo lhs, BaseTtsEngine.TtsEngineInfo rhs)
    { // Checking if one engine is installed in system image and the other is not.
      // System engines always out-rank those which are not installed in the system image.
      if (lhs.system && !rhs.system)
      { return -1;
      }
      else if (rhs.system && !lhs.system)
      { return 1;
      }

      // If both engines have same system image statuses, higher ranked engine wins.
      return rhs.priority - lhs.priority;
    }
  };

  public static class TtsEngineInfo
  {
    public String name;
    public String label;
    public int    icon;

    /**
     * Indicates whether the engine is from the system image. <br/>
     * <b>Note: Any engine that users install will be marked as NOT system</b>
     */
    public boolean system;

    /**
     * Engine's rank. The higher the rank, the higher the engine is on the list.
     */
    public int priority;

    @Override
    public String toString()
    { return "TtsEngineInfo{" + "name=" + name + '}';
    }
  }

  public abstract boolean localeExists();

  /**
   * Guillemets are removed, then the text is cut at each run of '.' or '?'. "«Hi.» Bye?" gives
   * ["Hi", " Bye"]: spaces are kept and trailing empty pieces are dropped. Null or empty text
   * yields [" "]. The returned list is fixed-size.
   */
  public static List<String> splitText(String text)
  { if (TextUtils.isEmpty(text))
      text = " ";
    // Remove left and right guillemets, then split on sentence ends
    return Arrays.asList(text.replace("»", "").replace("«", "").split("[.\\?]+"));
  }
}
