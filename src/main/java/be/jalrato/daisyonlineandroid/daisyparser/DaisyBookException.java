package be.jalrato.daisyonlineandroid.daisyparser;

/**
 * A book that cannot be opened.
 */
public class DaisyBookException extends Exception {

    public DaisyBookException(String message) {
        super(message);
    }
}
