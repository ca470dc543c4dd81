package be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.Single;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;

import io.reactivex.Completable;

/**
 * Repairs the invalidOperation fault of getContentResources for content that is not issued to the
 * user, by issuing it.
 */
public class NoResourcesRecovery implements Single.Recovery
{

  private static final String INVALID_OPERATION_FAULT = "invalidOperation";

  private final Session<?> session;
  private final String     contentId;

  public NoResourcesRecovery(Session<?> session, String contentId)
  { this.session = session;
    this.contentId = contentId;
  }

  @Override
  public boolean canRecover(Throwable throwable)
  { return throwable instanceof SoapFaultException && ((SoapFaultException)throwable).contains(INVALID_OPERATION_FAULT);
  }

  /**
   * An issue the server refuses completes as well, so the retried call fails as before.
   */
  @Override
  public Completable recover()
  { return ServiceManager.getInstance().requestIssueContent(session, contentId).ignoreElement();
  }
}
