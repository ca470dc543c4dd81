package be.jalrato.daisyonlineandroid.app.core.service.authentication.model;

/**
 * A JSON Web Key. For an RSA key (kty "RSA"), n and e are the base64url encoded modulus and
 * exponent. kid and alg are optional and null when absent.
 */
public class JWK
{

  private String kty;
  private String kid;
  private String alg;
  private String n;
  private String e;

  public String getKty()
  { return kty;
  }

  public String getKid()
  { return kid;
  }

  public String getAlg()
  { return alg;
  }

  public String getN()
  { return n;
  }

  public String getE()
  { return e;
  }
}
