package be.jalrato.daisyonlineandroid.app.core.service.authentication;

import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWKS;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * OpenID Connect provider calls, answered in JSON.
 */
public interface AuthenticationService
{

  /**
   * Posts the grant (see AuthUtil) as a form to the token endpoint.
   */
  @FormUrlEncoded
  @POST
  Single<Tokens> requestTokens(@Url String url, @FieldMap Map<String, String> params);

  @GET
  Single<JWKS> requestJWKS(@Url String url);
}
