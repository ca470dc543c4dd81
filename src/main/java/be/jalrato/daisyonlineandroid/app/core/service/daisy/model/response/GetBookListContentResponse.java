package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Root;

/**
 * The content of a book list, as a contentListRef to fetch with getContentList (or a label when it has none).
 */
@Root(name = "Envelope", strict = false)
public class GetBookListContentResponse extends GetQuestionsResponse
{}
