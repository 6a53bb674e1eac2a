/*
 * Supplies the rows of the player's bottom-sheet menu. Each entry pairs a string resource with a
 * drawable, and the list is fixed once, in the constructor, according to
 * `MusicPlayerHelper.isDateMode()`. MenuDialog reads `textRes` from `getItem` to choose the
 * action, so the text resource also serves as the entry's identity. A mode change after
 * construction is not reflected until a new adapter is created.
 */
package obbetra.filexpert.view.activity.player.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;

public class MenuListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The list is raw and holds only MenuItem2 values; `getView` and MenuDialog cast on that
     * assumption.
     */
    private List items = new ArrayList();

    public MenuListAdapter(Context pContext) {
        this.context = pContext;
        inflater = LayoutInflater.from(pContext);

        populateItems();
    }

    /**
     * The mn and mp entries always come first. Date mode then adds one entry (3 in total);
     * otherwise two are added (4 in total).
     */
    private void populateItems() {
        items.add(new MenuItem2(R.string.mn, R.drawable.hz));
        items.add(new MenuItem2(R.string.mp, R.drawable.nw));
        if (MusicPlayerHelper.isDateMode()) {
            items.add(new MenuItem2(R.string.a0b, R.drawable.i8));
        } else {
            items.add(new MenuItem2(R.string.rx, R.drawable.k8));
            items.add(new MenuItem2(R.string.rg, R.drawable.jy));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern. A recycled row reuses the views cached in its tag, so only the
     * title and icon are rebound for the new position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            holder = new MenuViewHolder();
            convertView = inflater.inflate(R.layout.dn, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.qm);
            holder.title = (TextView) convertView.findViewById(R.id.qn);
            holder.divider = convertView.findViewById(R.id.qo);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        holder.title.setText(context.getString(((MenuItem2) items
                .get(position)).textRes));
        holder.icon.setImageResource(((MenuItem2) items.get(position)).iconRes);
        return convertView;
    }

    private class MenuViewHolder {
        ImageView icon;
        TextView title;
        View divider;
    }

    /**
     * Holds one menu entry. Its fields are package-visible so the adapter and MenuDialog can read
     * them directly.
     */
    protected class MenuItem2 {

        public MenuItem2(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }

        int textRes;
        int iconRes;
    }
}
