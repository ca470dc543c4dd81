package be.jalrato.daisyonlineandroid.app.core.model.advanced_search;

/**
 * One answer of an advanced search filter, which the user may select.
 */
public class Choice {

    private final String id;
    private final String label;
    private boolean selected;

    public Choice(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
