package be.jalrato.daisyonlineandroid.app.core.service.authentication.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON Web Key Set: the keys the OpenID Connect provider signs ID tokens with.
 */
public class JWKS
{

  private List<JWK> keys = new ArrayList<>();

  public List<JWK> getKeys()
  { return keys;
  }
}
