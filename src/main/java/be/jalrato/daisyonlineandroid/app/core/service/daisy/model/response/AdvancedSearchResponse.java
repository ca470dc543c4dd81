package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * The questions of the search menu: input questions (the first takes the query) and multiple
 * choice questions (the filters). Both lists are empty, not null, when absent.
 */
@Root(name = "Envelope", strict = false)
public class AdvancedSearchResponse
{

  @ElementList(entry = "inputQuestion", inline = true, required = false)
  @Path("Body/getQuestionsResponse/questions")
  public List<InputQuestion>          inputQuestions          = new ArrayList<>();
  @ElementList(entry = "multipleChoiceQuestion", inline = true, required = false)
  @Path("Body/getQuestionsResponse/questions")
  public List<MultipleChoiceQuestion> multipleChoiceQuestions = new ArrayList<>();

  @Root(strict = false)
  public static class InputQuestion
  {
    @Attribute(name = "id")
    public String id;
  }

  @Root(strict = false)
  public static class MultipleChoiceQuestion extends GetQuestionsResponse.MultipleChoiceQuestion
  {}
}
