/*
 * Supplies the view side of a network-server listing: title, tab name, row text, icons, info line,
 * toolbar id and options-menu visibility. It reads everything from the NetworkServerDataProvider
 * returned by getDataSource and from the lister's current path. Icons depend on server type and
 * row position. For type 4 they come from matching a row's name, or its server's mCloudClassName,
 * against localized cloud names. List rows that hold a server get an info line built from the
 * server type and access flag. processOptionsMenu hides every system menu entry except those
 * listed in menuArr.
 */
package obbetra.filexpert.DataSourceProvider.providers.NetworkServer;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class NetworkServerDataViewProvider extends FeDataViewProviderBase
		implements DataViewProvider {

	/**
	 * Ids of the options-menu entries that processOptionsMenu leaves visible; every other system
	 * menu id is hidden.
	 */
	private int[] menuArr;

	public NetworkServerDataViewProvider() {
		menuArr = new int[] {

		R.id.menu_grid_batch,

		R.id.SYS_MORE,

		};
	}

	@Override
	public String getTitle() {
		// The title depends only on the provider's server type: type 4 uses the netdisk-client
		// string, every other type the server-list string.
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		if (p.getServerType() == 4)
			return getLister().getString(R.string.create_netdisk_client);
		else
			return getLister().getString(R.string.smb_servers);
	}

	@Override
	public String getTabName() {
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		if (p.getServerType() == 4)
			return getLister().getString(R.string.create_netdisk_client);
		else
			return getLister().getString(R.string.remote);
	}

	/**
	 * For type 0, rows 0 and 1 get fixed icons (new account, search) and later rows the server
	 * icon. Types other than 0 and 4 treat only row 0 specially.
	 */
	private void setItemImageView(ImageView iv, int position) {
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();
		int type = p.getServerType();
		int res;
		if (type == 0) {
			if (position == 0)
				iv.setImageDrawable(SkinUtil
						.getDrawable(R.drawable.create_new_account));
			else if (position == 1)
				iv.setImageDrawable(SkinUtil
						.getDrawable(R.drawable.class_search));
			else
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.server));
		} else if (type == 4) {
			FileLister fl = getLister();
			String path = fl.getCurrentPath();
			// On the create-cloud-account path, rows are matched by their displayed name against
			// localized strings, and an unmatched name falls back to the generic cloud icon.
			if ("fe://create_cloud_account".equals(path)) {
				String name = p.getName(position);
				if (name.equals(getLister().getString(R.string.dropbox)))
					iv.setImageDrawable(SkinUtil
							.getDrawable(R.drawable.dropbox));
				else if (name.equals(getLister().getString(R.string.boxnet)))
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.boxnet));
				else if (name.equals(getLister().getString(R.string.kanbox)))
					iv.setImageDrawable(SkinUtil
							.getDrawable(R.drawable.kanbox));
				else if (name.equals(getLister().getString(R.string.vdisk)))
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.vdisk));
				else if (name.equals(getLister().getString(R.string.baidu)))
					iv.setImageDrawable(SkinUtil
							.getDrawable(R.drawable.cloud_baidu));
				else if (name.equals(getLister().getString(R.string.kdrive)))
					iv.setImageDrawable(SkinUtil
							.getDrawable(R.drawable.cloud_kdrive));
				else if (name.equals(getLister().getString(R.string.skydrive)))
					iv.setImageDrawable(SkinUtil
							.getDrawable(R.drawable.cloud_skydrive));
                else if (name.equals(getLister().getString(R.string.gdrive)))
                    iv.setImageDrawable(SkinUtil
                            .getDrawable(R.drawable.gdrive));
				else
					iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud));
			} else {
				// Elsewhere, row 0 is the create entry and later rows are resolved through the
				// server's mCloudClassName. The constant-first equals means a null class name
				// falls through to the cloud icon.
				if (position == 0)
					iv.setImageDrawable(SkinUtil
							.getDrawable(R.drawable.create_new_account));
				else {

					NetworkServerMgr.networkServer ns = p.getServer(position);
					// A missing server at this position gets the generic cloud icon instead of
					// being dereferenced.
					if (ns == null)
						res = R.drawable.cloud;
					else {
						String cName = ns.mCloudClassName;
						if (fl.getString(R.string.dropbox).equals(cName)) {
							res = R.drawable.dropbox;
						} else if (fl.getString(R.string.boxnet).equals(cName)) {
							res = R.drawable.boxnet;
						} else if (fl.getString(R.string.kanbox).equals(cName)) {
							res = R.drawable.kanbox;
						} else if (fl.getString(R.string.vdisk).equals(cName)) {
							res = R.drawable.vdisk;
						} else if (fl.getString(R.string.baidu).equals(cName)) {
							res = R.drawable.cloud_baidu;
						} else if (fl.getString(R.string.kdrive).equals(cName)) {
							res = R.drawable.cloud_kdrive;
						} else if (fl.getString(R.string.skydrive).equals(cName)) {
							res = R.drawable.cloud_skydrive;
						}  else if (fl.getString(R.string.gdrive).equals(cName)) {
                            res = R.drawable.gdrive;
                        }else {
							res = R.drawable.cloud;
						}
					}
					// Each branch above assigns res, so exactly one drawable is set here.
					iv.setImageDrawable(SkinUtil.getDrawable(res));
				}

			}
		} else {
			if (position == 0)
				iv.setImageDrawable(SkinUtil
						.getDrawable(R.drawable.create_new_account));
			else {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.server));
			}
		}
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		NetworkServerDataProvider p = (NetworkServerDataProvider) getDataSource();

		String curPath = getLister().getCurrentPath();
		// On the create path, rows are plain choices, so the info line and the selection checkbox
		// are hidden.
		if ("fe://create_cloud_account".equals(curPath)) {
			vh.tv_file_info.setVisibility(View.GONE);
			vh.tv.setText(p.getName(position));
			setItemImageView(vh.iv, position);
			vh.ctv_sel.setVisibility(View.GONE);
		} else {
			vh.tv.setText(p.getName(position));
			setItemImageView(vh.iv, position);

			// Rows flagged by isFalseIndex get no checkbox and no info line, plus a list-selector
			// background. All other rows are treated as backed by a server.
			if (p.isFalseIndex(position)) {
				vh.ctv_sel.setVisibility(View.GONE);
				vh.tv_file_info.setVisibility(View.GONE);
				vh.ll.setBackgroundDrawable(SkinUtil
						.getDrawable(R.drawable.listselector));
			} else {
				int serverType = p.getServerType();
				// Types without a branch below (such as 4 or 5) leave this empty apart from the
				// address. For example, type 1 with mAny false gives "<ftp> <password_access>".
				String serverInfo = "";
				NetworkServerMgr.networkServer n = p.getServer(position);
				FileLister lister = getLister();
				if (serverType == 1) {
					if (n.mAny)
						serverInfo += lister.getString(R.string.ftp) + " "
								+ lister.getString(R.string.any_access);
					else
						serverInfo += lister.getString(R.string.ftp) + " "
								+ lister.getString(R.string.password_access);
				} else if (serverType == 2) {
					serverInfo += lister.getString(R.string.sftp) + " "
							+ lister.getString(R.string.password_access);
				} else if (serverType == 3) {
					serverInfo += lister.getString(R.string.ftps) + " "
							+ lister.getString(R.string.password_access);
				} else if (serverType == 0) {
					if (n.mAny)
						serverInfo += lister.getString(R.string.smb) + " "
								+ lister.getString(R.string.any_access);
					else
						serverInfo += lister.getString(R.string.smb) + " "
								+ lister.getString(R.string.password_access);
				} else if (serverType == 6) {
					serverInfo += "WEBDAV" + " "
							+ lister.getString(R.string.password_access);

				}

				// With an alias shown as the name, show the address in the info line
				if (n.alias.length() != 0) {
					serverInfo += " " + n.mIp;
				}

				if ("fe://cloud".equals(curPath)) {
					vh.tv_file_info.setVisibility(View.GONE);
				} else {
					vh.tv_file_info.setVisibility(View.VISIBLE);
					vh.tv_file_info.setText(serverInfo);
				}
			}
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		// The grid label comes from the lister's contents container rather than the provider,
		// while the icon follows the same rules as list rows.
		vh.tv.setText(getLister().mContentsContainer.getItem(position));
		setItemImageView(vh.iv, position);
	}

	@Override
	public int getToolbarId() {
		// Returns 0 on the create-cloud-account path instead of the server-list toolbar id.
		String curPath = getLister().getCurrentPath();
		if ("fe://create_cloud_account".equals(curPath))
			return 0;
		else
			return R.id.toolbar_network_server_list;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	/**
	 * Linear scan over menuArr, which holds only a couple of ids.
	 */
	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id)
				return true;
		}

		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Walks the first column of SYS_MENU_IMG and sets each matching item visible only when
		// needMenu finds its id in menuArr.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}

}
