/*
 * Local file view for the safe box that only sets the menu bar id to 0.
 */
package obbetra.filexpert.dataprovider.safebox.othersafe;

import obbetra.filexpert.dataprovider.local.LocalFileDataViewProvider;

public class SafeBoxDataOthersViewProvider extends LocalFileDataViewProvider {

	@Override
	public int getMenuBarId() {
		return 0;
	}

}
