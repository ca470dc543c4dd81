package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.model.content.Action;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class SubmitActionRequest extends GetQuestionsRequest
{

  /**
   * Answers the question the actions came with (its id, not a content id) with the chosen action.
   */
  public SubmitActionRequest(String questionId, Action action)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse(questionId, action.getId())));
  }
}
