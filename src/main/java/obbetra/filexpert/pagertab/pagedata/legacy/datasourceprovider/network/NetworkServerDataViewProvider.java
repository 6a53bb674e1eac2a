package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class NetworkServerDataViewProvider extends LegacyDataViewProviderBase implements
		DataViewProvider {

	/**
	 * Only these two menu ids stay visible on this page; needMenu checks every system menu id
	 * against this array.
	 */
	private int[] menuArr = { R.id.menu_grid_batch, R.id.SYS_MORE };

	@Override
	public String getTitle() {
		// Codes 1 to 6 each map to their own title string; code 0 and any other value fall through
		// to the create_smb_client title.
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		int type = p.getServerType();
		if (type == 4)
			return this.getLister().getString(R.string.create_netdisk_client);
		else if (type == 1)
			return this.getLister().getString(R.string.create_ftp_client);
		else if (type == 3)
			return this.getLister().getString(R.string.create_ftps_client);
		else if (type == 2)
			return this.getLister().getString(R.string.create_sftp_client);
		else if (type == 5)
			return this.getLister().getString(R.string.create_obex_client);
		else if (type == 6)
			return this.getLister().getString(R.string.webdav_client);
		else
			return this.getLister().getString(R.string.create_smb_client);
	}

	@Override
	public String getTabName() {
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		// Only type 4 gets its own tab name; every other type shares R.string.remote.
		if (p.getServerType() == 4) {
			return this.getLister().getString(R.string.create_netdisk_client);
		}
		return this.getLister().getString(R.string.remote);
	}

	private void setItemImageView(ImageView iv, int position) {

		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		int type = p.getServerType();
		// For type 0, row 0 gets the create-account icon, row 1 the search icon and every later
		// row the login icon; for example, position 5 gives class_login.
		if(type==0){
			if(position==0){
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.create_new_account));
			}else if(position==1){
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_search));
			}else{
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_login));
			}
		}else if(type==4){			
			FileLister fl = this.getLister();
			String path = this.mPageData.getCurrentPath();			
			// On the create-cloud-account page the icon is found by comparing the row name with
			// each service's localized string, so a name that matches none of them gets the
			// generic add-storage icon.
			if("fe://create_cloud_account".equals(path)){
				String name = p.getName(position);
				if (name.equals(getLister().getString(R.string.dropbox))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.dropbox));					
				} else if (name.equals(getLister().getString(R.string.boxnet))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.boxnet));
				} else if (name.equals(getLister().getString(R.string.kanbox))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.kanbox));
				} else if (name.equals(getLister().getString(R.string.vdisk))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.vdisk));
				} else if (name.equals(getLister().getString(R.string.baidu))) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_baidu));
				}else if(name.equals(getLister().getString(R.string.kdrive))){
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_kdrive));
				}else if(name.equals(getLister().getString(R.string.skydrive))){
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_skydrive));
				}else if(name.equals(getLister().getString(R.string.gdrive))){
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.gdrive));
				}else if(name.equals(getLister().getString(R.string.sugarsync))){
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.sugarsync));
				} else {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.add_cloud_storage_icon));
				}
				
			}else{
				// On the account list, row 0 is always the add entry; later rows take their icon
				// from the stored server's mCloudClassName, falling back to cloud_storage_icon
				// when the server is null or the class name is not known.
				if (position == 0) {
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.add_cloud_storage_icon));
				} else {
					NetworkServerMgr.networkServer ns = p.getServer(position);
					int id;
					if (ns == null) {
						id = R.drawable.cloud_storage_icon;
					} else {
						String cName = ns.mCloudClassName;						
						if (fl.getString(R.string.dropbox).equals(cName)) {
							id = R.drawable.dropbox;	
						} else if (fl.getString(R.string.boxnet).equals(cName)) {
							id = R.drawable.boxnet;	
						} else if (fl.getString(R.string.kanbox).equals(cName)) {
							id = R.drawable.kanbox;
						} else if (fl.getString(R.string.vdisk).equals(cName)) {
							id = R.drawable.vdisk;
						} else if (fl.getString(R.string.baidu).equals(cName)) {
							id = R.drawable.cloud_baidu;
						}else if(fl.getString(R.string.kdrive).equals(cName)){
							id = R.drawable.cloud_kdrive;
						}else if(fl.getString(R.string.skydrive).equals(cName)){
							id = R.drawable.cloud_skydrive;
						}else if(fl.getString(R.string.gdrive).equals(cName)){
							id = R.drawable.gdrive;
						}else if(fl.getString(R.string.sugarsync).equals(cName)){
							id = R.drawable.sugarsync;
						} else {
							id = R.drawable.cloud_storage_icon;
						}						
					}					
					iv.setImageDrawable(SkinUtil.getDrawable(id));
				}
			}
		}else  {
			// All other types use the create-account icon for row 0 and the login icon for the
			// rest.
			if (position == 0) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.create_new_account));
			} else {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.class_login));
			}
		}
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		String curPath = this.mPageData.getCurrentPath();
		// Create-cloud-account rows show only the name and icon, with no info line and no
		// selection box.
		if("fe://create_cloud_account".equals(curPath)){
			vh.tv_file_info.setVisibility(View.GONE);	
			vh.tv.setText(p.getName(position));		
			setItemImageView(vh.iv, position);
			vh.ctv_sel.setVisibility(View.GONE);
		}else{
			vh.tv.setText(p.getName(position));
			setItemImageView(vh.iv, position);
			// Rows for which isFalseIndex is true get no info line or checkbox, and their
			// background is reset to the list selector.
			if (p.isFalseIndex(position)) {
				vh.ctv_sel.setVisibility(View.GONE);
				vh.tv_file_info.setVisibility(View.GONE);
				vh.ll.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));
			} else {
				int serverType = p.getServerType();
				// The info text is a protocol label plus an access mode: FTP and SMB choose
				// any_access or password_access from mAny, while SFTP, FTPS and WEBDAV always show
				// password_access. For example, type 1 with mAny false gives the ftp string, a
				// space, then the password_access string. Types 4 and 5 add no label here.
				String serverInfo = "";
				final NetworkServerMgr.networkServer server = p.getServer(position);
				final FileLister fl = this.getLister();
				if(serverType==1){
					if (server.mAny) {
						serverInfo += (fl.getString(R.string.ftp) + " " + fl.getString(R.string.any_access));
					} else {
						serverInfo += (fl.getString(R.string.ftp) + " " + fl.getString(R.string.password_access));
					}
				}else if(serverType==2){
					serverInfo += (fl.getString(R.string.sftp) + " " + fl.getString(R.string.password_access));
				}else if(serverType==3){
					serverInfo += (fl.getString(R.string.ftps) + " " + fl.getString(R.string.password_access));
				}else if(serverType==0){
					if (server.mAny) {
						serverInfo += (fl.getString(R.string.smb) + " " + fl.getString(R.string.any_access));
					} else {
						serverInfo += (fl.getString(R.string.smb) + " " + fl.getString(R.string.password_access));
					}
				}else if(serverType==6){
					serverInfo += ("WEBDAV" + " " + fl.getString(R.string.password_access));
				}
				// The IP address is appended only when the server has a non-empty alias.
				if (server.alias.length() != 0) {
					serverInfo += (" " + server.mIp);
				}
				if("fe://cloud".equals(curPath)){
					vh.tv_file_info.setVisibility(View.GONE);	
				}else{
					vh.tv_file_info.setVisibility(View.VISIBLE);	
					vh.tv_file_info.setText(serverInfo);
				}
				
			}			
		}	
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(((NetworkServerDataProvider) getDataSource())
				.getName(position));
		setItemImageView(vh.iv, position);
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Visits each id in the first column of SYS_MENU_IMG and shows only those listed in
		// menuArr.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (this.needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}

	@Override
	public int getMenuBarId() {
		return 3;
	}

	/**
	 * Linear search; the arrays are small, so a scan is enough.
	 */
	private boolean needMenu(int id) {
		boolean e = false;
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				e = true;
				break;
			}
		}
		return e;
	}

}
