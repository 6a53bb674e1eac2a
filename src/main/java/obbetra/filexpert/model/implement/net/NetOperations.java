/*
 * Per-provider operations that check, rename or look up a DropboxToken, each taking a title and a
 * URL.
 */
package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public interface NetOperations {
    boolean exists(String title, String url);
    boolean rename(String title, String url);
    DropboxToken lookup(String title, String url);
}
