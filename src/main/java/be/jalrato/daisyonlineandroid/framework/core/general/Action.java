package be.jalrato.daisyonlineandroid.framework.core.general;

/**
 * A piece of work without input or result, such as the reaction to a button.
 */
public interface Action {

    void perform();
}
