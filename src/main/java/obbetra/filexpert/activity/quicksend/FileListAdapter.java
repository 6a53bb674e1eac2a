package obbetra.filexpert.activity.quicksend;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/**
 * The files to send that are not images, one row each with name and size. A tap on a row takes
 * the file off the list.
 */
class FileListAdapter extends BaseAdapter {

    private final QuickSendFragment fragment;

    FileListAdapter(QuickSendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.otherFiles.size();
    }

    @Override
    public File getItem(int position) {
        return fragment.otherFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        final File file = getItem(position);
        row.setText(file.getName() + "  " + Formatter.formatFileSize(parent.getContext(), file.length()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.removeFile(FeContentProviderContractBase.buildLocalFileString(file.getPath()));
            }
        });
        return row;
    }
}
