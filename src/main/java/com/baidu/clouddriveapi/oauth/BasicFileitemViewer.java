/*
 * Shows one cloud-disk item as a row with its name, a type-dependent icon, a size in KB for files
 * and a status line, and keeps the status line current by listening to the item. The constructor
 * inflates the layout and binds the four child views, then initView fills them and subscribes the
 * listener. changeItem unsubscribes from the old item before binding the new one, and detaching
 * from the window unsubscribes too.
 */
package com.baidu.clouddriveapi.oauth;

import FileItems.ClouddiskDirectory;
import FileItems.ClouddiskFile;
import FileItems.ClouddiskItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;

public class BasicFileitemViewer extends RelativeLayout {

	private TextView name;
	private TextView info;
	private ImageView img;
	private TextView mStatus;
	private ClouddiskItem mFileItem;

	/**
	 * The item may be null; then the views keep their layout defaults and no listener is
	 * registered.
	 */
	public BasicFileitemViewer(Context context, ClouddiskItem item) {
		super(context);
		mFileItem = item;
		ViewGroup view = (ViewGroup) View.inflate(getContext(),
				R.layout.all_toolbar, this);

		name = (TextView) view.findViewById(R.array.apk_location);
		info = (TextView) view.findViewById(R.array.list_mode);
		img = (ImageView) view.findViewById(R.array.ftp_encodings_values);
		mStatus = (TextView) view.findViewById(R.array.list_item_size);
		initView();
	}

	@Override
	public void onDetachedFromWindow() {
		if (mFileItem != null) {
			mFileItem.RemoveListner(mListner);
		}
	}

	public void changeItem(ClouddiskItem newItem) {
		if (mFileItem != null) {
			// Unsubscribing from the old item first stops its later status changes from
			// overwriting the text now showing the new item.
			mFileItem.RemoveListner(mListner);
		}
		mFileItem = null;
		mFileItem = newItem;
		initView();
		invalidate();
	}
	
	private final void initView() {
		if (mFileItem != null) {
			name.setText(mFileItem.getFilename());
			if (mFileItem instanceof ClouddiskFile) {
				img.setImageResource(R.drawable.alert_dlg_content_bg);
				// Integer division truncates, so 1999 bytes shows as "1KB".
				info.setText(Long.toString(mFileItem.getFile_size() / 1000)
						+ "KB");
			} else if (mFileItem instanceof ClouddiskDirectory) {
				img.setImageResource(R.drawable.alert_dlg_title_bg);
			}

			mStatus.setText("    " + mFileItem.getItemStatus().toString());
			// The listener registered here is the same instance that onDetachedFromWindow and
			// changeItem remove.
			mFileItem.SetListner(mListner);
		}
	}

	@Override
	protected void finalize() {
	}

	/**
	 * One listener instance serves every item this view shows over its lifetime.
	 */
	private itemViewListner mListner = new itemViewListner();

	class itemViewListner implements ClouddiskItem.ItemStatusLisnter {
		public void onStatusChange(ClouddiskItem.ItemStatus statusCode, Object obiect) {
			switch (statusCode) {
			case Downloading:
				mStatus.setText("   " + statusCode.toString());
				break;
			default:
				mStatus.setText("    " + statusCode.toString());
				break;
			}
		}

		@Override
		public void onTransferUpdate(long transfered, long total) {
			// Both values are truncated to KB, so 2500 of 10000 bytes shows as "2KB of 10KB".
			mStatus.setText("   " + Long.toString(transfered / 1000) + "KB of "
					+ Long.toString(total / 1000) + "KB");
			mStatus.invalidate();
		}

		@Override
		public void onEvent(int Event, Object obj) {
		}

		@Override
		public void OnError(int error, Exception e) {
		}
	}
}
