/*
 * Represents a selectable choice, built either from a server question choice or locally from a
 * given id and label; isServerAction records which constructor made it.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;

import java.util.Objects;

public class Action {

    private final String id;
    private final String label;
    private final boolean isServerAction;

    /**
     * Copies the choice id and the text of its label, and marks the action as coming from the
     * server.
     */
    public Action(GetQuestionsResponse.Choice answer) {
        this.id = answer.id;
        this.label = answer.label.text;
        this.isServerAction = true;
    }

    public Action(String id, String label) {
        this.id = id;
        this.label = label;
        this.isServerAction = false;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Boolean isServerAction() {
        return isServerAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Action action = (Action) o;
        // Equality includes the origin flag, so a local action and a server action with the same
        // id and label are not equal.
        return isServerAction == action.isServerAction && Objects.equals(id, action.id) && Objects.equals(label, action.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, isServerAction);
    }
}
