/*
 * Static helpers for the SQL screens. They select and open a database file, gate the SQL editor
 * behind a feature check with an upgrade path, validate a file name typed into an edit text,
 * measure text size, and launch the file chooser or table list screens. openDbTables depends on
 * selectDatabase, which closes the shared SqlDatabase, stores the new path under "sqlpath" and
 * reopens it through SqlDatabaseManager before DbTablesActivity starts.
 */
package obbetra.filexpert.sqloperation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.sqloperation.view.DbTablesActivity;
import obbetra.filexpert.sqloperation.view.SqlFileChoiceActivity;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.store.StoreActivity;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.ToastHelper;

public class SqlHelper {

	public static boolean selectDatabase(final Activity activity, String databasePath) {
		// Closing first makes getInstance build a database from the path stored next; without it
		// the previous instance would be returned unchanged.
		SqlDatabaseManager.close2();
		PreferenceUtils.putString2("sqlpath", databasePath);

		boolean result = false;
		SqlDatabase db = SqlDatabaseManager.getInstance();
		// On failure the preference keeps the new path, but the instance is closed and cleared so
		// a later getInstance builds a fresh one.
		if (db.opened) {
			result = true;
		} else {
			ToastHelper.showSuccessToast(activity, R.string.o1);
			SqlDatabaseManager.close2();
		}
		return result;
	}

	public static void showUpgradeDialog(final Activity activity, final int storeType, final int featureType) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(R.string.a0h);
		builder.setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogManager.dismissCurrent();
			}
		});
		builder.setPositiveButton(R.string.a0i, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogManager.dismissCurrent();
				// featureType is used only when premium is required, and storeType only when it is
				// not.
				if (PurchaseUtils.isPremiumRequired()) {
					ProFeatureManager.showFeaturePurchase(activity, featureType);
				} else {
					StoreActivity.start(activity, storeType);
				}
			}
		});

		DialogManager.showDialog(builder.create());
	}

	public static boolean openSqlEditor(Activity activity) {
		boolean result = false;
		int featureAccess = ProFeatureManager.checkFeatureAccess(activity, "sqleditor", null);
		// Returns true only for a nonzero access result, after sending the user to the feature
		// purchase or to the store; a result of 0 returns false with nothing shown.
		if (featureAccess != 0) {
			if (PurchaseUtils.isPremiumRequired()) {
				ProFeatureManager.showFeaturePurchase(activity, 8);
			} else {
				StoreActivity.start(activity, 0);
			}
			result = true;
		}

		return result;
	}

	public static Point measureText(Context context, String text, float textSize, int width, int height) {
		Point point = null;

		// Returns null for a null context, for null or empty text, or for a text size of 0.
		if (null != context && null != text && !text.isEmpty() && 0 != textSize) {
			TextView textView = new TextView(context);
			textView.setText(text);
			textView.setTextSize(textSize);
			// WRAP_CONTENT and MATCH_PARENT are not pixel sizes, so only a concrete width or
			// height is applied to the view.
			if (ViewGroup.LayoutParams.WRAP_CONTENT != width && ViewGroup.LayoutParams.MATCH_PARENT != width) {
				textView.setWidth(width);
			}
			if (ViewGroup.LayoutParams.WRAP_CONTENT != height && ViewGroup.LayoutParams.MATCH_PARENT != height) {
				textView.setHeight(height);
			}
			textView.setSingleLine(false);
			textView.measure(-2, -1);
			int calculatedWidth = textView.getMeasuredWidth();
			int calculatedHeight = textView.getMeasuredHeight();
			point = new Point();
			point.x = calculatedWidth;
			point.y = calculatedHeight;
		}
		return point;
	}

	public static String validateNewName(Context context, MaterialEditText editText, String extension, String targetPath) {
		return validateFileName(context, editText, extension, targetPath, true);
	}
	
	/**
	 * Returns the trimmed name plus the extension, or null after setting an error on the field.
	 * Checks run in order (empty, invalid, reserved, then already present in targetPath when
	 * checkExistance is set), so only the first failure is shown. For example, "  data " with
	 * ".db" gives data.db when no data.db exists.
	 */
	public static String validateFileName(Context context, MaterialEditText editText, String extension, String targetPath, boolean checkExistance) {
		String name = null;
		if (editText.getText() == null) {
			editText.setError(context.getString(R.string.gb));
		} else {
			String trimmed = editText.getText().toString().trim();
			if (TextUtils.isEmpty(trimmed)) {
				editText.setError(context.getString(R.string.gb));
			} else if (FileUtils.isInvalidName(trimmed)) {
				editText.setError(context.getString(R.string.i7));
			} else if (FileUtils.isReservedName(trimmed)) {
				editText.setError(context.getString(R.string.i8));
			} else if (checkExistance && new File(targetPath, trimmed + extension).exists()) {
				editText.setError(context.getString(R.string.qp));
			} else {
				name = trimmed + extension;
			}
		}
		return name;
	}


	public static void openSqlFileChooser(Activity activity, int triggerMode, int titleId) {
		Intent intent = new Intent(activity, SqlFileChoiceActivity.class);
		intent.putExtra("operation_title", activity.getString(titleId));
		intent.putExtra("import_tab", true);
		intent.putExtra("start_path", "");
		// triggerMode is the request code that comes back to the activity's onActivityResult.
		activity.startActivityForResult(intent, triggerMode);
	}

	public static void openDbTables(Activity activity, String databasePath, String name) {
		if (SqlHelper.selectDatabase(activity, databasePath)) {
			StatsCollector.countEvent(1851);
			Intent intent = new Intent(activity, DbTablesActivity.class);
			intent.putExtra("db_path", databasePath);
			intent.putExtra("db_name", name);
			activity.startActivity(intent);
		}
	}

	public static boolean checkSqlEditorAccess(Activity activity) {
		int featureAccess = ProFeatureManager.checkFeatureAccess(activity, "sqleditor", null);
		boolean result = true;
		// Returns false only for access result 0; result 1 shows the upgrade dialog and still
		// returns true, as do 2 and any other value.
		switch (featureAccess) {
			case 0:
				result = false;
				break;
			case 1:
				showUpgradeDialog(activity, 0, 8);
				break;
			case 2:
				break;
		}
		return result;
	}
}
