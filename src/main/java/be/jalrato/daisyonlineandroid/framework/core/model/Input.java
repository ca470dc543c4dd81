package be.jalrato.daisyonlineandroid.framework.core.model;

import androidx.annotation.StringRes;

/**
 * A value entered by the user, which can be told why it was not accepted.
 */
public interface Input {

    String getValue();

    void setError(@StringRes int errorResId);
}
