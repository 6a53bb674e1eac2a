package obbetra.filexpert.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled list of choices with one item checked; the listener gets the index picked.
 */
public class SingleSelectionDialog {
	private final AlertDialog dialog;

	private SingleSelectionDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setSingleChoiceItems(String[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			builder.setSingleChoiceItems(items, checkedItem, listener);
			return this;
		}

		public SingleSelectionDialog create() {
			return new SingleSelectionDialog(builder.create());
		}
	}
}
