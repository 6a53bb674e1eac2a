package obbetra.filexpert.dataprovider.quicksend;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.NetworkUtil;

public class QuickSendDataProvider extends LegacyDataProviderBase{
	
	// name, icon, enter mode, description
	private int[][] qk_kinds = {				
			{R.string.quick_send_sent, R.drawable.img_qk_sent_icon, 54, R.string.quick_send_sent_info},
			{R.string.quick_send_receive, R.drawable.img_qk_receive_icon, 55, R.string.quick_send_receive_info}
	};
	
	public QuickSendDataProvider(LegacyPageData<?> page,DataViewProvider dataViewProvider) {
		super(page,(LegacyDataViewProviderBase)dataViewProvider);
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE openMode) {
		// The item count comes straight from the table, so it is 2.
		return qk_kinds.length;
	}
	
	@Override
	public boolean isNeedBackgroudRunning() {
		// No background work is needed because the content is the static table.
		return false;
	}
	
	@Override
	public int getHandleMode() {
		return Mode.QUICK_SEND_MODE;
	}
	
	@Override
	public List<String> getContentsNames() {
		List<String> name = new ArrayList<String>();
		int len = qk_kinds.length;
		for(int i=0;i<len;i++){
			name.add(getLister().getString(qk_kinds[i][0]));
		}		
		return name;
	}
	
	@Override
	public String getName(int index) {
		return getLister().getString(qk_kinds[index][0]);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(!FeLoginProcess.isUserSignIn(getLister())){
			FeDialog.showQkLoginDialog(getLister());
		}else if(!NetworkUtil.isConnectedToNetwork(getLister())){
			NetworkUtil.showNetworkWarningIfPossibile(getLister(), 
					getLister().getString(R.string.network_no_connection), null, null);
		}else{
			// Column 2 of the tapped row is the enter mode passed on.
			int mode = qk_kinds[position][2];
		    mPageData.gotoDirGeneric("fe://tool", mode);    	
		}		
	}

	/**
	 * Index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException from the table
	 * lookup.
	 */
	public int getClassImageResource(int index) {
		return qk_kinds[index][1];
	}
	
	public int getNameInfo(int index){
		return qk_kinds[index][3];
	}
}
