/*
 * Defines the view side that is paired with a data provider. It fills an ArrayAdapter, builds each
 * row view, and supplies the tab name, title and toolbar settings. It also reacts to menus and to
 * settings changes. setDataSource receives the back link to the data provider.
 */
package obbetra.filexpert.DataSourceProvider;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public interface DataViewProvider {
    void processOptionsMenu(Menu menu);
    void fillViewData(ArrayAdapter<String> adapter);
    View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);
    String getTabName();
    String getTitle();
    int getToolbarId();
    boolean isToolbarAlwaysOnTop();
    void setDataSource(FeDataProvider provider);
    void onSettingsChanged();
}
