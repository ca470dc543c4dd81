package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class ContentActionsRequest extends GetQuestionsRequest
{

  /**
   * Asks the "actions" question for contentId; the reply lists the actions as choices.
   */
  public ContentActionsRequest(String contentId)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("actions", contentId)));
  }
}
