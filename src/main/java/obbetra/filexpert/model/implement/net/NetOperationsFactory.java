/*
 * Maps a cloud load type from PermissionUtils to a new NetOperations handler for Dropbox, Google
 * Drive, OneDrive, Box or Yandex.
 */
package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.net.box.BoxAuthParser;
import obbetra.filexpert.model.implement.net.dropbox.DropboxOAuthHandler;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveAuthParser;
import obbetra.filexpert.model.implement.net.onedrive.OneDriveAuthParser;
import obbetra.filexpert.model.implement.net.yandex.YandexAuthParser;
import obbetra.filexpert.util.PermissionUtils;

public class NetOperationsFactory {

    /**
     * Unknown load types fall back to the same parser as DROPBOX.
     */
    public static NetOperations create(int loadType) {
        // Each call returns a fresh instance, so nothing is shared between callers.
        NetOperations inst;
        switch (loadType) {
            case PermissionUtils.DROPBOX:
                inst = new DropboxOAuthHandler();
                break;
            case PermissionUtils.GDRIVE:
                inst = new GoogleDriveAuthParser();
                break;
            case PermissionUtils.ONEDRIVE:
                inst = new OneDriveAuthParser();
                break;
            case PermissionUtils.BOX:
                inst = new BoxAuthParser();
                break;
            case PermissionUtils.YANDEX:
                inst = new YandexAuthParser();
                break;
            // Any other value, including a load type that is not a cloud type, gets the Dropbox
            // handler instead of an error.
            default:
                inst = new DropboxOAuthHandler();
                break;
        }
        return inst;
    }
}
