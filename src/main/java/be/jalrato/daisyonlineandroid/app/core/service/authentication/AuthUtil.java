/*
 * Helpers for OAuth-style authorization against a server's Auth settings: form parameters for the
 * code grant and the refresh-token grant, a logon URL derived from a service URL, and the browser
 * authorization URL. All methods are static and keep no state.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication;

import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;

import java.util.HashMap;
import java.util.Map;

public class AuthUtil
{

  public static String FORBIDDEN_ERROR     = "forbidden";
  public static String INVALID_TOKEN_ERROR = "invalid_token";

  /**
   * Form fields for exchanging an authorization code; under OAuth the redirect_uri here has to
   * match the one sent by externalAuthorizationUrl.
   */
  public static Map<String, String> tokensRequestParams(String code, Server.Auth auth)
  { Map<String, String> params = new HashMap<>();
    params.put("grant_type", "authorization_code");
    params.put("client_id", auth.getClientId());
    params.put("client_secret", auth.getClientSecret());
    params.put("scope", "openid profile");
    params.put("code", code);
    params.put("redirect_uri", auth.getRedirectUri());
    return params;
  }

  public static Map<String, String> refreshTokensRequestParams(String oldToken, Server.Auth auth)
  { Map<String, String> params = new HashMap<>();
    params.put("grant_type", "refresh_token");
    params.put("client_id", auth.getClientId());
    params.put("client_secret", auth.getClientSecret());
    params.put("scope", "openid profile");
    params.put("refresh_token", oldToken);
    return params;
  }

  /**
   * Replaces everything after the last slash with logon, so a/b/service becomes a/b/logon; with no
   * slash lastIndexOf gives -1 and the result is just logon.
   */
  public static String loginUrl(String url)
  { return url.substring(0, url.lastIndexOf("/") + 1) + "logon";
  }

  public static Uri externalAuthorizationUrl(Server.Auth auth)
  { String[] PARAMETER_NAMES =
      { "response_type",  "client_id",  "scope",  "redirect_uri"
      };
    // Each value is percent-encoded here (the space in scope becomes %20), including client id and
    // redirect URI.
    String[] parametersValues =
      { "code", Uri.encode(auth.getClientId()), Uri.encode("openid profile"), Uri.encode(auth.getRedirectUri())
      };

    StringBuilder builder = new StringBuilder(auth.getUrl());
    builder.append("/authorize");
    builder.append("?");
    for (int index = 0; index < PARAMETER_NAMES.length; index++)
    { builder.append(PARAMETER_NAMES[index]);
      builder.append("=");
      builder.append(parametersValues[index]);
      builder.append("&");
    }
    // Drops the trailing ampersand left by the loop, so the result reads
    // .../authorize?response_type=code&client_id=...&scope=openid%20profile&redirect_uri=...
    builder.deleteCharAt(builder.length() - 1);
    return Uri.parse(builder.toString());
  }
}
