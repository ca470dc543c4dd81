package be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery;

import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.Single;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * Repairs a noActiveSession fault (the server session ended, or a restored session has no cookie
 * yet) by logging on again and giving the session the new cookie.
 */
public class NoActiveSessionRecovery implements Single.Recovery
{

  private static final String NO_ACTIVE_SESSION_FAULT = "noActiveSession";

  private final Session<?> session;

  public NoActiveSessionRecovery(Session<?> session)
  { this.session = session;
  }

  @Override
  public boolean canRecover(Throwable throwable)
  { return throwable instanceof SoapFaultException && ((SoapFaultException)throwable).contains(NO_ACTIVE_SESSION_FAULT);
  }

  /**
   * A logon that yields no cookie completes without changing the session, so the retried call
   * fails as before.
   */
  @Override
  public Completable recover()
  { Maybe<String> cookie;
    if (session instanceof OpenIDConnectSession)
    { cookie = ServiceManager.getInstance().requestCookie((OpenIDConnectSession)session);
    }
    else
    { cookie = ServiceManager.getInstance().requestCookie(session.getServerUrl(), session.getUser().getUsername(), ((BasicSession)session).getPassword());
    }
    return cookie.doOnSuccess(session::setCookie).ignoreElement();
  }
}
