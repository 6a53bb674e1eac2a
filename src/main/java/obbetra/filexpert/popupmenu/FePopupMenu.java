/*
 * Builds a list-style popup menu shown inside a dialog from the app's message-box helper. The
 * constructors turn strings, string resource ids or {icon, text} pairs into row labels. popup and
 * popupShowDialog pick a text-only or icon adapter by type, attach it to the single ListView and
 * show the dialog with its buttons removed. A row click notifies every registered listener and
 * then dismisses the dialog. Listeners receive either the row position or a resource id, depending
 * on which constructor built the menu.
 */
package obbetra.filexpert.popupmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.util.MessageBox;

/**
 * 一个一般的列表模式的弹出菜单，可以对菜单设置监听，
 * 该类实例化的菜单可以有文字和图片组成.
 *
 */
public class FePopupMenu implements AdapterView.OnItemClickListener{
	/**
	 * Labels shown row by row; the List constructors store the caller's list reference directly.
	 */
	private List<String> items;
	/**
	 * String resource ids parallel to items, filled only by the int[] constructors; PopoupAdapter
	 * stamps them on rows as view ids.
	 */
	private List<Integer> ids;
	private List<FePopuMenuListener> mListeners;
	private ListView mLv;
	private Context mContext;
	/**
	 * {icon drawable id, text string id} pairs from the int[][] constructor; row n reads
	 * image_text[n].
	 */
	private int[][] image_text;
	private int type = Type.TEXT_ONLY;
	/**
	 * When true, clicks report the row view's id instead of its position.
	 */
	private boolean mId;
	private String mTitle;
	private ArrayAdapter<String> adapter;
	/**
	 * Dialog from the latest popup call; onItemClick dismisses it.
	 */
	private MessageBox.DefineDialog defineDlg;
	//================== extends ArrayAdapter ===================//
	private class PopoupAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		public PopoupAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.popupmenu_text, null);
				convertView.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.popup_list_selector));
				vh = new ViewHolder();
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The TextView is looked up on every call, so the holder only serves as a tag on
			// inflated rows.
			vh.tv = (TextView) convertView.findViewById(R.id.tv_popupmenu_list);
			//绑定文字
			vh.tv.setTextColor(Color.parseColor(SkinUtil
					.getColor("popupListItemText")));
			vh.tv.setText(items.get(position));
			//绑定id
			if (mId) {
				// onItemClick reads this id when mId is true; for a menu built from {R.string.a,
				// R.string.b}, tapping the second row reports R.string.b.
				convertView.setId(ids.get(position));
			}
			return convertView;
		}
		//==========class for holder===========//
		private class ViewHolder {
			public TextView tv;
		}
	}

	private class ImagePMAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		public ImagePMAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.popupmenu_img, null);
				convertView.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.popup_list_selector));
				vh = new ViewHolder();
				vh.tv = (TextView) convertView.findViewById(R.id.tv_popupment_item);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_popupment_item);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv.setText(items.get(position));
			vh.tv.setTextColor(Color.parseColor(SkinUtil
					.getColor("popupListItemText")));
			// Icon and id are read by position, so items and image_text must keep the same length
			// and order.
			vh.iv.setImageDrawable(SkinUtil
					.getDrawable(image_text[position][0]));
			// The holder is tagged after filling, so a recycled row already carries its cached
			// views.
			convertView.setTag(vh);
			if (mId) {
				convertView.setId(image_text[position][1]);
			}
			return convertView;
		}
		//============class for holder ================//
		private class ViewHolder {
			private ImageView iv;
			private TextView tv;
		}
	}
	//================== methods ===================//
	/**
	 * 初始化一个仅仅由文字组成的弹出菜单
	 * @param context
	 * @param menuItems 菜单由于显示的文字
	 * @param title 弹出框的标题
	 */
	public FePopupMenu(Context context, List<String> menuItems, String title) {
		this.mContext = context;
		this.mTitle = title;
		// No ids list is built and mId is false, so listeners receive row positions.
		this.items = menuItems;
		mLv = new ListView(context);
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.mListeners = new ArrayList<FePopuMenuListener>();
		this.mId = false;
	}
	/**
	 * 初始化一个仅仅由文字组成的弹出菜单
	 * @param context
	 * @param menuItems 菜单中分别显示的文字对应着统一读取的资源id
	 * @param title 弹出框的标题
	 */
	public FePopupMenu(Context context, int[] menuItems, String title) {
		// Despite the exception type, an empty array is rejected as well as null.
		if (null == menuItems || menuItems.length ==0)
			throw new NullPointerException("You must have at least one entry for popup menu");
		items = new ArrayList(menuItems.length);
		ids = new ArrayList(menuItems.length);
		for (int id : menuItems) {
			// Entries of 0 or less are skipped, so there can be fewer rows than array entries; {a,
			// 0, b} yields two rows, and each row keeps its own id, so clicks still map to the
			// right string.
			if (id > 0) {
				items.add(context.getString(id));
				ids.add(id);
			}
		}
		this.mContext = context;
		this.mTitle = title;
		mLv = new ListView(context);
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.mListeners = new ArrayList<FePopuMenuListener>();
		this.mId = true;
	}
	/**
	 * 初始化一个仅仅由文字组成的弹出菜单
	 * @param menuItems 菜单由于显示的文字
	 * @param title 弹出框的标题
	 * @param context
	 */
	public FePopupMenu(List<String> menuItems, String title, Context context) {
		this.mContext = context;
		this.mTitle = title;
		this.items = menuItems;
		mLv = new ListView(context);
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.mListeners = new ArrayList<FePopuMenuListener>();
		this.mId = false;
	}
	/**
	 * 初始化一个仅仅由文字组成的弹出菜单
	 * @param menuItems 菜单中分别显示的文字对应着统一读取的资源id
	 * @param title 弹出框的标题
	 * @param context
	 */
	public FePopupMenu(int[] menuItems, String title, Context context) {
		if (null == menuItems || menuItems.length ==0)
			throw new NullPointerException("You must have at least one entry for popup menu");
		items = new ArrayList(menuItems.length);
		ids = new ArrayList(menuItems.length);
		for (int id : menuItems) {
			// Same filtering as the other int[] constructor: non-positive ids are dropped and each
			// kept id stays paired with its label.
			if (id > 0) {
				items.add(context.getString(id));
				ids.add(id);
			}
		}
		this.mContext = context;
		this.mTitle = title;
		mLv = new ListView(context);
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.mListeners = new ArrayList<FePopuMenuListener>();
		this.mId = true;
	}
	
	/**
	 * 初始化一个仅仅由文字组成的弹出菜单
	 * @param menuItems 菜单中分别显示的文字，这里为直接的字符串内容
	 * @param title 弹出框的标题
	 * @param context
	 */
	public FePopupMenu(String[] menuItems, String title, Context context) {
		if (null == menuItems || menuItems.length == 0)
			throw new NullPointerException("You must have at least one entry for popup menu");
		items = new ArrayList<String>();
		for (String item : menuItems) {
			// Plain strings carry no ids, so mId stays false and clicks report positions.
			items.add(item);
		}
		this.mContext = context;
		this.mTitle = title;
		mLv = new ListView(context);
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.mListeners = new ArrayList<FePopuMenuListener>();
		this.mId = false;
	}
	
	/**
	 * 初始化一个由图标和文字组成的弹出菜单<br />
	 * @param menuItems 二维的int数组，每项为{图标资源id, 文字资源id}
	 * @param title 弹出框的标题
	 * @param context
	 */
	public FePopupMenu(int[][] menuItems, String title, Context context, int type) {
		// type is stored as given, and popup builds ImagePMAdapter only when it equals
		// Type.IMAGE_TEXT.
		this.type = type;
		items = new ArrayList<String>();
		for (int[] i : menuItems) {
			// Only the text id i[1] becomes a label; i[0] is read later by the adapter as a
			// drawable.
			items.add(context.getString(i[1]));
		}
		this.mContext = context;
		this.mTitle = title;
		mLv = new ListView(context);
		mLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.mListeners = new ArrayList<FePopuMenuListener>();
		// With mId true, a click reports image_text[n][1], the text resource id of that row.
		this.mId = true;
		image_text = menuItems;
	}
	
	public void popupShow() {
		popupShowDialog(null);
	}
	
	public void popupShowDialog(DialogInterface.OnKeyListener listener) {
		// The adapter is rebuilt on every show, so it reflects the current items and type.
		switch(type) {
		case Type.IMAGE_TEXT:
			adapter = new ImagePMAdapter(this.mContext, 0, 0, this.items);
			break;
		case Type.TEXT_ONLY:
			adapter = new PopoupAdapter(this.mContext, 0, 0, this.items);
			break;
		}
		mLv.setOnItemClickListener(this);
		mLv.setDivider(SkinUtil.getDrawable(R.drawable.popup_list_divider));
		setAdapter(adapter);
		// Here the list is passed as the dialog's content; popup instead adds it as an extra view
		// to a simple info dialog.
		defineDlg = MessageBox.showEditInfo(this.mContext, this.mTitle, mLv);
		if (null != listener)
			defineDlg.setKeyListener(listener);
		// The dialog buttons are removed, leaving the list rows as the dialog's controls.
		defineDlg.removeAllBtn();
		defineDlg.show();
	}
	/**
	 * 注册监听器
	 * @param listener
	 */
	public void registerOnClickListener(FePopuMenuListener listener) {
		// Listeners are kept and called in registration order; adding the same one twice makes it
		// fire twice.
		mListeners.add(listener);
	}
	/**
	 * 移除一个监听器
	 * @param listener 要移除的监听器
	 */
	public void unregisterOnClickListener(FePopuMenuListener listener) {
		mListeners.remove(listener);
	}
	/**
	 * 显示弹出菜单
	 */
	public void popup() {
		popup(null);
	}
	
	public void popup(DialogInterface.OnKeyListener listener) {
		switch(type) {
		case Type.IMAGE_TEXT:
			adapter = new ImagePMAdapter(this.mContext, 0, 0, this.items);
			break;
		case Type.TEXT_ONLY:
			adapter = new PopoupAdapter(this.mContext, 0, 0, this.items);
			break;
		}
		mLv.setOnItemClickListener(this);
		mLv.setDivider(SkinUtil.getDrawable(R.drawable.popup_list_divider));
		setAdapter(adapter);
		// The title is set separately because showSimpleInfo takes only the context.
		defineDlg = MessageBox.showSimpleInfo(mContext);
		defineDlg.setTitle(mTitle);
		defineDlg.addExtraView(mLv);
		if (null != listener)
			defineDlg.setKeyListener(listener);
		defineDlg.removeAllBtn();
		defineDlg.show();
	}
	/**
	 * 设置某个自定义的adapter给list
	 * @param adapter 自定义的adapter
	 */
	public void setAdapter(ListAdapter adapter) {
		// Both popup methods call this with their own adapter, so an adapter set before showing is
		// replaced.
		mLv.setAdapter(adapter);
	}

	/**
	 * Values for the type argument; the popup methods build an adapter only for these two.
	 */
	public static final class Type {
		public static final int TEXT_ONLY = 0;
		public static final int IMAGE_TEXT = 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every listener gets the same value: the position when mId is false, otherwise the id the
		// adapter set on the row view.
		for (FePopuMenuListener listener : mListeners) {
			if (!mId) {
				listener.onClick(position, mContext);
			} else {
				listener.onClick(view.getId(), mContext);
			}
		}
		// The dialog is dismissed only after all listeners have run, so they execute while it is
		// still showing.
		if (null != defineDlg) {
			defineDlg.dismiss();
		} else {
			defineDlg.dismiss();
		}
	}
}
