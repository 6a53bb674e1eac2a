/*
 * Drives the five customizable toolbar slots. Each slot index from 0 to 4 has an image, a text and
 * a parent layout id, and the settings name one button class per index. Every lookup builds the
 * class name obbetra.filexpert.Toolbar.Button plus that setting and calls a static method on it by
 * reflection, so a button class works only if it declares the expected static signatures.
 * initAllCustomizeButtons fills in labels, tags, touch listeners and icons, and later touches
 * arrive through handle(View, ...). Reflection failures are logged under tag FE or replaced by
 * defaults; they are not thrown.
 */
package obbetra.filexpert.Toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public abstract class ButtonBase
{
	/**
	 * The three id arrays are parallel: position i in each holds the image, parent layout and text
	 * view of slot i, and getButtonCount returns that same i for an image id.
	 */
	final public static int[] BUTTON_IDS =
	{ R.id.ib_cb_1, R.id.ib_cb_2, R.id.ib_cb_3, R.id.ib_cb_4, R.id.ib_cb_5 };

	final public static int[] BUTTON_IDS_PARENT =
	{ R.id.rl_cb_1, R.id.rl_cb_2, R.id.rl_cb_3, R.id.rl_cb_4, R.id.rl_cb_5 };

	final public static int[] BUTTON_IDS_TEXT =
	{ R.id.tv_cb_1, R.id.tv_cb_2, R.id.tv_cb_3, R.id.tv_cb_4, R.id.tv_cb_5 };
	
	/**
	 * Labels of the state-changing buttons. A text view tagged with one of these ids marks its
	 * slot as one whose handler needs the touched view.
	 */
	private static final int []CHANGE_VIEW_IDS = {
		R.string.grid_batch_off,
		R.string.grid_batch_on,
		R.string.view_grid_mode,
		R.string.view_list_mode,
	};

	/**
	 * Maps a parent layout id to its slot's text view id by array position; returns -1 when the id
	 * is not a parent id.
	 */
	public static int getTextIdByParent(int id)
	{
		int ret = -1;
		for (int i = 0; i < BUTTON_IDS_PARENT.length; i++)
		{
			if (BUTTON_IDS_PARENT[i] == id)
			{
				ret = BUTTON_IDS_TEXT[i];
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same positional lookup, but returns the slot's image id.
	 */
	public static int getBtnIdByParent(int id)
	{
		int ret = -1;
		for (int i = 0; i < BUTTON_IDS_PARENT.length; i++)
		{
			if (BUTTON_IDS_PARENT[i] == id)
			{
				ret = BUTTON_IDS[i];
				break;
			}
		}
		return ret;
	}

	/**
	 * Resolves the slot's class and returns its pressed drawable, or -1 if the class or method is
	 * missing. Example: slot 2 with setting Copy loads ButtonCopy and returns
	 * R.drawable.menu_copy_press.
	 */
	public static int getImageIdPressed(int btnid, FileLister lister)
	{
		int ret = -1;
		int cnt = getButtonCount(btnid);

		String className = lister.mSettings.getCustomzButtonName(cnt);
		try
		{
			Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
			Method meth = cls.getMethod("getImageIdPressed");

			ret = (Integer) meth.invoke(null);
		}
		catch (Exception e)
		{
			Log.d("FE", e.toString());
		}
		return ret;
	}

	public static int getImageIdNormal(int btnid, FileLister lister)
	{
		int ret = -1;
		int cnt = getButtonCount(btnid);
		String className = lister.mSettings.getCustomzButtonName(cnt);
		try
		{
			Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
			Method meth = cls.getMethod("getImageIdNormal");

			ret = (Integer) meth.invoke(null);
		}
		catch (Exception e)
		{
			Log.d("FE", e.toString());
		}
		return ret;
	}

	/**
	 * Two-argument dispatch. A class that declares only the three-argument handle fails getMethod
	 * here, and the touch is only logged.
	 */
	private static void handle(int buttonCount, FileLister lister, ToolbarEventListener listner)
	{
		String className = lister.mSettings.getCustomzButtonName(buttonCount);

		try
		{
			Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
			Method meth = cls.getMethod("handle", FileLister.class, ToolbarEventListener.class);
			meth.setAccessible(true);
			meth.invoke(null, lister, listner);
		}
		catch (Exception e)
		{
			Log.d("FE", e.toString());
		}

	}

	/**
	 * Dispatch for buttons that need the touched view so they can relabel themselves.
	 */
	private static void handle(int buttonCount, FileLister lister, ToolbarEventListener listner,
			View touchedView)
	{
		String className = lister.mSettings.getCustomzButtonName(buttonCount);

		try
		{
			Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
			Method meth = cls.getMethod("handle", FileLister.class, ToolbarEventListener.class,
					View.class);
			meth.setAccessible(true);
			meth.invoke(null, lister, listner, touchedView);
		}
		catch (Exception e)
		{
			Log.d("FE", e.toString());
		}
	}

	/**
	 * v is the touched parent layout. Its id picks the child image view, whose id gives the slot
	 * index. If getChangeView finds a state label inside v, the view-taking handle is used;
	 * otherwise the plain one runs.
	 */
	public static void handle(View v, FileLister lister, ToolbarEventListener listner)
	{
		ImageView iv = (ImageView) v.findViewById(getBtnIdByParent(v.getId()));
		View vv = getChangeView(v);
		if (vv != null)
			handle(getButtonCount(iv.getId()), lister, listner, v);
		else
			handle(getButtonCount(iv.getId()), lister, listner);
	}
	
	/**
	 * Tries each id in CHANGE_VIEW_IDS as an Integer tag; findViewWithTag compares with equals and
	 * also checks parent itself. Returns the first match, or null when nothing matches.
	 */
	private static View getChangeView(View parent)
	{
		View v = null;
		for(int i = 0;i < CHANGE_VIEW_IDS.length;i++)
		{
			v = parent.findViewWithTag(CHANGE_VIEW_IDS[i]);
			if(v != null)
			{
				break;
			}
		}
		
		return v;
	}

	/**
	 * Returns the id stored as the text view's tag. GridBatch and ViewMode use their FileLister
	 * overload so the id reflects the current state, e.g. grid_batch_off while mGridBatch is true;
	 * other classes use the no-argument method. Any failure gives 0, which matches no
	 * CHANGE_VIEW_IDS entry.
	 */
	private static Integer displayNameResourceId(String className, FileLister fl)
	{
		Integer ret = 0;

		if (!"GridBatch".equals(className) && !"ViewMode".equals(className))
		{
			try
			{
				Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
				Method meth = cls.getMethod("getDisplayNameResourceId");

				meth.setAccessible(true);
				ret = (Integer) meth.invoke(null, null);
			}
			catch (Exception e)
			{
				ret = new Integer(0);
			}

		}
		else
		{
			try
			{
				Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
				Method meth = cls.getMethod("getDisplayNameResourceId", FileLister.class);

				meth.setAccessible(true);
				ret = (Integer) meth.invoke(null, fl);
			}
			catch (Exception e)
			{
				ret = new Integer(0);
			}

		}

		return ret;
	}

	/**
	 * Must run before touches are handled, since it installs the listener and the tags that
	 * handle(View, ...) relies on.
	 */
	public static void initAllCustomizeButtons(FileLister lister, ToolbarEventListener listener)
	{

		for (int i = 0; i < BUTTON_IDS.length; i++)
		{
			String className = lister.mSettings.getCustomzButtonName(i);

			ImageView ib = (ImageView) lister.findViewById(BUTTON_IDS[i]);
			TextView	buttonTv = (TextView) lister.findViewById(getTextViewId(BUTTON_IDS[i]));
			String text = getDisplayName(className, lister, false);
			buttonTv.setText(text);
			// getChangeView later looks up this tag, so GridBatch and ViewMode slots get their
			// state label id here.
			buttonTv.setTag(displayNameResourceId(className, lister));

			RelativeLayout rl = (RelativeLayout) lister.findViewById(BUTTON_IDS_PARENT[i]);
			rl.setOnTouchListener(listener);

			// When isDisplay is false, only the image is hidden; the label text has already been
			// set.
			if (isDisplay(className, lister))
			{
				ib.setVisibility(View.VISIBLE);
				ib.setImageDrawable(SkinUtil.getDrawable(getImageResource(className)));
				buttonTv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			}
			else
			{
				ib.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for the parent layout and image ids of the five slots; text view ids return false.
	 */
	public static boolean isCustomzButton(int id)
	{
		boolean ret = false;
		switch (id)
		{
			case R.id.rl_cb_1:
			case R.id.ib_cb_1:
			case R.id.rl_cb_2:
			case R.id.ib_cb_2:
			case R.id.rl_cb_3:
			case R.id.ib_cb_3:
			case R.id.rl_cb_4:
			case R.id.ib_cb_4:
			case R.id.rl_cb_5:
			case R.id.ib_cb_5:
				ret = true;
				break;
		}
		return ret;
	}

	/**
	 * Gives the slot index for an image id, and -1 for any other id, including parent ids.
	 */
	public static int getButtonCount(int id)
	{
		int ret = -1;
		switch (id)
		{
			case R.id.ib_cb_1:
				ret = 0;
				break;
			case R.id.ib_cb_2:
				ret = 1;
				break;
			case R.id.ib_cb_3:
				ret = 2;
				break;
			case R.id.ib_cb_4:
				ret = 3;
				break;
			case R.id.ib_cb_5:
				ret = 4;
				break;
		}
		return ret;
	}

	/**
	 * Falls back to the home icon when the class or method cannot be resolved.
	 */
	public static int getImageResource(String className)
	{
		int imageId = R.drawable.btn_home_icon;

		try
		{
			Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
			Method meth = cls.getMethod("getImageResource");

			meth.setAccessible(true);
			imageId = (Integer) meth.invoke(null, null);
		}
		catch (Exception ex)
		{
			Log.d("FE", ex.getMessage());
		}

		return imageId;
	}

	public static int getTextViewId(int buttonId)
	{
		int textViewId = -1;
		switch (buttonId)
		{
			case R.id.ib_cb_1:
			{
				textViewId = R.id.tv_cb_1;
				break;
			}
			case R.id.ib_cb_2:
			{
				textViewId = R.id.tv_cb_2;
				break;
			}
			case R.id.ib_cb_3:
			{
				textViewId = R.id.tv_cb_3;
				break;
			}
			case R.id.ib_cb_4:
			{
				textViewId = R.id.tv_cb_4;
				break;
			}
			case R.id.ib_cb_5:
			{
				textViewId = R.id.tv_cb_5;
				break;
			}
		}

		return textViewId;
	}

	/**
	 * With isInit true, the no-argument label is always used. With false, GridBatch and ViewMode
	 * show their state-dependent label.
	 */
	public static String getDisplayName(String buttonName, Context context, boolean isInit)
	{

		return isInit ? getDisplayNameForInit(buttonName, context)
				: getDisplayNameByFeState(buttonName, context);
	}

	/**
	 * For the state lookup the context is cast to FileLister; a failing cast or lookup yields the
	 * error string.
	 */
	private static String getDisplayNameByFeState(String className, Context conext)
	{
		String fxName = "";
		if (!"GridBatch".equals(className) && !"ViewMode".equals(className))
		{
			fxName = getDisplayNameForInit(className, conext);
		}
		else
		{
			try
			{
				Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
				Method meth = cls.getMethod("getDisplayNameResourceId", FileLister.class);

				meth.setAccessible(true);
				int id = (Integer) meth.invoke(null, (FileLister) conext);
				fxName = conext.getString(id);
			}
			catch (Exception ex)
			{
				Log.d("FE", ex.getMessage());
				fxName = conext.getString(R.string.error);
			}
		}

		return fxName;
	}

	/**
	 * Reflection errors produce the R.string.error text instead of an exception.
	 */
	private static String getDisplayNameForInit(String className, Context conext)
	{
		String fxName = "";
		try
		{
			Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
			Method meth = cls.getMethod("getDisplayNameResourceId");

			meth.setAccessible(true);
			int id = (Integer) meth.invoke(null);
			fxName = conext.getString(id);
		}
		catch (Exception ex)
		{
			Log.d("FE", ex.getMessage());
			fxName = conext.getString(R.string.error);
		}

		return fxName;
	}

	public static int getImageResource(int buttonCount, FileLister lister)
	{
		String className = lister.mSettings.getCustomzButtonName(buttonCount);
		return getImageResource(className);
	}

	/**
	 * A class without isDisplay(FileLister), or any reflection error, counts as displayed.
	 */
	public static boolean isDisplay(String className, FileLister lister)
	{
		boolean ret = true;
		try
		{
			Class<?> cls = Class.forName("obbetra.filexpert.Toolbar.Button" + className);
			Method meth = cls.getMethod("isDisplay", FileLister.class);

			meth.setAccessible(true);
			ret = (Boolean) meth.invoke(null, lister);
		}
		catch (Exception ex)
		{
			ret = true;
		}

		return ret;
	}

	public static boolean isDisplay(int buttonCount, FileLister lister)
	{
		String className = lister.mSettings.getCustomzButtonName(buttonCount);
		return isDisplay(className, lister);
	}
}
