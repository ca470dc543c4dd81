package be.jalrato.daisyonlineandroid.framework.core.general;

/**
 * Receives a value once it is known.
 */
public interface Callback<T> {

    void invoke(T value);
}
