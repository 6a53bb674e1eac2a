package obbetra.filexpert.setting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.purchase.PurchaseActivity;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeSettingActivityTest {

	private static View child(FeSettingActivity activity, int group, int child) {
		ExpandableListView list = activity.findViewById(R.id.expand_listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		return adapter.getChildView(group, child, false, null, list);
	}

	@Test
	public void togglesAreStoredAndRemovingAdsNeedsThePurchase() {
		FeSettingActivity activity = Robolectric.buildActivity(FeSettingActivity.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.expand_listview);

		// basic group, second row: the simple view toggle
		View simple = child(activity, 0, 1);
		activity.onChildClick(list, simple, 0, 1, 0);
		assertTrue(SettingsStore.getInstance().getBoolean("settingShowSimple", false));
		assertTrue(((CheckBox) simple.findViewById(R.id.setting_checkbox)).isChecked());

		// advanced group, first row: removing ads without the licence opens the store and removes nothing
		View removeAd = child(activity, 1, 0);
		activity.onChildClick(list, removeAd, 1, 0, 0);
		assertFalse(SettingsStore.getInstance().getBoolean("settingRemoveAd", false));
		assertFalse(((CheckBox) removeAd.findViewById(R.id.setting_checkbox)).isChecked());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theFirstTapOnAnOpenFileRowTurnsItOn() {
		FeSettingActivity activity = Robolectric.buildActivity(FeSettingActivity.class).setup().get();
		// basic group, fifth row: the open-file screen
		activity.onChildClick(activity.findViewById(R.id.expand_listview), child(activity, 0, 4), 0, 4, 0);
		OpenFileSettingActivity openFile = Robolectric.buildActivity(OpenFileSettingActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();

		ListView list = openFile.findViewById(R.id.setting_language_listview);
		View image = list.getAdapter().getView(0, null, list);
		list.performItemClick(image, 0, 0);
		assertTrue(SettingsStore.getInstance().getBoolean("settingImageOpen", false));
		assertTrue(((CheckBox) image.findViewById(R.id.setting_checkbox)).isChecked());
	}
}
