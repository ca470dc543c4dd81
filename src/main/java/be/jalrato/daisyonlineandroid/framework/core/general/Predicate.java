package be.jalrato.daisyonlineandroid.framework.core.general;

/**
 * Tells whether an item passes a filter.
 */
public interface Predicate<T> {

    boolean accept(T item);
}
