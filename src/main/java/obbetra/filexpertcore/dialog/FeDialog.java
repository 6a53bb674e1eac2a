package obbetra.filexpertcore.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/** The app's alert dialog, made by its Builder. */
public class FeDialog extends AlertDialog {

	protected FeDialog(Context context) {
		super(context);
	}

	public void setButtonEnabled(int whichButton, boolean enabled) {
		Button button = getButton(whichButton);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence[] items;
		private int checkedItem = -2;
		private DialogInterface.OnClickListener itemListener;
		private final CharSequence[] buttonTexts = new CharSequence[3];
		private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
		private DialogInterface.OnKeyListener keyListener;
		private DialogInterface.OnDismissListener dismissListener;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setItems(CharSequence[] items) {
			return setItems(items, null);
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemListener = listener;
			return this;
		}

		public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			return setItems(context.getResources().getTextArray(itemsId), listener);
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			setItems(items, listener);
			this.checkedItem = checkedItem;
			return this;
		}

		public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
			return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
		}

		private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
			buttonTexts[index] = text;
			buttonListeners[index] = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(1, text, listener);
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return setNeutralButton(context.getText(textId), listener);
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.keyListener = listener;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			this.dismissListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public FeDialog create() {
			final FeDialog dialog = new FeDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (items != null) {
				dialog.setView(createList(dialog));
			} else if (view != null) {
				dialog.setView(view);
			}
			int[] which = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };
			for (int i = 0; i < 3; i++) {
				if (buttonTexts[i] != null) {
					dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
				}
			}
			dialog.setCancelable(cancelable);
			if (keyListener != null) {
				dialog.setOnKeyListener(keyListener);
			}
			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
			return dialog;
		}

		private ListView createList(final FeDialog dialog) {
			ListView list = new ListView(context);
			boolean singleChoice = checkedItem != -2;
			list.setAdapter(new ArrayAdapter<CharSequence>(context, singleChoice
					? android.R.layout.simple_list_item_single_choice
					: android.R.layout.simple_list_item_1, items));
			if (singleChoice) {
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				if (checkedItem >= 0) {
					list.setItemChecked(checkedItem, true);
				}
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (itemListener != null) {
						itemListener.onClick(dialog, position);
					} else {
						dialog.dismiss();
					}
				}
			});
			return list;
		}

		public FeDialog show() {
			FeDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
