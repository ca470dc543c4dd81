/*
 * Requests the contents of one book list by reusing the GetQuestionsRequest envelope with a single
 * user response that pairs bookLists with listId.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class GetBookListContentRequest extends GetQuestionsRequest
{

  public GetBookListContentRequest(String listId)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("bookLists", listId)));
  }
}
