/*
 * Feeds a list view with one row per entry of a stack of path strings. Row 0 shows the current
 * page's account title, taken from that page's arguments. Each later row shows the last segment of
 * its path.
 */
package obbetra.filexpert.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Stack;

import obbetra.filexpert.R;
import obbetra.filexpert.view.home.MainActivity;

public class StackPathAdapter extends BaseAdapter {

    private Stack stack;
    private MainActivity activity;

    /**
     * Swaps the backing stack without notifying, so callers must call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setStack(Stack stack) {
        this.stack = stack;
    }

    public StackPathAdapter(MainActivity activity, Stack stack) {
        this.stack = stack;
        this.activity = activity;
    }

    class RowHolder {
        LinearLayout container;
        ImageView icon;
        TextView label;
    }

    @Override
    public int getCount() {
        return stack.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the stack element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Inflates the row and looks up its views only once, then reuses them through the view's
        // tag on recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ge,
                    parent, false);
            holder = new RowHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.z8);
            holder.icon = (ImageView) convertView.findViewById(R.id.z9);
            holder.label = (TextView) convertView.findViewById(R.id.z_);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // the first entry shows the account, the others the last path segment
        if (position == 0) {
            // Reads "account_title", the key TabPagerAdapter.putArguments stores, from the
            // activity's current page.
            holder.label.setText(activity.getCurrentPage().getArguments().getString("account_title"));
        } else {
            if (stack.get(position) != null) {
                // Takes the text after the last slash, so "/sdcard/Music" gives "Music". With no
                // slash, lastIndexOf returns -1 and the whole string is shown. A trailing slash
                // gives an empty label.
                int index = ((String) stack.get(position)).lastIndexOf("/");
                holder.label.setText(((String) stack.get(position)).substring(index + 1));
            }
        }
        return convertView;
    }

}
