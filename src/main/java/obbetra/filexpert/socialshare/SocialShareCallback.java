package obbetra.filexpert.socialshare;

/** Told the outcome of a sign-in page (OAuthWebViewActivity holds one). */
public interface SocialShareCallback {
}
