package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

/**
 * NetOperationsFactory picks the implementation for each load type.
 */
public interface NetOperations {
    boolean exists(String a, String b);
    boolean rename(String a, String b);
    DropboxToken lookup(String a, String b);
}
