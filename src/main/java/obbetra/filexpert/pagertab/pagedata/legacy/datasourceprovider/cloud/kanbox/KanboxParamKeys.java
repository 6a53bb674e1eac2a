/*
 * Constants for the Kanbox cloud code: the OAuth client credentials, the auth and token endpoints,
 * the API endpoints for account info and file operations, two HTTP status codes, and the JSON
 * field names read from account and listing replies.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox;

public interface KanboxParamKeys {

    public static final String ACCOUNT_URL = "https://api.kanbox.com/0/info";

    public final static String CLIENT_ID = "YOUR_KANBOX_CLIENT_ID";

    public final static String CLIENT_SECRET = "YOUR_KANBOX_CLIENT_SECRET";

    public final static String AUTH_URL = "https://auth.kanbox.com/0/auth";

    public final static String TOKEN_URL = "https://auth.kanbox.com/0/token";

    public static final String LIST_URL = "https://api.kanbox.com/0/list";

    public static final String CREATE_URL = "https://api.kanbox.com/0/create_folder";

    public static final String UPLOAD_URL = "https://api-upload.kanbox.com/0/upload";

    public static final String COPY_URL = "https://api.kanbox.com/0/copy";

    public static final String MOVE_URL = "https://api.kanbox.com/0/move";

    public static final String DELETE_URL = "https://api.kanbox.com/0/delete";

    public static final String DOWNLOAD_URL = "https://api.kanbox.com/0/download";
    
    public static final String LINK_URL = "https://api.kanbox.com/0/link";
    
    public static final int HTTP_UNAUTH = 401;
    
    /**
     * Only this status counts as success in KanboxUtil; any other code makes its request methods
     * return false or null.
     */
    public static final int HTTP_OK = 200;
    
    public static interface AccountInfo {

        static final String SPACE_QUATO = "space_quota";
         
        static final String SPACE_USED  = "space_used";
         
        static final String EMAIL = "email";                //String
        
    }
    
    /**
     * Keys read from each item of a listing reply; the folder flag is compared as the string
     * "true", not handled as a JSON boolean.
     */
    public static interface ListParamKeys {
        
        static final String ITEMS = "contents";     //JsonArray
        
        static final String IS_DIR = "isFolder";
        
        static final String PATH = "fullPath";      //String
        
        static final String MODDATE = "modificationDate";
        
        static final String SIZE = "fileSize";      //long
    }
    
}
