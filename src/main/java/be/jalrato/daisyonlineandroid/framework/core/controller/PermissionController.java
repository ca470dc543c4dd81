package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.enums.PermissionResult;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs Permissible tasks only once their runtime permission is held, asking the UI to request it
 * otherwise.
 */
public abstract class PermissionController extends BaseController {

    public interface UIHandler {

        void renderPermissionRationale(@StringRes int explanation, @StringRes int actionLabel, Action action);

        void renderPermissionRequest(String permission);

        void renderApplicationSettings();
    }

    /**
     * Keyed by permission name, so at most one task waits per permission. A second eval for the
     * same permission before its result replaces the earlier task, which is then neither run nor
     * denied.
     */
    private Map<String, Permissible> pending;
    private UIHandler uiHandler;
    protected Context context;

    public PermissionController(UIHandler uiHandler, Context context) {
        this.uiHandler = uiHandler;
        this.context = context;
        pending = new HashMap<>();
    }

    public void processPermissionResult(String permission, PermissionResult result) {
        Permissible permissible = pending.get(permission);
        // Results for permissions with no waiting task are ignored.
        if (permissible != null) {
            switch (result) {
                case GRANTED:
                    // run the task that was waiting for execution
                    pending.remove(permission).run();
                    break;

                case DENIED:
                    // if the permission was denied, show the rationale with the option to ask again
                    uiHandler.renderPermissionRationale(permissible.getRationale(), R.string.action_label_retry, () -> {
                        uiHandler.renderPermissionRequest(permission);
                    });
                    // The task is dropped and told it was denied right away. The retry action only
                    // renders a new request; it does not queue the task again.
                    pending.remove(permission).denied();
                    break;

                case DENIED_FOREVER:
                    // if the permission was denied forever, ask for permission in the app settings
                    uiHandler.renderPermissionRationale(permissible.getRationale(), R.string.action_label_settings, () -> {
                        uiHandler.renderApplicationSettings();
                    });
                    pending.remove(permission).denied();
                    break;
            }
        }
    }

    /**
     * Runs the task at once if the permission is already granted; otherwise it waits for
     * processPermissionResult.
     */
    protected void eval(Permissible permissible) {
        String permission = permissible.getPermission();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            // run the task because the permission has been granted
            permissible.run();
        } else {
            // store the task for later execution
            pending.put(permission, permissible);
            // render a permission request to UI layer
            uiHandler.renderPermissionRequest(permission);
        }
    }
}
