/*
 * Static one-line wrappers over Android platform calls: casting or type-testing an exception
 * object, building platform objects, reading root window insets and the exception message, and
 * setting an editor field; no state is shared between them.
 */
package androidx.tracing;

import android.app.ForegroundServiceStartNotAllowedException;
import android.media.session.MediaSessionManager;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.webkit.TracingConfig;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Map;

public final class TraceApiModelHelper {
  /**
   * A null argument casts to null; any other type throws ClassCastException, so callers can test
   * first with isForegroundServiceStartNotAllowedException.
   */
  public static ForegroundServiceStartNotAllowedException asForegroundServiceStartNotAllowedException(Object throwable) {
    return (ForegroundServiceStartNotAllowedException) throwable;
  }

  public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
    return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
  }

  public static WindowInsets getRootWindowInsets(DrawerLayout drawerLayout) {
    return drawerLayout.getRootWindowInsets();
  }

  public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map touchDelegates) {
    return new AccessibilityNodeInfo.TouchDelegateInfo(touchDelegates);
  }

  public static TracingConfig.Builder createTracingConfigBuilder() {
    return new TracingConfig.Builder();
  }

  /**
   * Returns false for null, so it is a safe guard before the cast above.
   */
  public static boolean isForegroundServiceStartNotAllowedException(Object throwable) {
    return throwable instanceof ForegroundServiceStartNotAllowedException;
  }

  public static String getExceptionMessage(ForegroundServiceStartNotAllowedException api) {
    return api.getMessage();
  }

  /**
   * Stores the array reference itself, so later writes to mimeTypes show through editorInfo.
   */
  public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
    editorInfo.contentMimeTypes = mimeTypes;
  }
}
