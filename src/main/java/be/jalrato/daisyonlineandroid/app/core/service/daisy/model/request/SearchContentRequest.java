package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.Map;

import org.simpleframework.xml.Root;

@Root(name = "soap:Envelope", strict = false)
public class SearchContentRequest extends GetQuestionsRequest
{

  /**
   * Answers the question of the search type (simplesearch, q3, q4, q5) with the query.
   */
  public SearchContentRequest(String query, SearchType searchType)
  { super(Collections.singletonList(new GetQuestionsRequest.UserResponse(searchType.getRequestParameter(), query)));
  }

  /**
   * Advanced search: one response per entry, in the map's order (question id to value).
   */
  public SearchContentRequest(Map<String, String> answers)
  { super(Stream.of(answers).map(answer -> new GetQuestionsRequest.UserResponse(answer.getKey(), answer.getValue())).toList());
  }
}
