package obbetra.filexpert.dataprovider.network;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class NetworkServerDataViewProvider extends LegacyDataViewProviderBase {
	
	@Override
	public String getReadablePath() {
        // The cast throws ClassCastException if this view provider is paired with any other data
        // source; the same holds in every method below.
        NetworkServerDataProvider dp = (NetworkServerDataProvider) getDataSource();
        
		int type = dp.getServerType();
		// Type 4 is checked first and gives the cloud label; types 1, 3, 2 and 5 map to their own
		// client labels, and any other value, including 0, falls through to the SMB label.
		if(type == 4)
			return getLister().getString( R.string.create_netdisk_client);
		else{
		 if(type == 1)
				return getLister().getString(R.string.create_ftp_client);
			else if(type == 3)
				return getLister().getString(R.string.create_ftps_client);
			else if(type == 2)
				return getLister().getString(R.string.create_sftp_client);
			else if(type == 5)
				return getLister().getString(R.string.create_obex_client);
			else
			   return getLister().getString(R.string.create_smb_client);
		}
	}

	@Override
	public String getTabName() {
        NetworkServerDataProvider dp = (NetworkServerDataProvider) getDataSource();

		// Only type 4 gets its own tab title; every other server type shares the generic remote
		// title.
		if(dp.getServerType() == 4)
			return getLister().getString( R.string.create_netdisk_client);
		else
			return getLister().getString(R.string.remote);
	}
	
	private void setItemImageView(ImageView iv, int position) {
        NetworkServerDataProvider dp = (NetworkServerDataProvider) getDataSource();
        
		int type = dp.getServerType();

        Resources res = getLister().getResources();

		// For type 0, position 0 shows the new-server icon, position 1 the search icon, and every
		// later position a user icon, so the first two rows act as action entries.
		if(type == 0) {

			if(position == 0)
				iv.setImageDrawable(res.getDrawable(R.drawable.img_network_new_icon));
			else if(position == 1)
				iv.setImageDrawable(res.getDrawable(R.drawable.img_network_search_icon));
			else
				iv.setImageDrawable(res.getDrawable(R.drawable.img_class_user_icon));
		}
		else if(type == 4) {

            FileLister fl = getLister();
            
			
			String path = mPageData.getCurrentPath();
			
			// Here the rows are service names, so the icon is picked by comparing the shown name
			// with each localized service name string; a name that matches none gets the generic
			// new-cloud icon.
			if("fe://create_cloud_account".equals(path)) {
				
				String name = dp.getName(position);
				if(name.equals(getLister().getString(R.string.dropbox)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_dropbox));
				else if(name.equals(getLister().getString(R.string.boxnet)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_boxnet));
				else if(name.equals(getLister().getString(R.string.kanbox)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_kanbox));
				else if(name.equals(getLister().getString(R.string.vdisk)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_vdisk));
				else if(name.equals(getLister().getString(R.string.kdrive)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_kdrive));
				else if(name.equals(getLister().getString(R.string.skydrive)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_skydrive));
				else if(name.equals(getLister().getString(R.string.gdrive)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_gdrive));
				else if(name.equals(getLister().getString(R.string.sugarsync)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_sugarsync));
				else if(name.equals(getLister().getString(R.string.ubuntu_c_box)))
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_ubuntu));
				else
					   iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_new_icon));
			} else {
				
				// Outside the create-account page, position 0 is the add-cloud entry and later
				// positions are saved accounts.
				if(position == 0) {
					iv.setImageDrawable(res.getDrawable(R.drawable.img_cloud_new_icon));
				} else {
					// the server may be null, so check it before reading class/tag name
					NetworkServerMgr.networkServer server = dp.getServer(position);
					
					String cName = null;
					String tagName = null;
					// Default icon, kept when the server is null or when neither its class name
					// nor its tag matches a known service.
					int name = R.drawable.img_class_cloud_icon;
					
					if(server == null) {
						name = R.drawable.img_class_cloud_icon;
					}
					else {
						cName = server.mCloudClassName;
						tagName = server.mCloudTagName;

					// A match on either the stored class name or the tag is enough; equals is
					// called on the non-null side, so a null cName or tagName just fails the test
					// instead of throwing.
					if ( fl.getString(R.string.dropbox).equals(cName) || NetworkServerDataProvider.newCloudTag.dropbox.equals(tagName))
						name = R.drawable.img_cloud_dropbox;

					else if ( fl.getString(R.string.gdrive).equals(cName) || NetworkServerDataProvider.newCloudTag.gdrive.equals(tagName))
						name = R.drawable.img_cloud_gdrive;

					else if ( fl.getString(R.string.sugarsync).equals(cName) || NetworkServerDataProvider.newCloudTag.sugarsync.equals(tagName))
						name = R.drawable.img_cloud_sugarsync;

					else if ( fl.getString(R.string.boxnet).equals(cName) || NetworkServerDataProvider.newCloudTag.boxnet.equals(tagName))
						name = R.drawable.img_cloud_boxnet;

					else if ( fl.getString(R.string.skydrive).equals(cName) || NetworkServerDataProvider.newCloudTag.skydrive.equals(tagName))
						name = R.drawable.img_cloud_skydrive;

					else if ( fl.getString(R.string.kdrive).equals(cName) || NetworkServerDataProvider.newCloudTag.kdrive.equals(tagName))
						name = R.drawable.img_cloud_kdrive;

					else if ( fl.getString(R.string.vdisk).equals(cName) || NetworkServerDataProvider.newCloudTag.vdisk.equals(tagName))
						name = R.drawable.img_cloud_vdisk;
					else if ( fl.getString(R.string.ubuntu_c_box).equals(cName) || NetworkServerDataProvider.newCloudTag.ubuntu_c_box.equals(tagName))
					    name = R.drawable.img_cloud_ubuntu;
					}
					
					iv.setImageDrawable(res.getDrawable(name));
				}
			
			}
			
		}
		else {
			// Types other than 0 and 4 have a single action row at position 0, so position 1
			// already shows a user icon for the first saved server.
			if(position == 0)
				iv.setImageDrawable(res.getDrawable(R.drawable.img_network_new_icon));
			else 
				iv.setImageDrawable(res.getDrawable(R.drawable.img_class_user_icon));
		}
	}
	
	@Override
	public void fillListItemView(ListViewHolder conVH, int position) {
		
		// Not every row layout has a favorite box, hence the null check; network rows never show
		// it.
		if(conVH.ctv_fav != null)
			conVH.ctv_fav.setVisibility(View.GONE);
        
		NetworkServerDataProvider dp = (NetworkServerDataProvider) getDataSource();

        String curPath = mPageData.getCurrentPath();
		// Rows on the create-account page are choices, not servers, so they get name and icon only
		// and return before any server lookup.
		if("fe://create_cloud_account".equals(curPath)) {
			
			conVH.tv_file_info.setVisibility(View.GONE);
			
			conVH.tv.setText(dp.getName(position));
			setItemImageView(conVH.iv, position);
			conVH.ctv_sel.setVisibility(View.GONE);
			
			return;
		}
		
		conVH.tv.setText(dp.getName(position));
		setItemImageView(conVH.iv, position);
		
			// Positions that isFalseIndex flags are treated as non-server rows: no selection box
			// and no info line, and the method stops before fetching a server.
			if(dp.isFalseIndex(position)) {
			    conVH.ctv_sel.setVisibility(View.GONE);
				conVH.tv_file_info.setVisibility(View.GONE);
				return;
			}
			
			int serverType = dp.getServerType();
			
			// Built as protocol, space, access mode; for example type 1 with mAny false gives the
			// ftp string, a space, then the password-access string, while types 4 and 5 add no
			// protocol text here.
			String serverInfo = "";
			NetworkServerMgr.networkServer server = dp.getServer(position); 
			
			FileLister fl = getLister();
			if(serverType == 1) {
				if(server.mAny) serverInfo += fl.getString(R.string.ftp) +
						" " + fl.getString(R.string.any_access);
				else serverInfo += fl.getString(R.string.ftp) + 
						" " + fl.getString(R.string.password_access);
			}
			else if(serverType == 2) {
				serverInfo += fl.getString(R.string.sftp) +
						" " + fl.getString(R.string.password_access);
			}
			else if(serverType == 3) {
				serverInfo += fl.getString(R.string.ftps) +
						" " + fl.getString(R.string.password_access);
			}
			else if(serverType == 0){
				if(server.mAny) serverInfo += fl.getString(R.string.smb) + 
						" " + fl.getString(R.string.any_access);
				else serverInfo += fl.getString(R.string.smb) + 
						" " + fl.getString(R.string.password_access);
			}
			// The IP is appended only when the entry has a non-empty alias; with an empty alias
			// the info holds protocol and access text only.
			if(server.alias.length() != 0)
				serverInfo += " " + server.mIp;
			
			if("fe://cloud".equals(curPath)) {
				conVH.tv_file_info.setVisibility(View.GONE);
			}
			else {
				conVH.tv_file_info.setVisibility(View.VISIBLE);
				conVH.tv_file_info.setText(serverInfo);
			}
		
		
	}

	@Override
	public void fillGridItemView(GridViewHolder gridVh, int position) {
        gridVh.tv.setText(((NetworkServerDataProvider) getDataSource()).getName(position));
        setItemImageView(gridVh.iv, position);

		// Grid layouts may lack a selection box. It is hidden on the create-account page and for
		// positions isFalseIndex flags; either condition alone is enough.
		if(gridVh.ctv_select != null) {
			String curPath = mPageData.getCurrentPath();
			if("fe://create_cloud_account".equals(curPath)) {
				gridVh.ctv_select.setVisibility(View.GONE);
			}
			
			NetworkServerDataProvider dp = (NetworkServerDataProvider) getDataSource();
			if(dp.isFalseIndex(position)) {
				gridVh.ctv_select.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public int getMenuBarId() {
		// The same menu bar id is returned for every server type and path.
		return 3;
	}
}
