/*
 * Retrofit annotations define every call. Each method takes the full endpoint as @Url, so the
 * caller picks the server on every call, while the SOAPAction in @Headers fixes the operation. The
 * request object is serialized as the body, and the return type decides what the reply is parsed
 * into. Many methods share SOAP_ACTION_GET_QUESTIONS, so for them only the request body tells the
 * server what is asked. Only the two logOn methods return a Result, which carries the response
 * even when the status is not 2xx; every other call gives just the parsed body. Retrofit leaves
 * out a header whose value is null, so a null cookie sends no Cookie header.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy;

import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.AdvancedSearchRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.AnnouncementsMarkAsReadRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.BookListsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.BrowseListRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentActionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentListRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentMetadataRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentResourcesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.DynamicReturnContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.EditionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.GetBookListContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.GetBookmarksRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.IssueContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.LoginRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.LogoutRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ReadingSystemAttributesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ReturnContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SearchContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SearchPredictionRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ServiceAnnouncementsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ServiceAttributesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SetBookmarksRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubmitActionRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubmitFeedbackRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubscriptionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AnnouncementsMarkAsReadResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentMetadataResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookListContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookmarksResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetSearchSuggestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.IssueContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.LoginResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ReadingSystemAttributesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ReturnContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAttributesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.SetBookmarksResponse;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * DAISY Online (SOAP 1.1) calls. Each is a POST of the request envelope to the server url with its
 * SOAPAction; all but the logons send the session cookie. A reply other than 2xx (a SOAP fault comes
 * as 500) fails the Single with an HttpException, which SoapFaultException.tryParse reads.
 */
public interface DaisyService
{

  /**
   * Wrapped in a Result so that the headers (Set-Cookie, WWW-Authenticate) of any reply can be read.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_LOGON})
  Single<Result<LoginResponse>> logOn(@Url String url, @Body LoginRequest request);

  /**
   * Logs on with an OpenID Connect access token ("<type> <token>") at AuthUtil.loginUrl; only the
   * status and the headers of the reply are read.
   */
  @POST
  Single<Result<ResponseBody>> logOn(@Url String url, @Header(Constant.AUTHORIZATION_HEADER) String bearer);

  /**
   * Asks for the server's service attributes; unlike the logons, only the parsed body comes back,
   * so the reply headers cannot be read here.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_SERVICE_ATTRIBUTES})
  Single<ServiceAttributesResponse> getServiceAttributes(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ServiceAttributesRequest request);

  /**
   * Sends this reading system's attributes in the request envelope and gives back the server's
   * parsed reply.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_SET_READING_SYSTEM_ATTRIBUTES})
  Single<ReadingSystemAttributesResponse> setReadingSystemAttributes(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ReadingSystemAttributesRequest request);

  /**
   * The reply is not read.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_LOGOFF})
  Single<ResponseBody> logOff(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body LogoutRequest request);

  /**
   * Fetches a content list. Every list shares this SOAPAction, so which list is asked for is
   * carried in ContentListRequest.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_CONTENT_LIST})
  Single<ContentListResponse> getContentList(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ContentListRequest request);

  /**
   * Returns the metadata of the content named in the request.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_CONTENT_METADATA})
  Single<ContentMetadataResponse> getContentMetadata(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ContentMetadataRequest request);

  /**
   * Returns the resource list of the content named in the request; a fault fails the Single with
   * an HttpException like any other call.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_CONTENT_RESOURCES})
  Single<ContentResourcesResponse> getContentResources(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ContentResourcesRequest request);

  /**
   * Issues the content named in the request, through its own SOAPAction.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_ISSUE_CONTENT})
  Single<IssueContentResponse> issueContent(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body IssueContentRequest request);

  /**
   * Returns the content named in the request through the returnContent SOAPAction, unlike
   * dynamicReturnContent, which goes through getQuestions.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_RETURN_CONTENT})
  Single<ReturnContentResponse> returnContent(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ReturnContentRequest request);

  /**
   * Fetches the service announcements, which markAnnouncementsAsRead can then mark as read.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_SERVICE_ANNOUNCEMENTS})
  Single<ServiceAnnouncementsResponse> getServiceAnnouncements(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ServiceAnnouncementsRequest request);

  /**
   * Marks the announcements named in the request as read.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_MARK_ANNOUNCEMENTS_AS_READ})
  Single<AnnouncementsMarkAsReadResponse> markAnnouncementsAsRead(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body AnnouncementsMarkAsReadRequest request);

  /**
   * Reads the bookmarks of the content named in the request.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_BOOKMARKS})
  Single<GetBookmarksResponse> getBookmarks(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body GetBookmarksRequest request);

  /**
   * Writes bookmarks for a content, with the same cookie header and fault handling as
   * getBookmarks.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_SET_BOOKMARKS})
  Single<SetBookmarksResponse> setBookmarks(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body SetBookmarksRequest request);

  /**
   * The calls below are getQuestions calls, each answering the question of its request.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetQuestionsResponse> dynamicReturnContent(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body DynamicReturnContentRequest request);

  /**
   * Another getQuestions call: the SOAPAction does not tell it apart from the others, so the
   * SearchContentRequest body alone decides what the server answers.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetQuestionsResponse> searchContent(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body SearchContentRequest request);

  /**
   * Same SOAPAction as searchContent, but the reply is parsed into AdvancedSearchResponse; the
   * return type picks the class the reply is read into, not the operation.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<AdvancedSearchResponse> getAdvancedSearchOptions(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body AdvancedSearchRequest request);

  /**
   * Parsed into GetSearchSuggestionsResponse rather than GetQuestionsResponse, though the
   * SOAPAction is the same getQuestions one.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetSearchSuggestionsResponse> getSearchPredictions(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body SearchPredictionRequest request);

  /**
   * Asks for the actions of a content through getQuestions; the reply is read as a
   * GetQuestionsResponse.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetQuestionsResponse> getActions(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body ContentActionsRequest request);

  /**
   * Submits the action described in the request body, again through getQuestions, and parses the
   * reply as a GetQuestionsResponse.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetQuestionsResponse> submitAction(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body SubmitActionRequest request);

  /**
   * Submits feedback through getQuestions, with the reply parsed as for submitAction.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetQuestionsResponse> submitFeedback(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body SubmitFeedbackRequest request);

  /**
   * Asks for subscriptions through getQuestions; the SubscriptionsRequest body names the question.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetQuestionsResponse> getSubscriptions(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body SubscriptionsRequest request);

  /**
   * Asks for editions through getQuestions; the EditionsRequest body names the question.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetQuestionsResponse> getEditions(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body EditionsRequest request);

  /**
   * Shares GetBookListResponse with getBookLists, so only the request body separates a browse list
   * from the book lists.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetBookListResponse> getBrowseList(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body BrowseListRequest request);

  /**
   * Book lists, parsed into the same response class as getBrowseList.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetBookListResponse> getBookLists(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body BookListsRequest request);

  /**
   * The contents of the book list named in the request, parsed into GetBookListContentResponse.
   */
  @POST
  @Headers({Constant.CONTENT_TYPE_HEADER, Constant.SOAP_ACTION_GET_QUESTIONS})
  Single<GetBookListContentResponse> getBookListContent(@Url String url, @Header(Constant.COOKIE_HEADER) String cookie, @Body GetBookListContentRequest request);
}
