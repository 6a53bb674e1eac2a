package obbetra.filexpert.model.implement.net.dropbox;

import android.net.Uri;

import obbetra.filexpert.model.implement.net.NetOperations;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class DropboxOAuthHandler implements NetOperations
{
  /**
   * Counts the responses that carry the token secret; it is never reset, so no response after the
   * second returns true.
   */
  private int redirectCount;

  // Only the second redirect to /connect carries the authorized token.
  @Override
  public boolean rename(String requestUrl, String responseUrl)
  {
    if (responseUrl.contains("connect?oauth_token_secret=")) { this.redirectCount += 1;
      if (this.redirectCount == 2)
      {
        Uri uri = Uri.parse(responseUrl);
        String path = uri.getPath();
        return "/connect".equals(path);
      }
    }

    return false;
  }

  @Override
  public boolean exists(String requestUrl, String responseUrl)
  {
    if (responseUrl == null)
      return true;
    if (responseUrl.startsWith("db")) {
      return responseUrl.contains("cancel");
    }
    return false;
  }

  @Override
  public DropboxToken lookup(String requestUrl, String responseUrl)
  {
    Uri uri = Uri.parse(responseUrl);
    String token = uri.getQueryParameter("oauth_token");
    String secret = uri.getQueryParameter("oauth_token_secret");

    // Newlines are stripped from both values before the token is built.
    token = token.replace("\n", "");
    secret = secret.replace("\n", "");

    return new DropboxToken(token, secret);
  }
}
