package be.jalrato.daisyonlineandroid.framework.core.exceptions;

/**
 * Thrown when a stored text value cannot be converted to the type asked for.
 */
public class ValueFormatException extends Exception {

    public ValueFormatException(String value, Class<?> type) {
        super("Cannot convert '" + value + "' to " + type.getName());
    }
}
