package be.jalrato.daisyonlineandroid.framework.ui.list.interfaces;

/**
 * An item that can be selected in a list's selection mode.
 */
public interface MultipleSelectionModel {

    boolean isSelected();

    void setSelected(boolean selected);
}
