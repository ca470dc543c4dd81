package be.jalrato.daisyonlineandroid.app.core.model.search;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;

/**
 * A completion the server proposes for a query being typed. The id is the text to search, the
 * label the text shown.
 */
public class SearchPrediction {

    private final String id;
    private final String label;

    public SearchPrediction(GetQuestionsResponse.Choice choice) {
        this.id = choice.id;
        this.label = choice.label.text;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
