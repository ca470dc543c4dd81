package be.jalrato.daisyonlineandroid.app.ui.list.exceptions;

/**
 * Thrown by a multi-type adapter for a view type it has no layout or view holder for.
 */
public class InvalidViewTypeException extends RuntimeException {
}
