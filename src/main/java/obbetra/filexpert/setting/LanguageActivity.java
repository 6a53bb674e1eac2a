/*
 * Lists the language names from the language_setting array. Picking one maps that name to a
 * language code, stores it under settingLanguage and restarts the app with restartApp. Every row
 * has id 0, so clicks are handled by list position, and that position also picks the statistics
 * event to report.
 */
package obbetra.filexpert.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpertcore.utils.cache.CacheManager;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class LanguageActivity extends MySettingBase {

    @Override
    public String getSettingTitle() {
        return getString(R.string.setting_language_title);
    }

    @Override
    public void loadItems() {
        settingItems = new ArrayList<>();
        String[] languages = this.getResources().getStringArray(R.array.language_setting);
        for (int i = 0; i < languages.length; i++) {
            // Every row gets id 0, so only the position tells rows apart.
            SettingItem item = new SettingItem(0, languages[i], null, false);
            settingItems.add(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is looked up by position and reported only when that position has an entry.
        if ((Integer) EventStatistics.getLanguageEvents().get(position) != null) {
            EventStatistics.onEvent((Integer) EventStatistics.getLanguageEvents().get(position));
        }
        String value = null;
        // map the selected language name to the stored language code
        String[] languages = this.getResources().getStringArray(R.array.language_setting);
        // The chosen name is compared with each localized string in turn. For example, an entry
        // whose text equals language_usa stores "usa".
        if (languages[position].equals(getString(R.string.language_default))) {
            value = "default";
        } else if (languages[position].equals(getString(R.string.language_usa))) {
            value = "usa";
        } else if (languages[position].equals(getString(R.string.setting_language_portuguese_brasil))) {
            value = "pt_br";
        } else if (languages[position].equals(getString(R.string.setting_language_tip))) {
            value = "zh_cn";
        } else if (languages[position].equals(getString(R.string.setting_language_fanti))) {
            value = "zh_tw";
        } else if (languages[position].equals(getString(R.string.setting_language_spanish))) {
            value = "es_es";
        } else if (languages[position].equals(getString(R.string.setting_language_french))) {
            value = "fr_fr";
        } else if (languages[position].equals(getString(R.string.setting_language_italiano))) {
            value = "it_it";
        } else if (languages[position].equals(getString(R.string.setting_language_russian))) {
            value = "ru_ru";
        } else if (languages[position].equals(getString(R.string.setting_language_korean))) {
            value = "ko_kr";
        } else if (languages[position].equals(getString(R.string.setting_language_japan))) {
            value = "ja_jp";
        } else if (languages[position].equals(getString(R.string.setting_language_sa))) {
            value = "ar_eg";
        } else if (languages[position].equals(getString(R.string.setting_language_id))) {
            value = "in_id";
        } else if (languages[position].equals(getString(R.string.setting_language_portuguese_portugal))) {
            value = "pt_pt";
        } else if (languages[position].equals(getString(R.string.setting_language_german))) {
            value = "de_de";
        } else if (languages[position].equals(getString(R.string.setting_language_thai))) {
        value = "th_th";
        } else if (languages[position].equals(getString(R.string.setting_language_dutch))) {
            value = "nl_nl";
        } else if (languages[position].equals(getString(R.string.setting_language_polish))) {
            value = "pl_pl";
        } else if (languages[position].equals(getString(R.string.setting_language_hindi))) {
            value = "hi_in";
        } else if (languages[position].equals(getString(R.string.setting_language_turkish))) {
            value = "tr_tr";
        } else {
            value = "default";
        }
        // The code is stored before the restart, so the relaunched app can read it.
        coreManager.putString("settingLanguage", value);

        restartApp(this);
    }

    /**
     * Empties the cache, marks a restart and applies the chosen language before relaunching the launcher activity
     */
    public static void restartApp(final Activity activity){
        CacheManager.getInstance().clear();
        CacheManager.setRestarting(true);
        LocaleUtils.applyLocale(activity.getApplicationContext());
        // Gets the package's own launch intent and starts it with the clear-task flag, opening the
        // launcher activity again.
        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(mStartActivity);
    }
}
