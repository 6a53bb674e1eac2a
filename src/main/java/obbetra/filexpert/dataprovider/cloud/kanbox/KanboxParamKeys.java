/*
 * Collects the constants that KanboxUtil uses to call the cloud storage API. These are the
 * endpoint bases it extends with an encoded path, the client credentials sent in token requests,
 * status codes it compares replies against, and JSON key names for the account info and list
 * replies.
 */
package obbetra.filexpert.dataprovider.cloud.kanbox;

public interface KanboxParamKeys {
    /**
     * Request bases. KanboxUtil appends urlEncode(path) to each one, and for move and copy it also
     * adds a destination_path query parameter.
     */
    public static final String AUTH_URL = "https://auth.kanbox.com/0/auth";
    public static final String TOKEN_URL = "https://auth.kanbox.com/0/token";
    public static final String LIST_URL = "https://api.kanbox.com/0/list";
    public static final String CREATE_URL = "https://api.kanbox.com/0/create_folder";
    public static final String DELETE_URL = "https://api.kanbox.com/0/delete";
    public static final String MOVE_URL = "https://api.kanbox.com/0/move";
    public static final String DOWNLOAD_URL = "https://api.kanbox.com/0/download";
    public static final String ACCOUNT_URL = "https://api.kanbox.com/0/info";
    public static final String COPY_URL = "https://api.kanbox.com/0/copy";
    public static final String UPLOAD_URL = "https://api-upload.kanbox.com/0/upload";
    public static final String LINK_URL = "https://api.kanbox.com/0/link";

    /**
     * Key names of the account info reply. getAccountInfo reads "email" as a literal rather than
     * through EMAIL.
     */
    interface AccountInfo {
        public static final String EMAIL = "email";
        public static final String SPACE_USED = "space_used";
        public static final String SPACE_QUATO = "space_quota";
    }

    /**
     * Compared against getStatusLine().getStatusCode() of each reply.
     */
    public static final int HTTP_UNAUTH = 401;
    public static final int HTTP_OK = 200;

    /**
     * Sent as the client_id and client_secret form fields in both the authorization-code grant and
     * the refresh grant.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Keys of each object in the list reply's contents array. PATH is sliced to derive the entry
     * name, and IS_DIR is compared as the string "true".
     */
    interface ListParamKeys {
        public static final String ITEMS = "contents";
        public static final String MODDATE = "modificationDate";
        public static final String IS_DIR = "isFolder";
        public static final String SIZE = "fileSize";
        public static final String PATH = "fullPath";

    }


}
