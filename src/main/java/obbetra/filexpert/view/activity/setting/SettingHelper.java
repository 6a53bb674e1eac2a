/*
 * Static helpers for settings screens that read and write preference values through
 * PreferenceUtils and show list-picker dialogs. The three dialog methods follow one pattern:
 * inflate the same layout, hide its title TextView, fill its RecyclerView with a specific adapter,
 * and show the result through DialogManager with a height sized to the number of rows.
 * isLanguageChanged also consumes a one-shot flag stored in preferences.
 */
package obbetra.filexpert.view.activity.setting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.setting.adapter.ArchiveEncodeAdapter;
import obbetra.filexpert.view.activity.setting.adapter.LanguageAdapter;
import obbetra.filexpert.view.activity.setting.adapter.SkinAdapter;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;

public class SettingHelper {

	/**
	 * Reads the same mimetypes key that saveSetting writes.
	 */
	public static Set getMimeTypes() {
		return PreferenceUtils.getStringSet2("mimetypes", true);
	}

	public static void showLanguageDialog(Context context) {
		View view = View.inflate(context, R.layout.ai, null);
		TextView tv = (TextView) view.findViewById(R.id.gj);
		tv.setVisibility(View.GONE);
		
		RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.gl);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		LanguageAdapter adapter = new LanguageAdapter(context);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setOnClickListener(adapter);
		
		DialogView.Builder builder = new DialogView.Builder(context);
		builder.setTitleRes(R.string.rf);
		builder.setCustomView(view);
		
		// The height is one 48dp row per language plus a fixed 62dp. For 5 languages that is 5 ×
		// dipToPx(48) + dipToPx(62), which comes to 302dp in pixels.
		int height = adapter.getItemCount() * DensityUtils.dipToPx(48) + DensityUtils.dipToPx(62);
		DialogManager.showDialog(context, builder.create(), true, height);
	}
	
	/**
	 * Writes the given key and the MIME type set in one call.
	 */
	public static void saveSetting(String key, String value, Set mimeTypes) {
		PreferenceUtils.putString2(key, value);
		PreferenceUtils.putStringSet2("mimetypes", mimeTypes);
	}

	/**
	 * Returns a set, not a boolean, read from the setting_leftdrawerexpand key.
	 */
	public static Set isLeftDrawerExpanded() {
		return PreferenceUtils.getStringSet2("setting_leftdrawerexpand", false);
	}

	public static void showLeftDrawerDialog(Context context) {
		View view = View.inflate(context, R.layout.ai, null);
		TextView tv = (TextView) view.findViewById(R.id.gj);
		tv.setVisibility(View.GONE);
		
		RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.gl);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		SkinAdapter adapter = new SkinAdapter(context);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setOnClickListener(adapter);
		
		DialogView.Builder builder = new DialogView.Builder(context);
		builder.setTitleRes(R.string.rt);
		builder.setCustomView(view);
		
		// Unlike the language dialog, this one counts its rows from a string array resource
		// instead of asking the adapter.
		int height = context.getResources().getStringArray(R.array.y).length * DensityUtils.dipToPx(48) + DensityUtils.dipToPx(62);
		DialogManager.showDialog(context, builder.create(), true, height);
	}

	public static void showOptionsDialog(Context context) {
		View view = View.inflate(context, R.layout.ai, null);
		TextView tv = (TextView) view.findViewById(R.id.gj);
		tv.setVisibility(View.GONE);
		
		RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.gl);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		ArchiveEncodeAdapter adapter = new ArchiveEncodeAdapter(context);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setOnClickListener(adapter);
		
		DialogView.Builder builder = new DialogView.Builder(context);
		builder.setTitleRes(R.string.ru);
		builder.setCustomView(view);
		
		// Uses the same 48dp-per-row plus 62dp sizing, counted from a different string array.
		int height = context.getResources().getStringArray(R.array.l).length * DensityUtils.dipToPx(48) + DensityUtils.dipToPx(62);
		DialogManager.showDialog(context, builder.create(), true, height);
	}

	public static boolean isLanguageChanged() {
		// Compares the current language with the one stored last under last_language.
		boolean changed = !LocaleUtils.getCurrentLanguage().equals(PreferenceUtils.getString2("last_language", ""));
		// The change_language flag forces a true result once. It is cleared as soon as it is read,
		// so the next call falls back to the language comparison.
		if (PreferenceUtils.getBoolean2("change_language", false)) {
			PreferenceUtils.putBoolean2("change_language", false);
			return true;
		}
		return changed;
	}

}
