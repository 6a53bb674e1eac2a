/*
 * A serializable Dropbox token and secret pair; the account manager sends its secret to the
 * service.
 */
package obbetra.filexpert.model.implement.net.auth.token;

import java.io.Serializable;

public class DropboxToken extends AccountBase implements Serializable
{
  public DropboxToken(String token, String secret)
  {
    super(token, secret); }
}
