/*
 * Shows the rows of the "messages" table as an expandable list. Each row is a group, and its
 * content, when non-empty, is that group's single child. onCreate prepares an icon cache
 * directory, loads every row newest first into the shared group list and wires the listeners. A
 * group click marks the row read in the database and in memory, then either opens its link or
 * toggles expansion so only one group stays open. A child click opens the link, and a long press
 * deletes the row after confirmation. Group icons load on a ThumbThread through getIcon, which
 * caches downloaded files in mIconDir and records their names in the icon_path column. The single
 * content view mView is built once and moved into each new root by onCreateView.
 */
package obbetra.filexpert.pagertab.pagedata;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.valvolio.java.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ExpandableListView;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.ocpsoft.pretty.time.PrettyTime;

import obbetra.filexpert.FeSQLiteOpenHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.FeUtil;

public class MessagePageData extends AbstractPageData {

	private ContactsInfoAdapter adapter;
	/**
	 * In-memory rows, indexed by group position; the adapter reads it directly, so any change must
	 * be followed by notifyDataSetChanged.
	 */
	private List<GroupInfo> group;
	/**
	 * Order matters: initializeData reads the cursor by these indexes, 0 through 9.
	 */
	private static final String COLUMNS[] = new String[] { "_id", "read", "recv_time", "title", "content", "from_sender", "icon_url", "link_url", "icon_path",
			"fe_open" , };
	private ExpandableListView m_elv;
	private ViewGroup mParent;
	private LinearLayout mView;
	/**
	 * Starts at 0. It remembers the group to collapse when another one is expanded.
	 */
	private int mLastExpanded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Icons go under the external temp directory when an SD card is present, otherwise into
		// the app's cache directory.
		if (FeUtil.isSDCardInstalled()) {
			mIconDir = new File(FeUtil.getTempDirName() + "/.MsgIconCache");
		} else {
			mIconDir = mLister.getCacheDir();
		}
		if (!mIconDir.exists())
			mIconDir.mkdirs();
		// A ".nomedia" file keeps Android's media scanner from indexing cached icons. If the file
		// already exists, createNewFile just returns false.
		File nomedia = new File(mIconDir, ".nomedia");
		try {
			nomedia.createNewFile();
		} catch (IOException e) {
		}
		// Uses mLister, so onAttach must have run before onCreate.
		initializeData();
		// Inflated once with no parent; onCreateView attaches it to each new root.
		mView = (LinearLayout) mLister.getLayoutInflater().inflate(R.layout.message_center, null);

		adapter = new ContactsInfoAdapter();
		m_elv = (ExpandableListView) mView.findViewById(R.id.message_elv);
		m_elv.setAdapter(adapter);
		m_elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The read flag is saved to the database before the in-memory copy changes, so the
				// red dot stays cleared after a reload.
				if (!group.get(groupPosition).read) {
					FeSQLiteOpenHelper helper = new FeSQLiteOpenHelper(mLister);
					SQLiteDatabase db = helper.getWritableDatabase();
					ContentValues value = new ContentValues(1);
					value.put("read", true);
					db.update("messages", value, "_id=?", new String[] { String.valueOf(group.get(groupPosition).id) });
					db.close();
					group.get(groupPosition).read = true;
				}
				// A message with no content has no child row, so a click goes straight to its
				// link.
				if (TextUtils.isEmpty(group.get(groupPosition).content)) {
					jump2Link(group.get(groupPosition).link_url, group.get(groupPosition).fe_open);
				} else {
					if (m_elv.isGroupExpanded(groupPosition)) {
						m_elv.collapseGroup(groupPosition);
					} else {
						// Example: group 2 is open and group 5 is clicked, so 2 collapses, 5
						// expands and mLastExpanded becomes 5, which keeps at most one group
						// expanded.
						if (mLastExpanded != groupPosition) {
							m_elv.collapseGroup(mLastExpanded);
						}
						m_elv.expandGroup(groupPosition);
					}
					mLastExpanded = groupPosition;
				}
				// Returning true consumes the click, so the list does not also toggle the group
				// itself.
				return true;
			}
		});
		m_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				jump2Link(group.get(groupPosition).link_url, group.get(groupPosition).fe_open);
				return true;
			}
		});
		m_elv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				// The listener's position counts groups and children in one flat list, so the
				// group index is read from the row's holder tag; both holder types implement
				// Holder.
				final int pos = ((Holder) view.getTag()).getGroupPos();
				final String title = group.get(pos).title;
				final int id = group.get(pos).id;
				L.dFrank(String.valueOf(id));
				new AlertDialog.Builder(mLister).setTitle(title).setMessage(R.string.message_delete_confirm).setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FeSQLiteOpenHelper helper = new FeSQLiteOpenHelper(mLister);
								SQLiteDatabase db = helper.getWritableDatabase();
								// The row is deleted from the database before it is removed from
								// the list, and pos was captured when the long press happened.
								db.delete("messages", "_id=?", new String[] { String.valueOf(id) });
								db.close();
								group.remove(pos);
								adapter.notifyDataSetChanged();
							}
						}).show();
				return true;
			}
		});
	}

	private File mIconDir;

	/**
	 * Does nothing for an empty link. With fe_open set, the link opens in a new in-app web tab
	 * that becomes current; otherwise an ACTION_VIEW intent goes to whatever app handles the URI.
	 */
	private void jump2Link(String link_url, boolean fe_open) {
		if (!TextUtils.isEmpty(link_url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link_url));
			if (fe_open) {
				int tabId = FileLister.getInstance().addNewTab(FileLister.TabType.WEB, intent);
				FileLister.getInstance().setCurrentTabById(tabId);
			} else {
				mLister.startActivity(intent);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_base, container, false);
		// A View can have only one parent, so mView is detached from the previous root before it
		// is added to the new one; otherwise addView throws IllegalStateException.
		if (mParent != null)
			mParent.removeView(mView);
		root.addView(mView);
		mParent = root;
		return root;
	}

	private void initializeData() {
		group = new ArrayList<GroupInfo>();
		FeSQLiteOpenHelper helper = new FeSQLiteOpenHelper(mLister);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Sorted by recv_time descending, so the newest message is group 0.
		Cursor cursor = db.query("messages", COLUMNS, null, null, null, null, "recv_time desc");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			// Booleans are stored as integers, and any nonzero value counts as true.
			boolean read = cursor.getInt(1) == 0 ? false : true;
			long recv_time = cursor.getLong(2);
			String title = cursor.getString(3);
			String content = cursor.getString(4);
			String from_sender = cursor.getString(5);
			String icon_url = cursor.getString(6);
			String link_url = cursor.getString(7);
			String icon_path = cursor.getString(8);
			boolean fe_open = cursor.getInt(9) == 0 ? false : true;

			group.add(new GroupInfo(id, read, recv_time, title, content, from_sender, icon_url, link_url, icon_path, fe_open));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
	}

	@Override
	public String getTitle() {
		return mLister.getString(R.string.message_center);
	}

	/**
	 * One database row. Only read changes after loading, when the group is clicked.
	 */
	private class GroupInfo {

		public GroupInfo(int id, boolean read, long recv_time, String title, String content, String from, String icon_url, String link_url, String icon_path,
				boolean fe_open) {
			this.id = id;
			this.read = read;
			this.recv_time = recv_time;
			this.title = title;
			this.content = content;
			this.from = from;
			this.icon_url = icon_url;
			this.link_url = link_url;
			this.icon_path = icon_path;
			this.fe_open = fe_open;
		}

		private int id;
		private boolean read;
		private long recv_time;
		private String title;
		private String content;
		private String from;
		private String icon_url;
		private String link_url;
		private String icon_path;
		private boolean fe_open;
	}

	class ContactsInfoAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return group.get(groupPosition).content;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has either no children or exactly one child holding the content.
			return TextUtils.isEmpty(group.get(groupPosition).content) ? 0 : 1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			L.dFrank("getChildView" + groupPosition + childPosition);
			LayoutInflater inflater = mLister.getLayoutInflater();
			ChildViewHolder child = null;
			// The holder is kept in the view's tag, so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.elv_child, null);
				child = new ChildViewHolder(convertView);
				convertView.setTag(child);
			} else {
				child = (ChildViewHolder) convertView.getTag();
			}
			child.setGroupPos(groupPosition);
			child.content.setText(group.get(groupPosition).content);
			// The link hint shows only when there is a link to open.
			if (TextUtils.isEmpty(group.get(groupPosition).link_url)) {
				child.hint.setVisibility(View.GONE);
			} else {
				child.hint.setVisibility(View.VISIBLE);
			}
			child.from.setText(mLister.getString(R.string.from) + group.get(groupPosition).from);
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			L.dFrank("getGroupView" + groupPosition);
			LayoutInflater inflater = mLister.getLayoutInflater();
			// This local name hides the outer group list, which is why the rows are reached
			// through MessagePageData.this.group.
			GroupViewHolder group = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.elv_group, null);
				group = new GroupViewHolder(convertView);
				convertView.setTag(group);
			} else {
				group = (GroupViewHolder) convertView.getTag();
			}
			group.setPos(groupPosition);
			group.title.setText(MessagePageData.this.group.get(groupPosition).title);
			group.time.setText(mLister.getString(R.string.from) + MessagePageData.this.group.get(groupPosition).from + " "
					+ new PrettyTime().format(new Date(MessagePageData.this.group.get(groupPosition).recv_time)));
			// INVISIBLE rather than GONE keeps the indicator's space, so titles stay aligned
			// whether or not a row can expand.
			if (TextUtils.isEmpty(MessagePageData.this.group.get(groupPosition).content)) {
				group.indicator.setVisibility(View.INVISIBLE);
			} else if (isExpanded) {
				group.indicator.setBackgroundDrawable(getLister().getResources().getDrawable(R.drawable.img_message_expanded));
				group.indicator.setVisibility(View.VISIBLE);
			} else {
				group.indicator.setBackgroundDrawable(getLister().getResources().getDrawable(R.drawable.img_message_collapsed));
				group.indicator.setVisibility(View.VISIBLE);
			}

			// A recycled view is cleared first so it does not show the previous row's icon while
			// the new one loads.
			group.icon.setImageDrawable(null);
			if (TextUtils.isEmpty(MessagePageData.this.group.get(groupPosition).icon_url)) {
				group.icon.setVisibility(View.GONE);
				group.icon.setTag(null);
			} else {
				group.icon.setVisibility(View.VISIBLE);
				// The thread is stored as the ImageView's tag. ThumbThread compares against it
				// later, so only the most recent load for this view is applied.
				Thread thread = new ThumbThread(group.icon, MessagePageData.this.group.get(groupPosition).id);
				group.icon.setTag(thread);
				thread.start();
			}
			// The red marker shows only for unread messages.
			if (MessagePageData.this.group.get(groupPosition).read) {
				group.red.setVisibility(View.INVISIBLE);
			} else {
				group.red.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private static class GroupViewHolder implements Holder {

		public TextView title;
		public TextView time;
		public ImageView indicator;
		public ImageView icon;
		public ImageView red;
		public int pos;
		public LinearLayout ll;

		public GroupViewHolder(View view) {
			ll = (LinearLayout) view;
			title = (TextView) view.findViewById(R.id.tv_elv_group_title);
			time = (TextView) view.findViewById(R.id.tv_elv_group_time);
			indicator = (ImageView) view.findViewById(R.id.iv_elv_group_indicator);
			icon = (ImageView) view.findViewById(R.id.iv_elv_group_icon);
			red = (ImageView) view.findViewById(R.id.iv_elv_group_red);
		}

		public void setPos(int groupPosition) {
			this.pos = groupPosition;
		}

		@Override
		public int getGroupPos() {
			return pos;
		}

	}

	private static class ChildViewHolder implements Holder {

		public TextView content;
		public TextView hint;
		public TextView from;
		public int groupPos;
		public LinearLayout ll;

		public ChildViewHolder(View view) {
			ll = (LinearLayout) view;
			content = (TextView) view.findViewById(R.id.tv_elv_child_content);
			hint = (TextView) view.findViewById(R.id.tv_elv_child_hint);
			from = (TextView) view.findViewById(R.id.tv_elv_child_from);
		}

		public void setGroupPos(int childPosition) {
			this.groupPos = childPosition;
		}

		@Override
		public int getGroupPos() {
			return groupPos;
		}

	}

	/**
	 * Runs on a ThumbThread, off the UI thread. It reuses the cached file when icon_path names an
	 * existing file in mIconDir. Otherwise it downloads icon_url into a new file named by a random
	 * UUID plus the URL's last path segment (for example ".../img/logo.png" becomes
	 * "<uuid>logo.png") and saves that name to icon_path. Any Throwable is logged and null is
	 * returned.
	 */
	public Drawable getIcon(int id) {
		SQLiteDatabase db = null;
		Cursor c = null;
		FileInputStream in = null;
		try {
			FeSQLiteOpenHelper helper = new FeSQLiteOpenHelper(mLister);
			// A writable database is needed because the icon_path update below may happen.
			db = helper.getWritableDatabase();
			c = db.query("messages", new String[] { "icon_url", "icon_path" }, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
			c.moveToFirst();
			String icon_url = c.getString(0);
			String icon_path = c.getString(1);
			File file = null;
			if (!TextUtils.isEmpty(icon_path) && new File(mIconDir, icon_path).exists()) {
				file = new File(mIconDir, icon_path);
			} else {
				icon_path = UUID.randomUUID() + icon_url.substring(icon_url.lastIndexOf("/") + 1);
				file = new File(mIconDir, icon_path);
				FeUtil.moveInputToOutput(ThumbnailUtils.getUrl(icon_url), new FileOutputStream(file), 4096);
				ContentValues value = new ContentValues(1);
				value.put("icon_path", icon_path);
				db.update("messages", value, "_id=?", new String[] { String.valueOf(id) });
			}
			in = new FileInputStream(file);
			return new BitmapDrawable(mLister.getResources(), BitmapFactory.decodeStream(in));
		} catch (Throwable e) {
			L.wFrank(e);
		} finally {
			// The cursor, database and stream are closed on every path, including after a failure.
			if (c != null)
				c.close();
			if (db != null)
				db.close();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	private class ThumbThread extends Thread {

		private final int id;
		private final ImageView iv;

		public ThumbThread(ImageView iv, int id) {
			this.id = id;
			this.iv = iv;
		}

		@Override
		public void run() {
			// getIcon blocks on database and network work, which is why it runs on this thread.
			super.run();
			final Drawable d = getIcon(id);
			if (d != null) {
				mLister.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The tag check skips stale results: if the view was recycled for another
						// row, its tag now holds a newer thread or null, and this icon is dropped.
						if (iv != null && iv.getTag() == ThumbThread.this) {
							iv.setImageDrawable(d);
						}
					}
				});
			}
		}

	}

	/**
	 * Lets the long-click handler read the group index from either a group row or a child row.
	 */
	public static interface Holder {
		public abstract int getGroupPos();
	}
}
