package com.valvolio.FileChooser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * One row per entry of the chooser's list: its name, or its whole path for a storage root.
 */
public class FileListAdapter extends ArrayAdapter<File> {

	public FileListAdapter(Context context, List<File> files, FileChooserDialog chooser) {
		super(context, android.R.layout.simple_list_item_1, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		File file = getItem(position);
		view.setText(file.getName().length() > 0 ? file.getName() : file.getPath());
		return view;
	}
}
