/*
 * Shows the apps stored in one cloud backup entry and lets the user restore or delete them.
 * gotoDir fills the displayed list from the app list of the entry at currentAppIndex in appData.
 * It also stores that entry's name in a static field, which TypeItemViewProvider reads for its
 * path and tab titles, so gotoDir has to run before those titles are read. Each row's text
 * combines the name, the size and the date. Deletions are also applied to the first summary entry
 * of GCloudDataProvider.
 */
package obbetra.filexpert.dataprovider.GCloud.type.item;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.GCloud.GCloudDataProvider;
import obbetra.filexpert.dataprovider.GCloud.type.TypeDataProvider;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpApp;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.GCloudToolbarClient;
import obbetra.filexpert.util.FeUtil;

public class TypeItemDataProvider extends TypeDataProvider{
	
    /**
     * Static, so every instance shares it; it stays empty until gotoDir finds at least one entry.
     */
    private static String name = "";
	public TypeItemDataProvider(LegacyPageData<?> pageData,DataViewProvider legacyDataViewProviderBase){
        super(pageData,(LegacyDataViewProviderBase)legacyDataViewProviderBase);
        setToolbarClient(new GCloudToolbarClient(this));
    }
	
    @Override
	public int getHandleMode() {
		return 83;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {}
    

    @Override
    public boolean isNeedBackgroudRunning() {
        return false;
    }

    @Override
    public String getTextInfo(int index) {
    	VOCloudBackUpApp type = (VOCloudBackUpApp) data.get(index);
    	// The shown size is APK size plus data size, e.g. 3 MB plus 1 MB gives the pretty form of
    	// 4 MB, followed by " | " and the locale date.
    	String size = FeUtil.getPrettyFileSize(type.getSize()+type.getDataSize());
        return new StringBuilder(String.valueOf(size)).append(" | ").append(type.getDate().toLocaleString()).toString();
    }
	 
    public static String getAppItemName(){
    	return name;
    }
	public int gotoDir(String readablePath,DIR_ENTER_MODE dirEnterMode, boolean callFromPullToRefresh) {
		data = new ArrayList<Object>();
		// With no entries the list stays empty and the count returned is 0, while the static name
		// keeps its last value.
		if(appData.size() > 0){
			VOCloudBackUpApp app = (VOCloudBackUpApp) appData.get(currentAppIndex);
			name = app.getName();
			data.addAll(app.getApps());
		}
		return data.size();
	}

	@Override
	public int gotoDir(String readablePath, DIR_ENTER_MODE dirEnterMode) {
		return 0;
	}
	public String getName(int index) {
		VOCloudBackUpApp app = (VOCloudBackUpApp) data.get(index);
		String name = app.getName();
		// Apps that were backed up with their data get an extra label after the name.
		if(app.getDataSize() != 0){
			name = name + " (" + this.getLister().getString(R.string.GCloud_has_data) + ") ";
		}
        return name;
    }

	 @Override
	   public void restore() {
		   Set<VOCloudBackUpApp> apps = new HashSet<VOCloudBackUpApp>();
	       Set<Object> objs =  getSelectedDataSnapshot();
	       // Restore runs only when zero or one item is selected; larger selections do nothing.
	       if(objs.size()<=1){
		        for(Object obj : objs){
		        	apps.add((VOCloudBackUpApp) obj);
		        }
		        GCloud.restoreApp(apps,mLister);
	       }
	   }
	   
	   @Override
	   public void deleteCurrentData() {
	       Set<Integer> indexs = getMulResult();
	       if(indexs.size() <= 1){
	    	   // Entry 0 of the cloud provider's data holds the running count and total size, and
	    	   // each removal below lowers them.
	    	   VOCloudBackUpBase cbbb = GCloudDataProvider.data.get(0);
		       for(int index : indexs){
		    	   VOCloudBackUpApp app = (VOCloudBackUpApp) appData.get(currentAppIndex);
		    	   // The same index is removed from the entry's app list and from the displayed
		    	   // list, so both lists must be in the same order.
		    	   VOCloudBackUpApp appD = (VOCloudBackUpApp) app.getApps().remove(index);
		    	   cbbb.setCount(cbbb.getCount()-1);
		    	   cbbb.setSize(cbbb.getSize() - appD.getSize() - appD.getDataSize());
		    	   data.remove(index);
		       }
		       // Totals are clamped at zero, e.g. count 1 and size 500, less an app of 300 with
		       // data of 100, give count 0 and size 100.
		       if(cbbb.getCount() <= 0){
		    	   cbbb.setCount(0);
		       }
		       if(cbbb.getSize() <= 0){
		    	   cbbb.setSize(0);
		       }
	       }
	   }
}
