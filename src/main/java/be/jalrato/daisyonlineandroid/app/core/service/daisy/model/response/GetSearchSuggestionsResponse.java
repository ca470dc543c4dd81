package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Root;

/**
 * Search predictions: each choice of the multiple choice question is a prediction, its id the text to search.
 */
@Root(name = "Envelope", strict = false)
public class GetSearchSuggestionsResponse extends GetQuestionsResponse
{}
