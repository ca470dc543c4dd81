package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class DynamicReturnContentRequest extends GetQuestionsRequest
{

  /**
   * Answers the "returnContent" question with contentId; the reply label tells the outcome.
   */
  public DynamicReturnContentRequest(String contentId)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("returnContent", contentId)));
  }
}
