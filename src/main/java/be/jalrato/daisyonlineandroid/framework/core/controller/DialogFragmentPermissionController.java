package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.Context;

/**
 * A {@link PermissionController} behind a dialog fragment. The fragment hands over its context
 * each time it is attached, since the one given at construction may no longer be shown.
 */
public abstract class DialogFragmentPermissionController extends PermissionController {

    public DialogFragmentPermissionController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
    }

    public abstract void updateContext(Context context);
}
