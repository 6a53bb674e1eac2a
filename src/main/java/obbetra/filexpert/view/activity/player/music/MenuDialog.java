/*
 * Shows a bottom-sheet menu built from MenuListAdapter. When an entry is tapped, it passes a fixed
 * integer code to the ProgressListener and closes the sheet. `showMenu` creates the dialog and
 * adapter, so `onItemClick` depends on it having run first. The null checks cover a click that
 * arrives before that.
 */
package obbetra.filexpert.view.activity.player.music;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.player.ProgressListener;

public class MenuDialog implements AdapterView.OnItemClickListener {

    private Context context;
    private BottomSheetDialog dialog;
    private MenuListAdapter menuAdapter;
    private ProgressListener playerActivity;

    public MenuDialog(Context context, ProgressListener playerActivity) {
        this.context = context;
        this.playerActivity = playerActivity;
    }

    public void showMenu() {
        // A new dialog and adapter are built on every call, so the entries match
        // `MusicPlayerHelper.isDateMode()` at the moment the menu opens.
        dialog = new BottomSheetDialog(context);
        menuAdapter = new MenuListAdapter(context);
        View contentView = View.inflate(context, R.layout.dq, null);
        ListView listView = (ListView) contentView.findViewById(R.id.qp);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(menuAdapter != null){
            // The switch is keyed on the text resource, not the position, because the entries
            // shift with the mode. For example, position 2 is a0b (code 16) in date mode but rx
            // (code 2) otherwise. Unmatched items send nothing.
            switch(((MenuListAdapter.MenuItem2)menuAdapter.getItem(position)).textRes){
                case R.string.mn:
                    playerActivity.onProgress(12);
                    break;
                case R.string.mp:
                    playerActivity.onProgress(13);
                    break;
                case R.string.rg:
                    playerActivity.onProgress(15);
                    break;
                case R.string.rx:
                    playerActivity.onProgress(2);
                    break;
                case R.string.a0b:
                    playerActivity.onProgress(16);
                    break;
            }
        }

        // The sheet is dismissed after any tap, whether or not a code was sent.
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
