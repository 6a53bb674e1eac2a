/*
 * Backs the cloud account provider with an AccountDatabase table built in onCreate, which returns
 * false instead of throwing if that fails; deleting files by account id does nothing.
 */
package obbetra.filexpert.contentprovider.gcloud;

import obbetra.filexpert.data.gcloud.db.AccountDatabase;
import obbetra.filexpertcore.contentprovider.network.NetAccountContentProviderBase;

public class GCloudAccountContentProvider extends NetAccountContentProviderBase{

	@Override
	public boolean onCreate() {
		boolean result = true;
		try {
			 dataTable = new  AccountDatabase(getContext());
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public void deleteFileByAccountId(String[] accountSelectionArgs) {
		
	}

}
