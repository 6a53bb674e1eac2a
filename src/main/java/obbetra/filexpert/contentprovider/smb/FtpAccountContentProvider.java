/*
 * Lists FTP accounts by building on LocalContentProvider with an AccountTable, but reads account
 * rows through a FeContentProviderClient bound to the local provider authority, keyed by the text
 * after '#' in the request uri. delete does nothing and insert returns the fixed searchaccount
 * uri. getThumbRemoteView posts FtpThumbRunnable to the top activity's UI thread and returns an
 * empty bundle.
 */
package obbetra.filexpert.contentprovider.smb;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpert.data.database.table.AccountTable;
import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.widgets.FeImageView;

public class FtpAccountContentProvider extends LocalContentProvider {
	private FeContentProviderClient providerClient;
	@Override
	public boolean onCreate() {
		dataTable = new AccountTable(getContext());
		// Account lookups go through the local provider authority rather than this provider's own
		// table.
		providerClient = new FeContentProviderClient(getContext(), "obbetra.filexpertcore.contentprovider.local");
		return true;
	}

	@Override
	public int getContentProviderId() {
		return 15;
	}

	@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = QueryContentProviderId(selection);
		if(cursor == null) {
			// The account key follows the '#' in the uri
			String[] path = uri.toString().split("#");
			// A uri ending "#host1" yields the key "host1"; a uri with no '#' leaves only path[0],
			// so path[1] throws ArrayIndexOutOfBoundsException.
			cursor = providerClient.getCloudAccount(path[1]);
		}
        return cursor;
    }
	
	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	   return 0;
    }
	
	@Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.parse("content://obbetra.filexpertcore.contentprovider.ftp.searchaccount");
    }
	
	@Override
    public String getUriPrefix(Uri uri) {   	
   	 return "content://obbetra.filexpertcore.contentprovider.ftp.searchaccount";
    }

	@Override
	public Bundle getThumbRemoteView(String path, Bundle arg) {
		Bundle retBundle = new Bundle();
		
		// The caller must put the target FeImageView under "thumb" in arg; a null arg throws here.
		FeImageView imageView = (FeImageView)arg.getSerializable("thumb");
		BaseActivity activity = BaseActivity.getTopActivity();
		// The view is updated from the UI thread, since Android views may only be touched there;
		// this method does not wait for it.
		activity.runOnUiThread(new FtpThumbRunnable(this, imageView));
		
		// The returned bundle is always empty; the thumbnail arrives through the image view
		// instead.
		return retBundle;
   }
}
