/*
 * Converts a multiple-choice question from the advanced search response into a list item for the
 * filter screen, copying its id and label and wrapping each of its answers in a Choice. The
 * choices list is built once here and handed out as is, so selecting choices through it changes
 * this item's state.
 */
package be.jalrato.daisyonlineandroid.app.core.model.advanced_search;

import be.jalrato.daisyonlineandroid.app.core.enums.AdvancedSearchViewType;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;

import com.annimon.stream.Stream;

import java.util.List;

/**
 * An advanced search filter: a question of the server with its choices, none selected at first.
 */
public class MultipleChoiceItem implements SimpleMultiAdapter.Item {

    private final String id;
    private final String label;
    private final List<Choice> choices;

    public MultipleChoiceItem(AdvancedSearchResponse.MultipleChoiceQuestion question) {
        this.id = question.id;
        // A question without a label object gives a null label; the answers' labels get no such
        // check, so each answer must carry one.
        this.label = question.label != null ? question.label.text : null;
        // Answers keep the server's order, and getChoices returns this same list.
        this.choices = Stream.of(question.choices)
                .map(choice -> new Choice(choice.id, choice.label.text))
                .toList();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    @Override
    public int getViewType() {
        return AdvancedSearchViewType.MULTIPLE_CHOICE_ITEM.getValue();
    }
}
