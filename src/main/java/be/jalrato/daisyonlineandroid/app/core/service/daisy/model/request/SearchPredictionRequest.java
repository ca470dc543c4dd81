package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class SearchPredictionRequest extends GetQuestionsRequest
{

  /**
   * Answers the "searchPrediction" question with the text typed so far; the choices are the predictions.
   */
  public SearchPredictionRequest(String query)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse("searchPrediction", query)));
  }
}
