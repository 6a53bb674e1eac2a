package obbetra.filexpert.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A menu that a MenuInflater fills and the bottom toolbar grid shows: getData() gives one row per
 * visible item, with its icon resource under "IconId" and its title under "Title".
 */
public class FeMenu implements Menu {

	private final Context mContext;
	private final List<FeMenuItem> mItems = new ArrayList<FeMenuItem>();
	/** The same list each time, so an adapter made over it sees the refilled rows. */
	private final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	public FeMenu(Context context) {
		mContext = context;
	}

	/** Refills the rows from the visible items and returns them. */
	public List<Map<String, Object>> getData() {
		mData.clear();
		for (FeMenuItem item : mItems) {
			if (item.isVisible()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("IconId", item.mIconRes);
				row.put("Title", item.getTitle());
				mData.add(row);
			}
		}
		return mData;
	}

	private List<FeMenuItem> visibleItems() {
		List<FeMenuItem> visible = new ArrayList<FeMenuItem>();
		for (FeMenuItem item : mItems) {
			if (item.isVisible()) {
				visible.add(item);
			}
		}
		return visible;
	}

	@Override
	public MenuItem add(CharSequence title) {
		return add(0, 0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return add(0, 0, 0, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		FeMenuItem item = new FeMenuItem(groupId, itemId, order, title);
		mItems.add(item);
		return item;
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return add(groupId, itemId, order, mContext.getString(titleRes));
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		throw new UnsupportedOperationException("the toolbar grid has no sub-menus");
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		throw new UnsupportedOperationException("the toolbar grid has no sub-menus");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		throw new UnsupportedOperationException("the toolbar grid has no sub-menus");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		throw new UnsupportedOperationException("the toolbar grid has no sub-menus");
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}

	@Override
	public void removeItem(int id) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).getItemId() == id) {
				mItems.remove(i);
			}
		}
	}

	@Override
	public void removeGroup(int groupId) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).getGroupId() == groupId) {
				mItems.remove(i);
			}
		}
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		for (FeMenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setCheckable(checkable);
			}
		}
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (FeMenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setVisible(visible);
			}
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (FeMenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean hasVisibleItems() {
		return !visibleItems().isEmpty();
	}

	@Override
	public MenuItem findItem(int id) {
		for (FeMenuItem item : mItems) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	/** The number of rows the grid shows. */
	@Override
	public int size() {
		return visibleItems().size();
	}

	/** The item shown at grid position index. */
	@Override
	public MenuItem getItem(int index) {
		return visibleItems().get(index);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}

	/** One entry of the grid. */
	private class FeMenuItem implements MenuItem {
		private final int mGroupId;
		private final int mItemId;
		private final int mOrder;
		private CharSequence mTitle;
		private CharSequence mTitleCondensed;
		private int mIconRes;
		private Drawable mIcon;
		private Intent mIntent;
		private char mNumericShortcut;
		private char mAlphabeticShortcut;
		private boolean mCheckable;
		private boolean mChecked;
		private boolean mVisible = true;
		private boolean mEnabled = true;
		private View mActionView;
		private ActionProvider mActionProvider;

		FeMenuItem(int groupId, int itemId, int order, CharSequence title) {
			mGroupId = groupId;
			mItemId = itemId;
			mOrder = order;
			mTitle = title;
		}

		@Override
		public int getItemId() {
			return mItemId;
		}

		@Override
		public int getGroupId() {
			return mGroupId;
		}

		@Override
		public int getOrder() {
			return mOrder;
		}

		@Override
		public MenuItem setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		@Override
		public MenuItem setTitle(int title) {
			return setTitle(mContext.getString(title));
		}

		@Override
		public CharSequence getTitle() {
			return mTitle;
		}

		@Override
		public MenuItem setTitleCondensed(CharSequence title) {
			mTitleCondensed = title;
			return this;
		}

		@Override
		public CharSequence getTitleCondensed() {
			return mTitleCondensed != null ? mTitleCondensed : mTitle;
		}

		@Override
		public MenuItem setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		@Override
		public MenuItem setIcon(int iconRes) {
			mIconRes = iconRes;
			mIcon = null;
			return this;
		}

		@Override
		public Drawable getIcon() {
			if (mIcon == null && mIconRes != 0) {
				mIcon = mContext.getResources().getDrawable(mIconRes);
			}
			return mIcon;
		}

		@Override
		public MenuItem setIntent(Intent intent) {
			mIntent = intent;
			return this;
		}

		@Override
		public Intent getIntent() {
			return mIntent;
		}

		@Override
		public MenuItem setShortcut(char numericChar, char alphaChar) {
			mNumericShortcut = numericChar;
			mAlphabeticShortcut = alphaChar;
			return this;
		}

		@Override
		public MenuItem setNumericShortcut(char numericChar) {
			mNumericShortcut = numericChar;
			return this;
		}

		@Override
		public char getNumericShortcut() {
			return mNumericShortcut;
		}

		@Override
		public MenuItem setAlphabeticShortcut(char alphaChar) {
			mAlphabeticShortcut = alphaChar;
			return this;
		}

		@Override
		public char getAlphabeticShortcut() {
			return mAlphabeticShortcut;
		}

		@Override
		public MenuItem setCheckable(boolean checkable) {
			mCheckable = checkable;
			return this;
		}

		@Override
		public boolean isCheckable() {
			return mCheckable;
		}

		@Override
		public MenuItem setChecked(boolean checked) {
			mChecked = checked;
			return this;
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public MenuItem setVisible(boolean visible) {
			mVisible = visible;
			return this;
		}

		@Override
		public boolean isVisible() {
			return mVisible;
		}

		@Override
		public MenuItem setEnabled(boolean enabled) {
			mEnabled = enabled;
			return this;
		}

		@Override
		public boolean isEnabled() {
			return mEnabled;
		}

		@Override
		public boolean hasSubMenu() {
			return false;
		}

		@Override
		public SubMenu getSubMenu() {
			return null;
		}

		@Override
		public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
			return this;
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return null;
		}

		@Override
		public void setShowAsAction(int actionEnum) {
		}

		@Override
		public MenuItem setShowAsActionFlags(int actionEnum) {
			return this;
		}

		@Override
		public MenuItem setActionView(View view) {
			mActionView = view;
			return this;
		}

		@Override
		public MenuItem setActionView(int resId) {
			return this;
		}

		@Override
		public View getActionView() {
			return mActionView;
		}

		@Override
		public MenuItem setActionProvider(ActionProvider actionProvider) {
			mActionProvider = actionProvider;
			return this;
		}

		@Override
		public ActionProvider getActionProvider() {
			return mActionProvider;
		}

		@Override
		public boolean expandActionView() {
			return false;
		}

		@Override
		public boolean collapseActionView() {
			return false;
		}

		@Override
		public boolean isActionViewExpanded() {
			return false;
		}

		@Override
		public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
			return this;
		}
	}
}
