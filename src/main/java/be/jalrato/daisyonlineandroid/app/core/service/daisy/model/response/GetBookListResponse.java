package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Root;

/**
 * Book lists: each choice of the multiple choice question is a book list (id and name).
 */
@Root(name = "Envelope", strict = false)
public class GetBookListResponse extends GetQuestionsResponse
{}
