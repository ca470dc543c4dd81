package be.jalrato.daisyonlineandroid.framework.ui.listener;

import android.view.View;

/**
 * View click listener for handlers that don't need the clicked view.
 */
public abstract class OnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onClick();
    }

    public abstract void onClick();
}
