package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * The questions of a getQuestions reply. A server answers with questions (here the first multiple
 * choice question is read), with a contentListRef naming the content list that results, or with a
 * label that ends the exchange (a message for the user). The fields absent from the reply stay
 * null.
 */
@Root(name = "Envelope", strict = false)
public class GetQuestionsResponse
{

  @Element(name = "multipleChoiceQuestion", required = false)
  @Path("Body/getQuestionsResponse/questions")
  public MultipleChoiceQuestion multipleChoiceQuestion;
  @Element(name = "contentListRef", required = false)
  @Path("Body/getQuestionsResponse/questions")
  public String                 contentListRef;
  @Element(name = "label", required = false)
  @Path("Body/getQuestionsResponse/questions")
  public Label                  label;

  @Root(strict = false)
  public static class Label
  {
    @Element(name = "text", required = false)
    public String text;
  }

  @Root(strict = false)
  public static class MultipleChoiceQuestion
  {
    @Attribute(name = "id")
    public String       id;
    @Element(name = "label", required = false)
    public Label        label;
    @ElementList(name = "choices", entry = "choice", required = false)
    public List<Choice> choices = new ArrayList<>();
  }

  @Root(strict = false)
  public static class Choice
  {
    @Attribute(name = "id")
    public String id;
    @Element(name = "label")
    public Label  label;
  }
}
