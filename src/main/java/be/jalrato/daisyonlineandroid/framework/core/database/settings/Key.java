package be.jalrato.daisyonlineandroid.framework.core.database.settings;

/**
 * A settings key. Its name() is the key under which the value is stored, so an enum constant
 * serves as a key as it is.
 */
public interface Key {

    String name();
}
