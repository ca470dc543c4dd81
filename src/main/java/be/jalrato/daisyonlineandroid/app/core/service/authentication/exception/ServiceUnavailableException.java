package be.jalrato.daisyonlineandroid.app.core.service.authentication.exception;

/**
 * The server answered 503; the message is the HTTP status message.
 */
public class ServiceUnavailableException extends Exception
{

  public ServiceUnavailableException(String message)
  { super(message);
  }
}
