/*
 * Settings screen with three checkbox rows that choose whether images, music and text files get
 * opened. Each row is backed by a boolean in SettingsStore under its own key, defaulting to false.
 * loadItems copies the stored values onto the rows. A click flips the stored value and sets the
 * row's checkbox to match, without rebuilding the list.
 */
package obbetra.filexpert.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.ArrayList;

import obbetra.filexpert.R;

public class OpenFileSettingActivity extends MySettingBase{

    /**
     * These ids are given to the rows in loadItems, and onItemClick matches the clicked row's tag
     * against them.
     */
    private final int openImageId = 1;
    private final int openMusicId = 2;
    private final int openTextId = 3;

    @Override
    public String getSettingTitle() {
        return getString(R.string.setting_open_file_title);
    }

    @Override
    public void loadItems() {
        settingItems = new ArrayList<>();
        SettingItem itemFirst = new SettingItem(openImageId, getString(R.string.setting_open_image_title), getString(R.string.setting_open_file_description), true);
        // Each row starts unchecked unless its key was already stored as true.
        boolean isChecked = coreManager.getBoolean("settingImageOpen", false);
        itemFirst.setChecked(isChecked);
        settingItems.add(itemFirst);
        SettingItem itemSecond = new SettingItem(openMusicId, getString(R.string.music), getString(R.string.setting_open_file_description), true);
        isChecked = coreManager.getBoolean("settingMusicOpen", false);
        itemSecond.setChecked(isChecked);
        settingItems.add(itemSecond);
        SettingItem itemThird = new SettingItem(openTextId, getString(R.string.setting_open_text_title), getString(R.string.setting_open_file_description), true);
        isChecked = coreManager.getBoolean("settingTextOpen", false);
        itemThird.setChecked(isChecked);
        settingItems.add(itemThird);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is picked by the id held in the view's tag, not by its position. Unboxing the
        // tag throws if the view carries no tag.
        int itemId = (int)view.getTag(R.id.tag_setting_id_second);
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.setting_checkbox);
        switch (itemId) {
            case openImageId:

                // The stored value, not the checkbox, is read and negated. This keeps the store as
                // the single source of the state, and the checkbox is then set to match it.
                boolean openImage = coreManager.getBoolean("settingImageOpen", false);
                openImage = openImage ? false : true;
                coreManager.putBoolean("settingImageOpen", openImage);
                checkbox.setChecked(openImage);
                break;
            case openMusicId:

                boolean openMusic = coreManager.getBoolean("settingMusicOpen", false);
                openMusic = openMusic ? false : true;
                coreManager.putBoolean("settingMusicOpen", openMusic);
                checkbox.setChecked(openMusic);
                break;
            case openTextId:

                boolean openText = coreManager.getBoolean("settingTextOpen", false);
                openText = openText ? false : true;
                coreManager.putBoolean("settingTextOpen", openText);
                checkbox.setChecked(openText);
                break;
            // Any other id is ignored.
            default:
                break;
        }
    }
}
