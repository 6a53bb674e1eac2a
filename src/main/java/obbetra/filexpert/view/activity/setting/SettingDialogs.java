/*
 * Builds three single-list choice dialogs (language, options, sort) and wraps a few preference
 * reads and writes used by the settings screen. Each dialog inflates the same layout, hides one
 * child view and puts a RecyclerView in it. The view gets a new adapter that also serves as the
 * list's click listener. DialogManager then shows the dialog with a height computed from the row
 * count. The preference helpers share keys such as "mimetypes", so saveMimeTypes and getMimeTypes
 * read and write the same stored set.
 */
package obbetra.filexpert.view.activity.setting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.setting.adapter.LanguageAdapter;
import obbetra.filexpert.view.activity.setting.adapter.OptionsAdapter;
import obbetra.filexpert.view.activity.setting.adapter.SortAdapter;
import obbetra.filexpert.view.customview.dialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class SettingDialogs {

    public static void showLanguageDialog(final Context context) {
        View view = View.inflate(context, R.layout.ah, null);
        View v = view.findViewById(R.id.gh);
        v.setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.gj);
        list.setLayoutManager(new LinearLayoutManager(context));
        LanguageAdapter adapter = new LanguageAdapter(context);
        list.setAdapter(adapter);
        list.setOnClickListener(adapter);

        final OperationDialog.Builder builder = new OperationDialog.Builder(context);
        builder.setTitle(R.string.qe);
        builder.setView(view);
        // Height is 48dp per row plus a fixed 62dp, each converted separately; for 5 adapter rows
        // that is dpToPx(48) * 5 + dpToPx(62) pixels.
        int height = DensityUtils.dpToPx(48) * adapter.getItemCount() + DensityUtils.dpToPx(62);
        DialogManager.show(context, builder.create(), true, height);
    }

    public static void showOptionsDialog(final Context context) {

        View view = View.inflate(context, R.layout.ah, null);
        View v = view.findViewById(R.id.gh);
        v.setVisibility(View.GONE);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.gj);
        listView.setLayoutManager(new LinearLayoutManager(context));
        OptionsAdapter adapter = new OptionsAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnClickListener(adapter);

        final OperationDialog.Builder builder1 = new OperationDialog.Builder(context);
        builder1.setTitle(R.string.qt);
        builder1.setView(view);

        // Unlike the language dialog, the row count here comes from the length of a string array
        // resource, not from the adapter's getItemCount.
        int height = DensityUtils.dpToPx(48)
                * context.getResources().getStringArray(R.array.t).length
                + DensityUtils.dpToPx(62);
        DialogManager.show(context, builder1.create(), true, height);
    }

    public static void showSortDialog(final Context context) {
        View view = View.inflate(context, R.layout.ah, null);
        View v = view.findViewById(R.id.gh);
        v.setVisibility(View.GONE);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.gj);
        listView.setLayoutManager(new LinearLayoutManager(context));
        SortAdapter adapter = new SortAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnClickListener(adapter);

        final OperationDialog.Builder builder1 = new OperationDialog.Builder(context);
        builder1.setTitle(R.string.qu);
        builder1.setView(view);

        // Sized from a different string array than the options dialog, using the same 48dp-per-row
        // plus 62dp formula.
        int height = DensityUtils.dpToPx(48)
                * context.getResources().getStringArray(R.array.h).length
                + DensityUtils.dpToPx(62);
        DialogManager.show(context, builder1.create(), true, height);
    }

    public static Set getMimeTypes() {
        return PreferenceUtils.getStringSet("mimetypes",
                true);
    }

    public static Set getLeftDrawerExpandSet() {
        return PreferenceUtils.getStringSet("setting_leftdrawerexpand",
                false);
    }

    /**
     * Two separate writes: the caller's key/value string first, then the whole set replaces
     * whatever is stored under "mimetypes".
     */
    public static void saveMimeTypes(String key, String value, Set set) {
        PreferenceUtils.putString(key, value);
        PreferenceUtils.putStringSet("mimetypes", set);
    }

    /**
     * The result does not rewrite "last_language", so a language mismatch keeps returning true on
     * every call until other code stores the current language.
     */
    public static boolean isLanguageChanged() {
        String l = LocaleUtils.getLanguage();
        boolean bb = !l.equals(PreferenceUtils.getString("last_language", ""));
        // Reading this flag has a side effect below, so a second call returns true only if the
        // languages still differ.
        boolean bc = PreferenceUtils.getBoolean("change_language", false);
        // A pending language change counts as changed once, then the flag is cleared
        if (bc) {
            bb = true;
            PreferenceUtils.putBoolean("change_language", false);
        }
        return bb;
    }

}
