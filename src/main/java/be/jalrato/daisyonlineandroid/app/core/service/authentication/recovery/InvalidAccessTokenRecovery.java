/*
 * Used as a recovery in the retry builder of rx.Single. When a call fails with
 * InvalidAccessTokenException, recover runs at most once for that subscription, and then the call
 * is made again.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication.recovery;

import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.rx.Single;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.InvalidAccessTokenException;

import io.reactivex.Completable;

/**
 * Repairs a refused access token by requesting new tokens with the refresh token and storing them
 * in the session.
 */
public class InvalidAccessTokenRecovery implements Single.Recovery
{

  private final OpenIDConnectSession session;

  public InvalidAccessTokenRecovery(OpenIDConnectSession session)
  { this.session = session;
  }

  /**
   * Sees the error after the builder's mappers, so a mapper has to turn the server's refusal into
   * this exception for the recovery to apply.
   */
  @Override
  public boolean canRecover(Throwable throwable)
  { return throwable instanceof InvalidAccessTokenException;
  }

  /**
   * Completes only after setTokens has stored the new tokens, so the retry starts afterwards; a
   * failed token request ends the call with that error.
   */
  @Override
  public Completable recover()
  { return ServiceManager.getInstance().requestTokens(session).doOnSuccess(session::setTokens).ignoreElement();
  }
}
