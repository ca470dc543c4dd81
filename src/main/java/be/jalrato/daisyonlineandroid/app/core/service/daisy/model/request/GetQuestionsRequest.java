package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * A getQuestions call: each user response answers the question with its questionID. Subclasses
 * fix the questionIDs of the server's dynamic menus (search, actions, book lists...).
 */
@Root(name = "soap:Envelope", strict = false)
public class GetQuestionsRequest extends SoapRequest
{

  @ElementList(entry = "userResponse", inline = true)
  @Path("soap:Body/getQuestions/userResponses")
  private List<UserResponse> userResponses;

  /**
   * The responses are sent in list order.
   */
  public GetQuestionsRequest(List<UserResponse> userResponses)
  { this.userResponses = new ArrayList<>(userResponses);
  }

  public static class UserResponse
  {
    @Attribute(name = "questionID")
    private String questionId;
    /**
     * A null value leaves the attribute out, which asks the server for the question itself.
     */
    @Attribute(name = "value", required = false)
    private String value;

    public UserResponse(String questionId, String value)
    { this.questionId = questionId;
      this.value = value;
    }
  }
}
