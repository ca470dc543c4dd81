package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class EditionsRequest extends GetQuestionsRequest
{

  /**
   * Answers the "editions" question with a subscription id; each choice is an edition (content id and title).
   */
  public EditionsRequest(String subscriptionId)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("editions", subscriptionId)));
  }
}
