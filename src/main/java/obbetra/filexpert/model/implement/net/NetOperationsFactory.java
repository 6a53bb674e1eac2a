package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.net.box.BoxAuthParser;
import obbetra.filexpert.model.implement.net.dropbox.DropboxOAuthHandler;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveAuthParser;
import obbetra.filexpert.model.implement.net.onedrive.OneDriveAuthParser;
import obbetra.filexpert.model.implement.net.yandex.YandexAuthParser;

public class NetOperationsFactory {

    /**
     * Unknown load types fall back to the same parser as 12544.
     */
    public static NetOperations create(int loadType) {
        NetOperations inst;
        switch (loadType) {
            case 12544:
                inst = new DropboxOAuthHandler();
                break;
            case 13312:
                inst = new GoogleDriveAuthParser();
                break;
            case 13568:
                inst = new OneDriveAuthParser();
                break;
            case 14080:
                inst = new BoxAuthParser();
                break;
            case 14336:
                inst = new YandexAuthParser();
                break;
            default:
                inst = new DropboxOAuthHandler();
                break;
        }
        return inst;
    }
}
