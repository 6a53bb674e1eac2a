package obbetra.filexpert.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;

/**
 * Supplies rows of plain text: the tab long-press menu and the spinners of the archive and
 * download settings. Every item must be a CharSequence, since getView
 * casts it, and an item's id is its position.
 */
public class TabTitleAdapter extends BaseAdapter {

    private List items;
    private Context context;

    public TabTitleAdapter(List list, Context context) {
        this.items = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder kept in their tag, so the findViewById lookups run
        // once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.g4, viewGroup, false);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) view.findViewById(R.id.ys);
            holder.titleView = (TextView) view.findViewById(R.id.yt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText((CharSequence) this.items.get(position));
        return view;
    }

    class ViewHolder {
        RelativeLayout container;
        TextView titleView;
    }
}
