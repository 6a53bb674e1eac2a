package obbetra.filexpert.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The language row of the settings opens the picker; a chosen language is stored and the app follows it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

	@Test
	public void chosenLanguageIsStoredAndApplied() {
		FeSettingActivity settings = Robolectric.buildActivity(FeSettingActivity.class).setup().get();
		ExpandableListView rows = settings.findViewById(R.id.expand_listview);
		View languageRow = rows.getExpandableListAdapter().getChildView(0, 0, false, null, rows);
		settings.onChildClick(rows, languageRow, 0, 0, 0);
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(LanguageActivity.class.getName(), opened.getComponent().getClassName());

		LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, opened).setup().get();
		ListView list = picker.findViewById(R.id.setting_language_listview);
		String french = picker.getString(R.string.setting_language_french);
		int position = 0;
		while (!french.equals(((SettingItem) list.getAdapter().getItem(position)).getTitle())) {
			position++;
		}
		list.performItemClick(null, position, 0);

		assertEquals("fr_fr", SettingsStore.getInstance().getString("settingLanguage"));
		assertEquals("fr", LocaleUtils.getLanguage());
		Configuration config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
		assertEquals(new Locale("fr", "FR"), config.getLocales().get(0));
		Intent relaunch = shadowOf(picker).getNextStartedActivity();
		assertEquals(FileLister.class.getName(), relaunch.getComponent().getClassName());
	}
}
