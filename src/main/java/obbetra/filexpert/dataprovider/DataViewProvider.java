/*
 * Builds and describes the view for one data source tab: its layout, path text, menu bar, tab name
 * and settings refresh. It is linked to its FeDataProvider through setDataSource.
 */
package obbetra.filexpert.dataprovider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DataViewProvider {
    View getView(LayoutInflater inflater, ViewGroup container);

    String getReadablePath();

    int getMenuBarId();

    String getTabName();

    boolean shouldShowPath();

    void onSettingsChanged();

    void setDataSource(FeDataProvider dataProvider);
}
