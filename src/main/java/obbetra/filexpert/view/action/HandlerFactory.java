package obbetra.filexpert.view.action;

import obbetra.filexpert.view.home.HomeFragment;

public class HandlerFactory {

    /**
     * Maps a listing type to a new handler instance, and unlisted types get DefaultItemHandler.
     * All instances still share the static SelectionManager. 14593 and 14594 get
     * DownloadItemHandler, 14592 (WebDAV) its own download handler, and 18176 (the SMB accounts
     * page) the handler that opens an account's shares.
     */
    public static ItemClickHandler createHandler(int type, HomeFragment home) {

        ItemClickHandler handler;
        switch (type) {
            case 256:
                handler = new RestrictedItemHandler(home);
                break;
            case 512:
                handler = new OpenWithViewerAction(home);
                break;
            case 9472:
                handler = new AppItemPresenter(home);
                break;
            case 12544:
            case 12800:
            case 13056:
            case 13312:
            case 13568:
            case 14080:
            case 14336:
            case 14593:
            case 14594:
                handler = new DownloadItemHandler(home);
                break;
            case 13824:
                handler = new PermissionItemHandler(home);
                break;
            case 14592:
                handler = new GuardedClickListener(home);
                break;
            case 16896:
                handler = new NoDelayItemHandler(home);
                break;
            case 17152:
                handler = new LabelItemHandler(home);
                break;
            case 17408:
                handler = new OpenRemoteFileAction(home);
                break;
            case 18176:
                handler = new OpenSmbAccountAction(home);
                break;
            case 18432:
                handler = new SearchItemHandler(home);
                break;
            default:
                handler = new DefaultItemHandler(home);
        }

        return handler;
    }

}
