/*
 * A skinned alert dialog with two runtime paths, chosen by SDK level. On Honeycomb and later,
 * FeAlertDialog keeps a platform AlertDialog.Builder (aBuilder), and every setter and show or
 * dismiss call is routed to it or to the AlertDialog it lazily creates (aDialog). Below Honeycomb,
 * it fills its own inflated layout: a title view, a content area that holds a message, a list or
 * any view, and three buttons, all skinned through SkinUtil. The nested Builder stores each
 * setting in fields for create() to replay onto a new FeAlertDialog. On the platform path, Builder
 * also applies each setting at once to its own platform builder or dialog.
 */
package com.valvolio.java.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvolio.java.L;

import java.lang.reflect.Field;
import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.thememanager.SkinUtil;
import obbetra.filexpert.util.SysInfo;

/**
 * Extends Dialog so the pre-Honeycomb path can use Dialog's own show, dismiss, cancel and listener
 * handling through super calls.
 */
public class FeAlertDialog extends Dialog {

	private TextView mTitleView;
	private LinearLayout mContentLayout;
	private LinearLayout mButtonLayout;
	/**
	 * The buttons are bound in initButtonLayout: positive is the left button, neutral the middle
	 * one and negative the right one.
	 */
	private Button mPositiveButton;
	private Button mNegativeButton;
	private Button mNeutralButton;
	
	/**
	 * These type codes are read by Builder.setType and Builder.create(). TYPE_INFO adds an Okay
	 * positive button, TYPE_EDIT asks for a visible soft keyboard with adjust-pan, and
	 * TYPE_DEFAULT does neither.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_INFO = 1;
	public static final int TYPE_EDIT = 2;
	/**
	 * A new adapter replaces this on every non-null setItems call.
	 */
	private ArrayAdapter<CharSequence> mAdapter; 
	
	/**
	 * Non-null only on Honeycomb and later; every method uses its nullness to choose between the
	 * platform dialog and this dialog's own layout.
	 */
	private AlertDialog.Builder aBuilder = null;
	/**
	 * Created lazily from aBuilder by the first method that needs it. After that, changes to
	 * aBuilder no longer reach it, so setters write to aDialog first when it exists.
	 */
	private AlertDialog aDialog = null;
	private final Context mContext;
	
	protected FeAlertDialog(Context _context) {
		super(_context, R.style.Theme_Dialog_ListSelect);
		mContext = getContext();
		// initView runs on both paths, so mTitleView and the other layout views always exist, even
		// when the platform dialog is the one shown.
		initView();
		if (SysInfo.getSDKVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			aBuilder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
		}
	}
	
	/**
	 * On the platform path this dialog itself is never shown: aDialog is created if needed, and
	 * cancelling by an outside touch is always turned off before it shows. Below Honeycomb,
	 * Dialog's default behaviour is kept.
	 */
	public void show(){
		if (aBuilder != null) {
			if (aDialog == null) {
				aDialog = aBuilder.create();
			}
			aDialog.setCanceledOnTouchOutside(false);
			aDialog.show();
		}else {
			super.show();
		}
	}
	
	/**
	 * If a platform builder exists but aDialog was never created, this falls through to
	 * super.dismiss() on the unshown custom dialog.
	 */
	public void dismiss(){
		if (aBuilder != null && aDialog != null) {
			aDialog.dismiss();
		} else {
			super.dismiss();
		}
	}
	
	public boolean isShowing() {
		if (aBuilder != null && aDialog != null) {
			return aDialog.isShowing();
		}else {
			return super.isShowing();
		}
	}
	
	public void setTitle(int resId) {
		setTitle(mContext.getText(resId));
	}
	/**
	 * A null title only hides the custom title view; any platform title stays as it was. A
	 * non-null title updates the custom view and also aDialog, or aBuilder if no dialog exists
	 * yet.
	 */
	public void setTitle(CharSequence title) {
		if (title == null) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
			if (aDialog != null) {
				aDialog.setTitle(title);
			}else if (aBuilder != null) {
				aBuilder.setTitle(title);
			}
		}
	}
	
	public void setMessage(int resId) {
		setMessage(resId, false);
	}
	
	public void setMessage(CharSequence message) {
		setMessage(message, false);
	}
	
	public void setMessage(int resId, boolean linkifyAll) {
		setMessage(mContext.getText(resId), linkifyAll);
	}
	
	/**
	 * A null message clears the whole content area, which removes any list or custom view as well
	 * as text. On the platform path, linkifyAll is ignored. Below Honeycomb, the text goes into a
	 * scrollable TextView, which is then installed through setView.
	 */
	public void setMessage(CharSequence message, boolean linkifyAll) {
		if (message == null) {
			mContentLayout.removeAllViews();
		} else {
			if (aDialog != null) {
				aDialog.setMessage(message);
			}else if (aBuilder != null) {
				aBuilder.setMessage(message);
			}else {
				// The lookup searches only mContentLayout. The earlier message view is reused only
				// while it is still there, because setView or setItems replace it.
				View extra_view = mContentLayout.findViewById(R.id.dialog_extra_textview);
				if (extra_view == null) {
					// A newly inflated view gets its text colour and shadow from the current skin;
					// a reused view keeps the styling it was given when it was inflated.
					extra_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_extra_textview, null);
					TextView extra_text = (TextView) extra_view.findViewById(R.id.extra_text);
					extra_text.setTextColor(Color.parseColor(SkinUtil.getColor("dialogContentTextColor")));
					extra_text.setShadowLayer(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_content_shadow_size),
							mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dx), 
							mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dy),
							Color.parseColor(SkinUtil.getColor("dialogContentShadowColor")));
				}
				TextView extra_text = (TextView) extra_view.findViewById(R.id.extra_text);
				// The auto-link mask is only ever set here, never cleared, so a reused view keeps
				// Linkify.ALL from an earlier call.
				if (linkifyAll) {
					extra_text.setAutoLinkMask(Linkify.ALL);
				}
				extra_text.setMovementMethod(ScrollingMovementMethod.getInstance());
				extra_text.setText(message);
				setView(extra_view);
			}
		}
	}
	
	/**
	 * The custom content area is always cleared first, even on the platform path, and a null view
	 * just leaves it empty. On the platform path, the view's background is made transparent and
	 * the view goes to aDialog, which is created if needed.
	 */
	public void setView(View view) {
		mContentLayout.removeAllViews();
		if (view != null) {
			if (aBuilder != null) {
				if (aDialog == null) {
					aDialog = aBuilder.create();
				}
				view.setBackgroundColor(Color.TRANSPARENT);
				aDialog.setView(view);
			}else {
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				try {
					// A View can have only one parent, and addView throws if it still has one.
					// Detaching it first lets the same message view be cleared and added again.
					if (view.getParent() instanceof ViewGroup) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					mContentLayout.addView(view, p);
				} catch (Exception e) {
					e.printStackTrace();
					// If adding the view fails, a ProgressBar is shown in its place after the
					// stack trace is printed.
					mContentLayout.addView(new ProgressBar(mContext), p);
				}
			}
		}
	}
	
	/**
	 * A null list clears the content area. The ListView is looked up in the dialog; if none is
	 * there, it is inflated from select_dialog and given the skin's divider. The new adapter wraps
	 * the caller's list, and setView then places it, on aDialog on the platform path.
	 */
	public void setItems(ArrayList<CharSequence> items,
			final OnClickListener listener) {
		if (items == null) {
			mContentLayout.removeAllViews();
		} else {
			ListView lv = (ListView) findViewById(R.id.select_dialog_listview);
			if (lv == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				lv = (ListView) inflater.inflate(R.layout.select_dialog, null);
				lv.setDivider(SkinUtil.getDrawable(R.drawable.popup_list_divider));
			}
			mAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.select_dialog_item, R.id.text, items);
			lv.setAdapter(mAdapter);
			
			if (listener != null) {
				// A tap first dismisses whichever dialog is in use, then passes this FeAlertDialog
				// and the zero-based row to the listener. For example, tapping the third row
				// reports 2. With a null listener, taps do nothing.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						if (aBuilder != null) {
							if (aDialog == null) {
								aDialog = aBuilder.create();
							}
							aDialog.dismiss();
						}else {
							dismiss();
						}
						listener.onClick(FeAlertDialog.this, position);
					}
				});
			}
			setView(lv);
		}
	}
	
	public void setButton(final int whichButton, CharSequence text,
			final OnClickListener listener) {
		// On the platform path, whichButton is passed unchanged to aDialog.setButton, and the
		// custom buttons below are left untouched.
		if (aBuilder != null) {
			if (aDialog == null) {
				aDialog = aBuilder.create();
			}
			aDialog.setButton(whichButton, text, listener);
		}else {
			Button processingButton = mPositiveButton;
			int i = -1;
			// BUTTON1, BUTTON2 and BUTTON3 have the same values as BUTTON_POSITIVE,
			// BUTTON_NEGATIVE and BUTTON_NEUTRAL, so create()'s DialogInterface codes land in
			// these cases. Any other code drives the negative button while i stays -1, the value
			// of BUTTON_POSITIVE.
			switch (whichButton) {
			case AlertDialog.BUTTON1:
				processingButton = mPositiveButton;
				i = AlertDialog.BUTTON_POSITIVE;
				break;
			case AlertDialog.BUTTON2:
				processingButton = mNegativeButton;
				i = AlertDialog.BUTTON_NEGATIVE;
				break;
			case AlertDialog.BUTTON3:
				processingButton = mNeutralButton;
				i = AlertDialog.BUTTON_NEUTRAL;
				break;
			default:
				processingButton = mNegativeButton;
				break;
			}
			final int fi = i;
			// A null text hides this button. The whole button bar is hidden only once all three
			// buttons are gone.
			if (text == null) {
				processingButton.setVisibility(View.GONE);
				if (mPositiveButton.getVisibility() == View.GONE
						&& mNegativeButton.getVisibility() == View.GONE
						&& mNeutralButton.getVisibility() == View.GONE) {
					mButtonLayout.setVisibility(View.GONE);
				}
			} else {
				mButtonLayout.setVisibility(View.VISIBLE);
				processingButton.setVisibility(View.VISIBLE);
				processingButton.setText(text);
				processingButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The negative button calls cancel(), which also fires the cancel
						// listener; the other buttons only dismiss. Either way, the dialog closes
						// before the caller's listener runs.
						if (fi == AlertDialog.BUTTON2) {
							FeAlertDialog.this.cancel();
						} else {
							FeAlertDialog.this.dismiss();
						}
						if (listener != null) {
							listener.onClick(FeAlertDialog.this, fi);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		// On the platform path, the listener is registered on aDialog (created here if needed)
		// rather than on this Dialog.
		if (aBuilder != null) {
			if (aDialog == null) {
				aDialog = aBuilder.create();
			}
			aDialog.setOnCancelListener(listener);
		}else {
			super.setOnCancelListener(listener);
		}
	}
	
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		if (aBuilder != null) {
			if (aDialog == null) {
				aDialog = aBuilder.create();
			}
			aDialog.setOnDismissListener(listener);
		}else {
			super.setOnDismissListener(listener);
		}
	}
	
	/**
	 * setContentView must come first, because each init helper calls findViewById on the inflated
	 * layout and would otherwise get null and fail.
	 */
	private void initView() {
		setContentView(R.layout.dialog);
		
		initTotalBackground();
		initTitleView();
		initContentLayout();
		initButtonLayout();
	}
	
	private void initTotalBackground() {
	}

	private void initTitleView() {
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setBackgroundDrawable(SkinUtil
						.getDrawable(R.drawable.img_pop_title_icon));
	}

	private void initContentLayout() {
		mContentLayout = (LinearLayout) findViewById(R.id.dialog_extra_layout);
		mContentLayout.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.img_pop_bg_normal_icon));
	}

	private void initButtonLayout() {
		mButtonLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		mButtonLayout.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.img_pop_bg_normal_icon));
		
		// Make the buttons share the width of the widest one
		try {
			// mUseLargestChild is a private LinearLayout field reached by reflection. If it is
			// missing or cannot be written, the error is only logged through L.wFrank, and the
			// buttons keep their normal widths.
			Field field = LinearLayout.class.getDeclaredField("mUseLargestChild");
			field.setAccessible(true);
			field.setBoolean(mButtonLayout, true);
		} catch (NoSuchFieldException e) {
			L.wFrank(e);
		} catch (IllegalArgumentException e) {
			L.wFrank(e);
		} catch (IllegalAccessException e) {
			L.wFrank(e);
		}

		mPositiveButton = (Button) findViewById(R.id.dialog_left);
		mNeutralButton = (Button) findViewById(R.id.dialog_middle);
		mNegativeButton = (Button) findViewById(R.id.dialog_right);
	}
	
	/**
	 * Builder collects settings in fields for create(). When alert_builder exists, each setter
	 * also applies its value at once to alert_builder, or to alertDialog once that exists.
	 * alertDialog is the dialog that Builder's show methods display on that path.
	 */
	public static class Builder {
		private final Context mContext;
		private ArrayList<CharSequence> mItems;
		private LinearLayout mLayout;
		private View mView;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveButtonText;
		private CharSequence mNegativeButtonText;
		private CharSequence mNeutralButtonText;
		private OnCancelListener mOnCancelListener;
		private OnClickListener mOnClickListener;
		private OnClickListener mPositiveButtonListener;
		private OnClickListener mNegativeButtonListener;
		private OnClickListener mNeutralButtonListener;
		private OnDismissListener mOnDismissListener;
		private boolean mCancelable = true;
		private boolean mLinkifyAll;
		private int mType;
		private FeAlertDialog dialog;
		private android.app.AlertDialog.Builder alert_builder = null;
		/**
		 * Created lazily from alert_builder by setView, the item setters, any button setter,
		 * setOnDismissListener or setType(TYPE_EDIT). After that, alert_builder changes no longer
		 * reach it.
		 */
		android.app.AlertDialog alertDialog;
		
		public Builder(Context _context) {
			mContext = _context;
			if (SysInfo.getSDKVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				alert_builder = new android.app.AlertDialog.Builder(mContext, android.app.AlertDialog.THEME_HOLO_LIGHT);
			}
		}
		
		/**
		 * mType is also read later by create(). On the platform path, TYPE_INFO only adds Okay to
		 * alert_builder, so it reaches the shown dialog only if alertDialog does not exist yet.
		 * TYPE_EDIT creates alertDialog so its window can take the soft-input mode.
		 */
		public Builder setType(int type){
			mType = type;
			if (alert_builder != null) {
				switch (mType) {
				case FeAlertDialog.TYPE_INFO:
					alert_builder.setPositiveButton(mContext.getString(R.string.Okay), null);
					break;
				case FeAlertDialog.TYPE_EDIT:
					if (alertDialog == null) {
						alertDialog = alert_builder.create();
					}
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					break;
				default:
					break;
				}
			}
			return this;
		}
		
		/**
		 * From Honeycomb on, also applied to the platform builder or dialog. create() applies it
		 * to the FeAlertDialog, and only when false, because dialogs are cancelable by default.
		 */
		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			if (alertDialog != null) {
				alertDialog.setCancelable(cancelable);
			} else if (alert_builder != null) {
				alert_builder.setCancelable(cancelable);
			}
			return this;
		}
		
		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			if (alertDialog != null) {
				alertDialog.setTitle(mTitle);
			}else if (alert_builder != null) {
				alert_builder.setTitle(mTitle);
			}
			return this;
		}
		
		public Builder setTitle(CharSequence title) {
			mTitle = title;
			if (alertDialog != null) {
				alertDialog.setTitle(mTitle);
			}else if (alert_builder != null) {
				alert_builder.setTitle(mTitle);
			}
			return this;
		}
		
		/**
		 * setMessage(int, boolean) already stores and applies the text; the platform update below
		 * repeats it with the same resource.
		 */
		public Builder setMessage(int messageId) {
			setMessage(messageId, false);
			if (alertDialog != null) {
				alertDialog.setMessage(mContext.getText(messageId));
			}else if (alert_builder != null) {
				alert_builder.setMessage(messageId);
			}
			return this;
		}
		
		/**
		 * Besides storing the text, this also pushes it to the FeAlertDialog if create() has
		 * already run, so a later message reaches that dialog.
		 */
		public Builder setMessage(CharSequence message) {
			setMessage(message, false);
			if (alertDialog != null) {
				alertDialog.setMessage(message);
			}else if (alert_builder != null) {
				alert_builder.setMessage(message);
			}
			if (dialog != null) {
				dialog.setMessage(message);
			}
			return this;
		}
		
		public Builder setMessage(int messageId, boolean linkifyAll) {
			mMessage = mContext.getText(messageId);
			mLinkifyAll = linkifyAll;
			if (alertDialog != null) {
				alertDialog.setMessage(mMessage);
			}else if (alert_builder != null) {
				alert_builder.setMessage(mMessage);
			
			}
			return this;
		}
		
		public Builder setMessage(CharSequence message, boolean linkifyAll) {
			mMessage = message;
			mLinkifyAll = linkifyAll;
			if (alertDialog != null) {
				alertDialog.setMessage(message);
			}else if (alert_builder != null) {
				alert_builder.setMessage(message);
			}
			return this;
		}
		
		/**
		 * A null view is ignored and keeps any earlier view. On the platform path the view goes to
		 * alertDialog now; create() passes mView on only when there is no platform builder.
		 */
		public Builder setView(View view) {
			if (view != null) {
				mView = view;
				if (alert_builder != null) {
					if (alertDialog == null) {
						alertDialog = alert_builder.create();
					}
					view.setBackgroundColor(Color.TRANSPARENT);
					alertDialog.setView(view);
				}
			}
			return this;
		}
		
		/**
		 * Each resource id is resolved to its text, so [idA, idB] gives two rows. A null element
		 * fails when it is unboxed to int. A null list clears the stored items.
		 */
		public Builder setItems(ArrayList<Integer> items, final OnClickListener listener) {
			if (items == null) {
				mItems = null;
			} else {
				mItems = new ArrayList<CharSequence>(items.size());
				for(int id : items) {
					mItems.add(mContext.getText(id));
				}
			}
			mOnClickListener = listener;
			if (alert_builder != null) {
				setBuilderItems(listener);
			}
			return this;
		}
		
		public Builder setItems(int itemArrayId, final OnClickListener listener) {
			String[] items = null;
			// A missing array resource is swallowed, which leaves mItems null, and create() then
			// adds no list.
			try {
				items = mContext.getResources().getStringArray(itemArrayId);
			} catch (Resources.NotFoundException e) {
			}
					
			if (items == null) {
				mItems = null;
			} else {
				mItems = new ArrayList<CharSequence>(items.length);
				for(String item : items) {
					mItems.add(item);
				}
			}
			mOnClickListener = listener;
			if (alert_builder != null) {
				setBuilderItems(listener);
			}
			return this;
		}
		
		/*
		 * 在caller线程中确保等待dialog生成之后，再设置setItems
		 * 保证一定能设置成功
		 */
		public Builder setItems2(ArrayList<CharSequence> items, final OnClickListener listener){
			// The caller's list is stored as given. If create() already ran, the list is also
			// pushed to that dialog.
			mItems = items;
			mOnClickListener = listener;
			if (alert_builder != null) {
				setBuilderItems(listener);
			}
			if (dialog != null) {
				dialog.setItems(items, listener);
			}
			return this;
		}
		
		/**
		 * checkedItem is used only by alert_builder; create() shows these items as a plain list
		 * with no checked row. Because only alert_builder is written, this reaches the shown
		 * platform dialog only if called before alertDialog is created.
		 */
		public Builder setSingleChoiceItems(int itemArrayId, int checkedItem, final OnClickListener listener) {
			
			String[] items = null;
			try {
				items = mContext.getResources().getStringArray(itemArrayId);
			} catch (Resources.NotFoundException e) {
			}
					
			if (items == null) {
				mItems = null;
			} else {
				mItems = new ArrayList<CharSequence>(items.length);
				for(String item : items) {
					mItems.add(item);
				}
			}
			mOnClickListener = listener;
			if (alert_builder != null) {
				alert_builder.setSingleChoiceItems(items, checkedItem, listener);
			}
			return this;
		}

		public Builder setPositiveButton(int textId, OnClickListener listener) {
			mPositiveButtonText = mContext.getText(textId);
			mPositiveButtonListener = listener;
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				// The button goes onto alertDialog, which is created if needed, rather than onto
				// alert_builder.
				alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,
						mPositiveButtonText, mPositiveButtonListener);
			}
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,
						mPositiveButtonText, mPositiveButtonListener);
			}
			return this;
		}

		public Builder setNegativeButton(int textId, OnClickListener listener) {
			mNegativeButtonText = mContext.getText(textId);
			mNegativeButtonListener = listener;
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,
						mNegativeButtonText, mNegativeButtonListener);
			}
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,
						mNegativeButtonText, mNegativeButtonListener);
			}
			return this;
		}
		
		public Builder setNeutralButton(int textId, OnClickListener listener) {
			mNeutralButtonText = mContext.getText(textId);
			mNeutralButtonListener = listener;
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL,
						mNeutralButtonText, mNeutralButtonListener);
			}
			return this;
		}

		public Builder setNeutralButton(CharSequence text,
				OnClickListener listener) {
			mNeutralButtonText = text;
			mNeutralButtonListener = listener;
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL,
						mNeutralButtonText, mNeutralButtonListener);
			}
			return this;
		}

		/**
		 * Only alert_builder receives this listener, so on the platform path it reaches the shown
		 * dialog only if set before alertDialog is created.
		 */
		public Builder setOnCancelListener(OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			if (alert_builder != null) {
				alert_builder.setOnCancelListener(onCancelListener);
			}
			return this;
		}

		public Builder setOnDismissListener(
				OnDismissListener onDismissListener) {
			mOnDismissListener = onDismissListener;
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				alertDialog.setOnDismissListener(onDismissListener);
			}
			return this;
		}

		/**
		 * Creates a {@link FeAlertDialog} with the arguments supplied to this
		 * builder. It does not {@link Dialog#show()} the dialog. This allows
		 * the user to do any extra processing before displaying the dialog. Use
		 * {@link #show()} if you don't have any other processing to do and want
		 * this to be created and displayed.
		 */
		public FeAlertDialog create() {
			// Each call builds a new FeAlertDialog and overwrites dialog. On Honeycomb and later,
			// that dialog has its own platform builder, so every setting replayed below lands on a
			// second platform dialog, separate from this Builder's alertDialog.
			dialog = new FeAlertDialog(mContext);
			// The type is applied before the buttons, so an explicit positive button set later
			// replaces TYPE_INFO's Okay text and listener.
			switch (mType) {
			case FeAlertDialog.TYPE_INFO:
				dialog.setButton(Dialog.BUTTON_POSITIVE, mContext.getString(R.string.Okay), 
						(OnClickListener)null);
				break;
			case FeAlertDialog.TYPE_EDIT:
				Window window = dialog.getWindow();
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
													| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				
				break;
			default:
				break;
			}
			if (!mCancelable) {
				dialog.setCancelable(mCancelable);
			}
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage, mLinkifyAll);
			}
			// On the platform path, setView already gave mView to alertDialog, so it is replayed
			// only when there is no platform builder.
			if (alert_builder == null) {
				if (mView != null) {
					dialog.setView(mView);
				}
			}
			if (mItems != null) {
				dialog.setItems(mItems, mOnClickListener);
			}
			if (mPositiveButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						mPositiveButtonText, mPositiveButtonListener);
			}
			if (mNegativeButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						mNegativeButtonText, mNegativeButtonListener);
			}
			if (mNeutralButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
						mNeutralButtonText, mNeutralButtonListener);
			}
			if (mOnCancelListener != null) {
				dialog.setOnCancelListener(mOnCancelListener);
			}
			if (mOnDismissListener != null) {
				dialog.setOnDismissListener(mOnDismissListener);
			}
			return dialog;
		}
		
		/**
		 * Creates a {@link FeAlertDialog} with the arguments supplied to this
		 * builder and {@link Dialog#show()}'s the dialog.
		 */
		public FeAlertDialog show() {
			// On the platform path the dialog shown is alertDialog, with outside-touch cancel
			// turned off, while the returned FeAlertDialog stays unshown. isShow() and dismiss()
			// below check alertDialog first.
			FeAlertDialog dialog = create();
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}else{
				dialog.show();
			}
			return dialog;
		}

		public FeAlertDialog show(boolean isCanceledOnTouchOutside) {
			FeAlertDialog dialog = create();
			if (alert_builder != null) {
				if (alertDialog == null) {
					alertDialog = alert_builder.create();
				}
				// Same as show(), except the caller's flag decides whether an outside touch
				// cancels the dialog, on whichever path is used.
				alertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
				alertDialog.show();
			}else{
				dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
				dialog.show();
			}
			return dialog;
		}
		
		/**
		 * alertDialog is checked first, then the dialog from create(); if neither exists, the
		 * result is false.
		 */
		public boolean isShow() {
			if (alert_builder != null && alertDialog != null) {
				return alertDialog.isShowing();
			}else if(dialog != null) {
				return dialog.isShowing();
			}
				return false;
		}
		
		public void dismiss(){
			if (alert_builder != null && alertDialog != null) {
				alertDialog.dismiss();
			}else if (dialog != null) {
				dialog.dismiss();
			}
		}
		
		/**
		 * This relies on alert_builder being non-null, and the callers here invoke it only in that
		 * case. mLayout is reused after clearing, while a new ListView is built over mItems, or
		 * over an empty list when mItems is null. So mItems must be set before this runs.
		 */
		public void setBuilderItems(final OnClickListener listener) {
			if (mLayout != null) {
				mLayout.removeAllViews();
			}else {
				mLayout = new LinearLayout(mContext);
			}
			FrameLayout.LayoutParams p = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mLayout.setLayoutParams(p);
			ListView mListView = new ListView(mContext);
			ArrayAdapter<CharSequence> mAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.select_alert_dialog_item, R.id.text,
					mItems != null ? mItems : new ArrayList<CharSequence>());
			mListView.setAdapter(mAdapter);
			
			mListView.setLayoutParams(p);
			mLayout.addView(mListView);
			if (alertDialog == null) {
				alertDialog = alert_builder.create();
			}
			if (listener != null) {
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The platform dialog is dismissed first, then the listener gets
						// alertDialog and the zero-based row.
						alertDialog.dismiss();
						listener.onClick(alertDialog, position);
					}
				});
			}
			alertDialog.setView(mLayout);
		}
	}
}
