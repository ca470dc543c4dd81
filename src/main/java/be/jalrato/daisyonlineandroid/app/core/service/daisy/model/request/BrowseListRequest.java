package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class BrowseListRequest extends GetQuestionsRequest
{

  /**
   * Asks the "browse" question for the top level; each choice is a book list.
   */
  public BrowseListRequest()
  { this(null);
  }

  /**
   * Answers the "browse" question with the uuid of a book list, to get the lists below it.
   */
  public BrowseListRequest(String uuid)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("browse", uuid)));
  }
}
