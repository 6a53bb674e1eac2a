/*
 * Screen for choosing which action fills each of the five custom toolbar slots. On creation it
 * reads the saved names from FileExpertSettings into BUTTONS_NEW and paints each slot. Tapping a
 * slot records its view id and opens a dialog that lists every entry of BUTTONS; picking one
 * updates the preview and BUTTONS_NEW. Nothing is saved until Back is pressed after a change and
 * the positive button of the save dialog is chosen; the negative button discards the edits. Slot
 * icons come from each Button<Name> class, found by reflection, while the list uses BUTTON_IMGS.
 */
package obbetra.filexpert.Toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Method;

import obbetra.filexpert.FEAlertDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class ToolbarCustomization extends Activity implements View.OnClickListener
        , AdapterView.OnItemClickListener
        , DialogInterface.OnClickListener {


    /**
     * These names serve as class-name suffixes for reflection and as the values stored in
     * settings. Index i here lines up with index i of BUTTON_IMGS, and each array has 26 entries.
     */
    public final static String BUTTONS[] = {
            "Home", "Share", "Tool", "Search", "Back", "Fastback"
            , "Paste", "Cust", "Exit", "Sort", "SelAll"
            , "Copy", "Cut", "Delete", "Settings", "Web"
            , "Ftp", "New", "HideToolbar", "ShowToolbar", "HideTab"
            , "ShowTab", "Donate", "PhoneInfo", "GridBatch", "ViewMode"
    };
    /**
     * Pressed-state images for the picker list, matched to BUTTONS by position. ShowToolbar and
     * ShowTab share one drawable, so a reverse lookup of it returns "ShowToolbar", the first
     * match.
     */
    public final static int BUTTON_IMGS[] = {
            R.drawable.btn_home_pressed,
            R.drawable.btn_share_pressed,
            R.drawable.btn_tool_pressed,
            R.drawable.btn_search_pressed,
            R.drawable.menu_back_press,
            R.drawable.btn_fastback_press,
            R.drawable.menu_paste_press,
            R.drawable.menu_free_tb_press,
            R.drawable.btn_exit_pressed,
            R.drawable.menu_sort_press,
            R.drawable.menu_sel_press,
            R.drawable.menu_copy_press,
            R.drawable.menu_cut_press,
            R.drawable.menu_dlt_press,
            R.drawable.btn_settings_pressed,
            R.drawable.menu_http_press,
            R.drawable.menu_ftp_press,
            R.drawable.btn_new_pressed,
            R.drawable.menu_hidden_tb_press,
            R.drawable.menu_show_tb_press,
            R.drawable.menu_hidden_tab_press,
            R.drawable.menu_show_tb_press,
            R.drawable.menu_donate_press,
            R.drawable.menu_phonedetail_press,
            R.drawable.btn_grid_batch_pressed,
            R.drawable.btn_view_mode_pressed
    };
    /**
     * View ids of the five slot buttons; the position in this array is the slot index used with
     * settings and BUTTONS_NEW.
     */
    public static final int[] ids = new int[]{
            R.id.ib_cb_cust_1, R.id.ib_cb_cust_2, R.id.ib_cb_cust_3,
            R.id.ib_cb_cust_4, R.id.ib_cb_cust_5
    };
    /**
     * Working copy of the slot names, one per entry of ids; it is filled from settings at start
     * and written back only by applyNewButtonSettings.
     */
    public final String BUTTONS_NEW[] = {"", "", "", "", ""};
    public FileExpertSettings mSettings;
    /**
     * Built once in onCreate and reused by every picker dialog.
     */
    private ListAdapter Adapter;
    /**
     * View id of the slot tapped last, read when a list item is picked.
     */
    private int buttonId;
    /**
     * The picker dialog currently open, dismissed once a choice is made.
     */
    private Dialog dlg;
    /**
     * Set by any pick, even one that reselects the current button; it decides whether Back asks to
     * save.
     */
    private boolean mModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings must exist before initAllCustomizeButtons, which reads the saved slot names
        // from them.
        mSettings = new FileExpertSettings(this);

        setContentView(R.layout.toolbar_customization);
        this.findViewById(R.id.toolbar_cust_main).setBackgroundDrawable(
                SkinUtil.getDrawable(R.drawable.toolbar_cust_main_view_bg));
        ((TextView) this.findViewById(R.id.tv_howto)).setTextColor(
                Color.parseColor(SkinUtil.getColor("toolbarCustMainViewText")));
        ((ImageView) this.findViewById(R.id.tb_cust_bg)).setImageDrawable(
                SkinUtil.getDrawable(R.drawable.toolbar_backgroud));
        initAllCustomizeButtons(true);


        // The adapter lists all entries of BUTTONS in their declared order, so a list position is
        // also a BUTTONS index.
        Adapter = new ListAdapter(this, 0, BUTTONS);
        mModified = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are reported only when the user allows information
        // collection.
        if (mSettings.isInfoCollectAllowed())
            MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSettings.isInfoCollectAllowed())
            MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        // Kept so onItemClick knows which slot to change, because the list callback does not
        // receive the slot.
        buttonId = v.getId();
        ListView lv = new ListView(this);
        lv.setBackgroundDrawable(SkinUtil.Drawables.TRANSPARENT);
        lv.setSelector(SkinUtil.Drawables.TRANSPARENT);

        lv.setAdapter(Adapter);
        lv.setDivider(SkinUtil.getDrawable(R.drawable.popup_list_divider));
        lv.setOnItemClickListener(this);
        FEAlertDialog.Builder builder = new FEAlertDialog.Builder(this);
        builder.setTitle(getText(R.string.available_button));
        builder.setView(lv);
        builder.create();
        // The reference is kept so onItemClick can close this dialog.
        dlg = builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        mModified = true;
        // position indexes BUTTONS directly because the adapter was built over that array.
        setPreviewButtonImage(buttonId, position);
        dlg.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back with unsaved picks opens the save dialog, whose handler finishes the
                // activity; with no picks the screen closes at once. Other keys get the default
                // handling.
                if (mModified)
                    showSaveDlg();
                else
                    finish();
                bHandled = true;
                break;
            default:
                bHandled = super.onKeyDown(keyCode, event);
        }
        return bHandled;
    }

    /**
     * Paints each slot from its saved name and seeds BUTTONS_NEW, so slots left untouched are
     * written back with their saved names. Pass false for setListener to repaint without attaching
     * the click handlers again.
     */
    public void initAllCustomizeButtons(boolean setListener) {
        for (int id = 0; id < ids.length; id++) {
            ImageButton ib = (ImageButton) findViewById(ids[id]);
            int imageResource = getImageResource(mSettings.getCustomzButtonName(id));
            ib.setImageDrawable(SkinUtil.getDrawable(imageResource));
            if (setListener) ib.setOnClickListener(this);
            BUTTONS_NEW[id] = getButtonName(id);
        }
    }

    /**
     * Changes only the preview and BUTTONS_NEW; settings stay as they are until
     * applyNewButtonSettings runs.
     */
    public void setPreviewButtonImage(int button_id, int position) {
        ImageButton ib = (ImageButton) findViewById(button_id);
        int imageResource = getImageResource(BUTTONS[position]);
        ib.setImageDrawable(SkinUtil.getDrawable(imageResource));
        BUTTONS_NEW[getUserSelectedPosition(button_id)] = BUTTONS[position];
    }

    /**
     * Maps a slot's view id to its index, 0 to 4. The first slot and any unknown id both give 0,
     * so an unrecognised id edits the first slot.
     */
    public int getUserSelectedPosition(int res) {
        int i = 0;
        switch (res) {
            case R.id.ib_cb_cust_2:
                i = 1;
                break;
            case R.id.ib_cb_cust_3:
                i = 2;
                break;
            case R.id.ib_cb_cust_4:
                i = 3;
                break;
            case R.id.ib_cb_cust_5:
                i = 4;
                break;
            default:
                break;
        }
        return i;
    }

    /**
     * Writes all five working names to settings by slot index, whether they changed or not.
     */
    public void applyNewButtonSettings() {
        for (int index = 0; index < BUTTONS_NEW.length; index++) {
            mSettings.setCustomzButtonName(
                    index, BUTTONS_NEW[index]);
        }
    }

    // Looks up the static getImageResource() of the matching Button<Name> class
    public int getImageResource(String buttonName) {
        // For "Sort" this calls ButtonSort.getImageResource() and returns R.drawable.btn_tb_sort.
        // Any failure, such as an unknown name, falls back to the home icon, so a bad saved name
        // still gives the slot an image.
        int intValue;
        try {
            Class<?> c = Class.forName("obbetra.filexpert.Toolbar.Button" + buttonName);
            Method method = c.getMethod("getImageResource");
            method.setAccessible(true);
            // A null receiver works here because the target method is static.
            intValue = (Integer) method.invoke(null, null);
        } catch (Exception e) {
            Log.d("FE", e.getMessage());
            intValue = R.drawable.btn_home_icon;
        }

        return intValue;
    }

    /**
     * buttonCount is the slot index, 0 to 4.
     */
    public String getButtonName(int buttonCount) {
        return mSettings.getCustomzButtonName(buttonCount);
    }

    /**
     * Reverse lookup through BUTTON_IMGS; a resource that is not in the table returns "Home".
     */
    public String getButtonNameFromImageResource(int res) {
        String name = "Home";
        for (int index = 0; index < BUTTON_IMGS.length; index++) {
            if (BUTTON_IMGS[index] == res) {
                name = BUTTONS[index];
                break;
            }
        }
        return name;
    }

    /**
     * Both buttons report to onClick(DialogInterface, int) on this activity.
     */
    public void showSaveDlg() {
        FEAlertDialog.Builder builder = new FEAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.save_results));
        builder.setMessage(getString(R.string.save_cust_results));
        builder.setPositiveButton(getString(R.string.Okay), this);
        builder.setNegativeButton(getString(R.string.cancel), this);
        builder.create();
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button saves and shows a confirmation toast; every button closes the
        // screen afterwards, so cancelling drops the picks.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                applyNewButtonSettings();
                FeUtil.showToast(this, getString(R.string.btn_cust_ok));
                break;
        }
        finish();
    }

    /**
     * Renders each picker row with the entry's pressed image and display name, reusing row views
     * through a ViewHolder stored in the view's tag.
     */
    public class ListAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;

        public ListAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private class ViewHolder {
            public ImageView iv;
            public TextView tv;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Skin background, text colour and child lookups happen once per newly inflated row;
            // recycled rows only get a new image and text below.
            if (convertView == null) {

                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cust_tb_list_element, null);
                convertView.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.popup_list_item_normal));

                vh.iv = (ImageView) convertView.findViewById(R.id.iv_cust_btnimg);
                vh.tv = (TextView) convertView.findViewById(R.id.tv_cust_btname);
                vh.tv.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
                convertView.findViewById(R.id.ll_cust_tb).setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.popup_list_selector));

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // position matches both BUTTON_IMGS and BUTTONS, which the adapter relies on to pair
            // each image with its name.
            vh.iv.setImageDrawable(SkinUtil.getDrawable(BUTTON_IMGS[position]));
            vh.tv.setText(ButtonBase.getDisplayName(BUTTONS[position], getApplicationContext(), true));

            return convertView;
        }
    }


}
