package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class SubscriptionsRequest extends GetQuestionsRequest
{

  /**
   * Asks the "subscriptions" question; each choice is a subscription (periodical).
   */
  public SubscriptionsRequest()
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("subscriptions", null)));
  }
}
