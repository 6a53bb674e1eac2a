/*
 * Titles the page after the backup entry last opened by TypeItemDataProvider.gotoDir, using its
 * static name.
 */
package obbetra.filexpert.dataprovider.GCloud.type.item;

import obbetra.filexpert.dataprovider.GCloud.type.TypeViewProvider;

public class TypeItemViewProvider  extends TypeViewProvider{

	@Override
	public String getReadablePath() {
		return TypeItemDataProvider.getAppItemName();
	}

	@Override
	public String getTabName() {
		return TypeItemDataProvider.getAppItemName();
	}
	
    @Override
    public int getMenuBarId() {
        return 789;
    }
}
