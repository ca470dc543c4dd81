/*
 * Renders the permission steps asked of it through PermissionController.UIHandler: a rationale
 * dialog, the system's permission request, or this app's settings page. The system's answer comes
 * back through onRequestPermissionsResult, which turns each grant result into a PermissionResult
 * and hands it, with its permission, to the controller's processPermissionResult. The only state
 * kept is the rationale dialog on screen, which onStop closes.
 */
package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.enums.PermissionResult;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

/**
 * Asks for the runtime permissions its PermissionController needs and hands each answer back to
 * it.
 */
public abstract class PermissionFragment<C extends PermissionController> extends BaseFragment<C> implements PermissionController.UIHandler {

    /**
     * Only has to match between renderPermissionRequest and onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 90;

    /**
     * The rationale dialog last shown, or null; kept only so onStop can dismiss it.
     */
    private AlertDialog rationaleDialog;

    @Override
    public void onStop() {
        super.onStop();
        // Closes a rationale still open when the fragment stops; the null check covers stops with
        // no dialog, and clearing the field makes a later stop do nothing.
        if (rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
    }

    @Override
    public void renderPermissionRationale(@StringRes int explanation, @StringRes int actionLabel, Action action) {
        // Cancel has no listener, so it only closes the dialog and the controller hears nothing;
        // only the positive button runs the action. A second call overwrites the field, so onStop
        // dismisses only the newest dialog.
        rationaleDialog = new AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog)
                .setMessage(explanation)
                .setPositiveButton(actionLabel, (dialog, which) -> action.perform())
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
        rationaleDialog.show();
    }

    @Override
    public void renderPermissionRequest(String permission) {
        // Asks for a single permission; the answer arrives in onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE.
        requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void renderApplicationSettings() {
        // Opens the system's details page for this app's own package, where a permission can be
        // granted by hand; nothing is reported back when the user returns.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null));
        startActivity(intent);
    }

    /**
     * A refusal after which the system will no longer show its dialog counts as DENIED_FOREVER.
     * An interrupted request has no results and reports nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of requests made with another code are not this fragment's and are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // permissions and grantResults are parallel arrays, one result per permission, so index i
        // pairs them.
        for (int i = 0; i < grantResults.length; i++) {
            PermissionResult result;
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                result = PermissionResult.GRANTED;
            } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                result = PermissionResult.DENIED;
            } else {
                result = PermissionResult.DENIED_FOREVER;
            }
            // Each permission is reported on its own, in the order the system returned them.
            controller.processPermissionResult(permissions[i], result);
        }
    }
}
