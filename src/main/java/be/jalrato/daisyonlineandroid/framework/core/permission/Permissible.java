package be.jalrato.daisyonlineandroid.framework.core.permission;

import androidx.annotation.StringRes;

/**
 * A task that needs a runtime permission. run is called once the permission is held, denied when
 * it is refused; the rationale explains to the user why the permission is asked.
 */
public interface Permissible {

    String getPermission();

    @StringRes
    int getRationale();

    void run();

    void denied();
}
