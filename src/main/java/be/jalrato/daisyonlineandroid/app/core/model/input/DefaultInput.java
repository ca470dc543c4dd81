package be.jalrato.daisyonlineandroid.app.core.model.input;

import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.model.Input;

/**
 * The text of a form field. An error is handed to the callback, which shows it on the field.
 */
public class DefaultInput implements Input {

    private final String value;
    private final Callback<Integer> errorCallback;

    public DefaultInput(String value, Callback<Integer> errorCallback) {
        this.value = value;
        this.errorCallback = errorCallback;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setError(int errorResId) {
        errorCallback.invoke(errorResId);
    }
}
