/*
 * Builds and shows the app's dialogs from static helpers: a text-input AlertDialog, and many
 * variants of DefineDialog, a custom Dialog with a title, a replaceable content area and left,
 * middle and right buttons. Most helpers inflate a content layout (plain text, progress bar or
 * exit checkbox), pass it to an alertDialog or alertTextDialog factory that wires button labels
 * and callbacks, and then call show(). Button presses reach callers either through
 * MessageBoxHandler callbacks, which run after the dialog is dismissed, or through raw
 * View.OnClickListeners, which replace dismissal. Only the input dialog is kept in the shared
 * static field, and dismiss() closes just that one.
 */
package obbetra.filexpert.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public abstract class MessageBox {
	/**
	 * Last dialog opened by showInput; no other helper writes it, and dismiss() reads and clears
	 * it.
	 */
	private static AlertDialog alertDialog;

	/**
	 * Shows a text editor prefilled with content. OK passes the edited text and caret to
	 * commandHandler(String,int), while back or cancel calls the no-argument commandHandler().
	 */
	public synchronized static void showInput(final Context context,
			final MessageBoxHandler handler, int cursorPos, String content) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		final EditText editText = new EditText(context);
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		editText.setText(content);
		// Negative positions are clamped to 0, so -1 puts the caret at the start; a position past
		// the end of content is not clamped, so callers must keep it within the text length.
		if(cursorPos < 0){
			cursorPos = 0;
		}
		editText.setSelection(cursorPos);

		alert.setView(editText);
		alert.setPositiveButton(R.string.Okay,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String inputContent = editText.getText().toString();
						// The reported caret is the selection start when OK is pressed, not the
						// cursorPos passed in.
						int cursorPos = editText.getSelectionStart();
						handler.commandHandler(inputContent, cursorPos);
					}
				});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				handler.commandHandler();
			}
		});
		editText.requestFocus();

		// show() both creates and displays the dialog; the result is stored so dismiss() can close
		// it later.
		alertDialog = alert.show();
	}

	/**
	 * Confirm/cancel dialog with a checkbox whose state goes to the left handler as
	 * commandHandler(boolean).
	 */
	public static synchronized void showExit(Context context,
			final MessageBoxHandler leftHandler,
			final MessageBoxHandler rightHandler) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(R.layout.dialog_extra_exit, null);
		final CheckBox checkBox = (CheckBox) extra_view.findViewById(R.id.extra_cb);
		final DefineDialog dialog = alertDialog(context,
				context.getString(R.string.confirm), leftHandler,
				context.getString(R.string.cancel), rightHandler, extra_view);
		// Must run after alertDialog, because setLeftButton installs a listener calling the
		// no-argument commandHandler(), and this one replaces it.
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				leftHandler.commandHandler(checkBox.isChecked());
			}
		});

		dialog.show();
	}
	
	/**
	 * Cancel-only progress dialog reset to 0 and "0%"; the caller can reach the bar and label
	 * through getExtraView() on the returned dialog.
	 */
	public synchronized static DefineDialog showProgressDialog(Context context,
			final MessageBoxHandler cancelHandler) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(
				R.layout.dialog_extra_progress, null);
		ProgressBar pBar = (ProgressBar) extra_view.findViewById(R.id.extra_progress_bar);
		TextView pText = (TextView) extra_view.findViewById(R.id.extra_progress_text);
		pBar.setProgress(0);
		pText.setText("0%");
		// A null right label hides the right button, leaving only cancel.
		DefineDialog dialog = alertDialog(context,
				context.getString(R.string.cancel), cancelHandler, null, null,
				extra_view);
		dialog.show();
		return dialog;
	}
	

	/**
	 * Progress dialog shown while fileName installs, with both side buttons hidden and cancel
	 * turned off, so only code holding the returned dialog can close it.
	 */
	public synchronized static DefineDialog showInstallProgressDialog(
			Context context, String fileName,
			final MessageBoxHandler cancelHandler, Handler mHandler) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(
				R.layout.dialog_extra_progress, null);
		ProgressBar pBar = (ProgressBar) extra_view.findViewById(R.id.extra_progress_bar);
		TextView pText = (TextView) extra_view.findViewById(R.id.extra_progress_text);
		pBar.setProgress(0);
		pText.setText("正在安装"+fileName+"，完成后立即启动游戏");
		
		DefineDialog dialog = alertDialog(context, null, cancelHandler, null, null,
				extra_view);
		dialog.setCancelable(false);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Text dialog whose buttons take raw click listeners: a non-null listener replaces dismissal
	 * and must dismiss the dialog itself, while a null one only dismisses.
	 */
	public synchronized static DefineDialog showTextViewInfo(Context context,
			String title, String leftText, String rightText, String text,
			final View.OnClickListener leftHandler,
			final View.OnClickListener rightHandler) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(R.layout.dialog_extra_textview, null);
		((TextView) extra_view.findViewById(R.id.extra_text)).setText(text);
		DefineDialog dialog = alertTextDialog(context, title, leftText,
				leftHandler, rightText, rightHandler, extra_view);

		dialog.show();
		return dialog;
	}
	
	/**
	 * Returns the titled dialog with child_view as content without showing it; the caller must
	 * call show().
	 */
	public synchronized static DefineDialog showEditInfo(Context context,
			String title, View child_view) {
		DefineDialog dialog = alertDialog(context, title, child_view);

		return dialog;
	}

	/**
	 * Same as alertDialog(Context,String,View) with a text body, and likewise returned unshown.
	 */
	public synchronized static DefineDialog showSimpleInfo(final Context context,
			String title, String message) {
		DefineDialog dialog = new DefineDialog(context, R.layout.dialog);	
		if (title != null && !"".equals(title)) {
			final TextView tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(title);
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(R.layout.dialog_extra_textview, null);
		((TextView) extra_view.findViewById(R.id.extra_text)).setText(message);
		dialog.addExtraView(extra_view);
		
		return dialog;
	}
	
	/**
	 * Bare dialog with no title, content or button wiring, returned unshown.
	 */
	public synchronized static DefineDialog showSimpleInfo(Context context) {
		DefineDialog dialog = new DefineDialog(context, R.layout.dialog);
		return dialog;
	}

	/**
	 * Builds, without showing, a dialog with an optional title and extra_view as content; buttons
	 * keep whatever the layout defines.
	 */
	public synchronized static DefineDialog alertDialog(final Context context,
			String title, final View extra_view) {
		final DefineDialog dialog = new DefineDialog(context, R.layout.dialog);
		
		// A null or empty title keeps whatever the layout's title view already holds.
		if (title != null && !"".equals(title)) {
			final TextView tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(title);
		}
		dialog.addExtraView(extra_view);

		return dialog;
	}

	/**
	 * Listener variant of the factory: left and right buttons get raw View.OnClickListeners
	 * instead of MessageBoxHandlers.
	 */
	public synchronized static DefineDialog alertTextDialog(final Context context,
			String title, String leftButton,
			final View.OnClickListener leftHandler, String rightButton,
			final View.OnClickListener rightHandler, View extra_view) {
		final DefineDialog dialog = new DefineDialog(context, R.layout.dialog);

		if (title != null && !"".equals(title)) {
			final TextView tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(title);
		}
		dialog.setLeftButtonLst(leftButton, leftHandler);
		// Without a right listener, the right button only dismisses the dialog.
		if (rightHandler == null) {
			dialog.setRightButtonLst(rightButton, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.setRightButtonLst(rightButton, rightHandler);
		}
		dialog.addExtraView(extra_view);

		return dialog;
	}

	/**
	 * Resolves the string resource and shows the untitled confirm/cancel text dialog.
	 */
	public synchronized static void showInfo(Context context, int stringId,
			final MessageBoxHandler leftHandler,
			final MessageBoxHandler rightHandler) {
		showInfo(context, context.getString(stringId), leftHandler,
				rightHandler);
	}

	/**
	 * Titled text dialog with caller-chosen labels; a null label hides that button, and each press
	 * dismisses before calling the matching handler's commandHandler().
	 */
	public synchronized static DefineDialog showInfo(final Context context, String title,
			String leftButton, String rightButton, String text,
			final MessageBoxHandler leftHandler,
			final MessageBoxHandler rightHandler) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(
				R.layout.dialog_extra_textview, null);
		((TextView) extra_view.findViewById(R.id.extra_text)).setText(text);
		DefineDialog dialog = alertDialog(context, title, leftButton, leftHandler,
				rightButton, rightHandler, extra_view);

		dialog.show();
		return dialog;
	}
	
	/**
	 * Untitled text dialog with confirm and cancel buttons mapped to leftHandler and rightHandler.
	 */
	public synchronized static void showInfo(Context context,
			String text, final MessageBoxHandler leftHandler,
			final MessageBoxHandler rightHandler) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(
				R.layout.dialog_extra_textview, null);
		((TextView) extra_view.findViewById(R.id.extra_text)).setText(text);
		DefineDialog dialog = alertDialog(context,
				context.getString(R.string.confirm), leftHandler,
				context.getString(R.string.cancel), rightHandler, extra_view);

		dialog.show();
	}
	
	/**
	 * Same as the confirm/cancel showInfo but not cancelable; with back and outside touches both
	 * blocked, a button press is the user's only way out.
	 */
	public synchronized static void showInstall(Context context,
			String text, final MessageBoxHandler leftHandler,
			final MessageBoxHandler rightHandler) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(
				R.layout.dialog_extra_textview, null);
		((TextView) extra_view.findViewById(R.id.extra_text)).setText(text);
		DefineDialog dialog = alertDialog(context,
				context.getString(R.string.confirm), leftHandler,
				context.getString(R.string.cancel), rightHandler, extra_view);

		dialog.setCancelable(false);
		
		dialog.show();
	}

	/**
	 * Message-only dialog: the confirm button just dismisses, and the right button is hidden by
	 * its null label.
	 */
	public synchronized static void showInfo(Context context,
			String text) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View extra_view = inflater.inflate(
				R.layout.dialog_extra_textview, null);
		((TextView) extra_view.findViewById(R.id.extra_text)).setText(text);
		DefineDialog dialog = alertDialog(context,
				context.getString(R.string.confirm), null, null,
				null, extra_view);

		dialog.show();
	}
	
	public synchronized static void showInfo(Context context, int stringId) {
		showInfo(context, context.getString(stringId));
	}


 	/**
 	 * Untitled factory used by the confirm/cancel, exit, progress and install helpers: wires both
 	 * buttons and the content but does not show the dialog.
 	 */
 	public synchronized static DefineDialog alertDialog(Context context,
			String leftButton, final MessageBoxHandler leftHandler,
			String rightButton, final MessageBoxHandler rightHandler,
			View extra_view) {
		final DefineDialog dialog = new DefineDialog(context, R.layout.dialog);
		dialog.setLeftButton(leftButton, leftHandler);
		dialog.setRightButton(rightButton, rightHandler);
		
		dialog.addExtraView(extra_view);
		
		return dialog;
	}

	/**
	 * Titled version of the factory above; the title is set only when non-empty.
	 */
	public synchronized static DefineDialog alertDialog(Context context,
			String title, String leftButton,
			final MessageBoxHandler leftHandler, String rightButton,
			final MessageBoxHandler rightHandler, View extra_view) {
		final DefineDialog dialog = new DefineDialog(context, R.layout.dialog);
		
		if (title != null && !"".equals(title)) {
			final TextView tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(title);
		}
		dialog.setLeftButton(leftButton, leftHandler);
		dialog.setRightButton(rightButton, rightHandler);
		dialog.addExtraView(extra_view);
		return dialog;
	}

	/**
	 * Closes the showInput dialog if it is still on screen. The field is cleared only in that
	 * case, so a dialog already closed by its own buttons stays referenced until the next
	 * showInput.
	 */
	public synchronized static void dismiss() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		}
	}

	/**
	 * Each button setter hides its button when the label is null; spacer images between buttons
	 * are toggled only by the left and middle listener setters.
	 */
	public static class DefineDialog extends Dialog {
		private View extraView;
		private Button rightButton, leftButton, middleButton;
		private LinearLayout extraLayout, btn_layout;
		private ImageView img_middle_space, img_middle_space2;

		public DefineDialog(final Context context, final int resId) {
			super(context, R.style.Theme_Dialog_ListSelect);

			// The title feature must be requested before setContentView, since Android rejects
			// window features requested after content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog);

			leftButton = (Button) findViewById(R.id.dialog_left);
			rightButton = (Button) findViewById(R.id.dialog_right);
			extraLayout = (LinearLayout) findViewById(R.id.dialog_extra_layout);
			btn_layout = (LinearLayout) findViewById(R.id.layout_bottom);
			img_middle_space = (ImageView) findViewById(R.id.dialog_middle_space);
			img_middle_space2 = (ImageView) findViewById(R.id.dialog_middle_space2);
			middleButton = (Button) findViewById(R.id.dialog_middle);
			// Outside touches do not dismiss; the back key still cancels unless
			// setCancelable(false) is called.
			this.setCanceledOnTouchOutside(false);
			
			// Dialog takes 90% of the screen width
			WindowManager wm = FileLister.getInstance().getWindowManager(); 
			// Width comes from FileLister's window manager, so FileLister.getInstance() must be
			// non-null whenever a DefineDialog is built; a 1080-pixel-wide display gives a
			// 972-pixel dialog.
			Display d = wm.getDefaultDisplay(); 
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.width = (int) (d.getWidth() * 0.9);
			this.getWindow().setAttributes(p);
		}
		
		/**
		 * Replaces any previous content with view at full width and remembers it for
		 * getExtraView(); view must not be null, because a ViewGroup rejects null children.
		 */
		public void addExtraView(View view) {
			this.extraLayout.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			this.extraLayout.addView(view, lp);
			this.extraView = view;
		}
		
		/**
		 * Hides the whole bottom bar, so every button disappears regardless of earlier setter
		 * calls.
		 */
		public void removeAllBtn() {
			this.btn_layout.setVisibility(View.GONE);
		}
		
		/**
		 * Swaps the content for a fresh text view holding msg, discarding any earlier extra view.
		 */
		public void setContent(Context context, String msg, boolean isLinkAll){
			LayoutInflater inflater = LayoutInflater.from(context);
			View extra_view = inflater.inflate(R.layout.dialog_extra_textview, null);
			((TextView) extra_view.findViewById(R.id.extra_text)).setText(msg);
			if(isLinkAll){  
				((TextView) extra_view.findViewById(R.id.extra_text)).setAutoLinkMask(Linkify.ALL);
			}
			addExtraView(extra_view);
		}
		
		/**
		 * Works only when the current content contains an extra_text view, as from setContent or
		 * the text helpers; otherwise findViewById returns null and this throws.
		 */
		public void updateMsg(String msg){
			((TextView) this.findViewById(R.id.extra_text)).setText(msg);
		}
		
		/**
		 * Null text hides the middle button and its second spacer. A null handler makes the button
		 * just dismiss, while a given handler replaces dismissal entirely.
		 */
		public void setMiddleLst(String text, View.OnClickListener handler) {
			if (text == null) {
				this.img_middle_space2.setVisibility(View.GONE);
				this.middleButton.setVisibility(View.GONE);
			} else {
				this.img_middle_space2.setVisibility(View.VISIBLE);
				this.middleButton.setVisibility(View.VISIBLE);
				
				this.middleButton.setText(text);
				if (handler == null) {
					this.middleButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
								}
							});
				} else {
					this.middleButton.setOnClickListener(handler);
				}
			}
		}
		
		/**
		 * A press dismisses first, then runs the optional handler. Unlike setLeftButtonLst, a
		 * non-null label does not make a hidden button visible again.
		 */
		public void setLeftButton(String text,
				final MessageBoxHandler handler) {
			if (text == null) {
				this.leftButton.setVisibility(View.GONE);
			} else {
				this.leftButton.setText(text);
				this.leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (handler != null) {
							handler.commandHandler();
						}
					}
				});
			}
		}

		/**
		 * Mirrors setLeftButton for the right button.
		 */
		public void setRightButton(String text,
				final MessageBoxHandler handler) {
			if (text == null) {
				this.rightButton.setVisibility(View.GONE);
			} else {
				this.rightButton.setText(text);
				this.rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (handler != null) {
							handler.commandHandler();
						}
					}
				});
			}
		}
		
		/**
		 * Null or empty titles are ignored, so the previous title stays.
		 */
		public void setTitle(String title) {
			if (title == null || "".equals(title)) {
				return;
			} else {
				final TextView tv = (TextView) this.findViewById(R.id.title);
				tv.setText(title);
			}
		}

		/**
		 * Shows or hides the first spacer together with the left button; a non-null handler must
		 * dismiss the dialog itself.
		 */
		public void setLeftButtonLst(String text,
				View.OnClickListener handler) {
			if (text == null) {
				this.leftButton.setVisibility(View.GONE);
				this.img_middle_space.setVisibility(View.GONE);
			} else {
				this.leftButton.setVisibility(View.VISIBLE);
				this.img_middle_space.setVisibility(View.VISIBLE);
				
				this.leftButton.setText(text);
				if (handler == null) {
					this.leftButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
								}
							});
				} else {
					this.leftButton.setOnClickListener(handler);
				}
			}
		}

		/**
		 * Hides the right button for a null label but, unlike the left setter, never makes it
		 * visible again.
		 */
		public void setRightButtonLst(String text,
				View.OnClickListener handler) {
			if (text == null) {
				this.rightButton.setVisibility(View.GONE);
			} else {
				this.rightButton.setText(text);
				if (handler == null) {
					this.rightButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
								}
							});
				} else {
					this.rightButton.setOnClickListener(handler);
				}
			}
		}

		public Button getLeftButton() {
			return leftButton;
		}

		public Button getRightButton() {
			return rightButton;
		}

		public View getExtraView() {
			return this.extraView;
		}

		public void setKeyListener(DialogInterface.OnKeyListener onKeyListener){
			this.setOnKeyListener(onKeyListener);
		}
	}
}
