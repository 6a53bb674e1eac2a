/*
 * Passes every view call (title, tab name, list and grid cell filling, toolbar id and placement)
 * to the view provider of whichever backing provider the CloudDataProvider data source currently
 * selects. View providers are looked up by the source's type string and cached here, so the
 * backing provider is asked for one only on a miss.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud;

import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;

public class CloudDataViewProvider extends FeDataViewProviderBase implements
		DataViewProvider {

	/**
	 * Keyed by the same type string the data source uses for its own cache.
	 */
	private Map<String, FeDataViewProviderBase> viewProviders = new HashMap<String, FeDataViewProviderBase>();
	public CloudDataViewProvider() {
		super();
	}
	
	public CloudDataViewProvider(CloudDataProvider dataSrc) {
		super(dataSrc);
		// Also stores the source in the inherited dataProvider field.
		this.dataProvider = dataSrc;
	}
	
	/**
	 * On a miss asks the source's backing provider for its view provider, creating that backing
	 * provider if needed, then stores the result under the current type.
	 */
	private FeDataViewProviderBase getViewProvider(){
		FeDataViewProviderBase vp = null;
		String type = ((CloudDataProvider) getDataSource()).getType();
		vp = viewProviders.get(type);
		if(vp== null){
			vp = (FeDataViewProviderBase) ((CloudDataProvider) getDataSource()).getFileDataProvider().getViewProvider();
		}
		viewProviders.put(type, vp);
		return vp;
	}


	@Override
	public void fillViewData(ArrayAdapter<String> arrayAdapter) {
		getViewProvider().fillViewData(arrayAdapter);
	}

	@Override
	public String getTitle() {
		return getViewProvider().getTitle();
	}

	@Override
	public String getTabName() {
		return getViewProvider().getTabName();
	}

	@Override
	public void fillListItemView(ListViewHolder holder, int position) {
		getViewProvider().fillListItemView(holder, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int position) {
		getViewProvider().fillGridItemView(holder, position);
	}

	@Override
	public int getToolbarId() {
		return getViewProvider().getToolbarId();
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return getViewProvider().isToolbarAlwaysOnTop();
	}

}
