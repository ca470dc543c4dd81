package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class AdvancedSearchRequest extends GetQuestionsRequest
{

  /**
   * Asks the reserved "search" question, whose reply holds the advanced search questions.
   */
  public AdvancedSearchRequest()
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("search", null)));
  }
}
