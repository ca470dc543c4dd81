package be.jalrato.daisyonlineandroid.app.core.service.daisy.exception;

import java.io.IOException;
import java.util.Objects;

import retrofit2.HttpException;

public class SoapFaultException extends Exception
{

  private String body;

  private SoapFaultException(String body)
  { this.body = body;
  }

  /**
   * If the argument is an HttpException, tryParse returns SoapFaultException containing its error body. Otherwise, or if the body can't be read, the argument will be returned.
   *
   * @param throwable
   *        Throwable to check
   * @return SoapFaultException or input Throwable
   */
  public static Throwable tryParse(Throwable throwable)
  { if (throwable instanceof HttpException)
    { try
      { HttpException exception = (HttpException)throwable;
        // A null error body throws NullPointerException, which is not caught; only an IOException
        // from reading falls back to the argument. The body can be read only once.
        return new SoapFaultException(Objects.requireNonNull(exception.response().errorBody()).string());
      }
      catch (IOException exception)
      { /* Do nothing, simply finish the method and return the argument */
      }
    }
    return throwable;
  }

  /**
   * Case-insensitive substring test, for example against AuthUtil.FORBIDDEN_ERROR.
   */
  public boolean contains(String text)
  { return this.body.toLowerCase().contains(text.toLowerCase());
  }
}
