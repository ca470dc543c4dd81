package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class BookListsRequest extends GetQuestionsRequest
{

  /**
   * Asks the "bookLists" question; each choice is a book list, whose content GetBookListContentRequest asks for.
   */
  public BookListsRequest()
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("bookLists", null)));
  }
}
