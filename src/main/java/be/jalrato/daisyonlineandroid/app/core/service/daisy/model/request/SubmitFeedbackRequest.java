package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class SubmitFeedbackRequest extends GetQuestionsRequest
{

  /**
   * Answers the "feedback" question with the feedback form as JSON.
   */
  public SubmitFeedbackRequest(String feedback)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("feedback", feedback)));
  }
}
