/*
 * Hosts a copy-to dialog whose tabs are CopyToPage objects, one per index up to tabLimit, shown in
 * a pager with a tab strip. readIntent takes the title, tab count, start path, mode flags, file
 * list and any file: uri before setupDialog and setupTabs run, and showDialog then opens the
 * dialog. The OK, cancel and create buttons do no work here: each is passed to the page at
 * currentTab. The back key closes the dialog and the activity.
 */
package obbetra.filexpert.dialog.FunctionDialog.copy2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.widgets.FeViewPager;
import obbetra.filexpertcore.widgets.PagerSlidingTabStrip;
import obbetra.filexpertcore.widgets.TabPageListener;
import obbetra.filexpertcore.widgets.TouchEventListener;

public class FileCopyToActivity extends AppCompatActivity implements DialogInterface.OnClickListener, TouchEventListener {

    private FeDialog.Builder dialogBuilder;
    LinearLayout rootLayout;
    private FeViewPager viewPager;
    ArrayList<View> pageViews;
    PagerSlidingTabStrip tabStrip;
    private View contentView;
    public FeDialog dialog;
    /**
     * The number of pages; the SHOW_TAB_LIMIT extra replaces it in readIntent, with 3 when the
     * extra is missing.
     */
    private int tabLimit = 3;

    /**
     * 保存每个页面的ui和逻辑
     **/
    private ArrayMap<Integer, CopyToPage> pageMap = null;
    /**
     * Index of the page the dialog buttons act on; it must be a key of pageMap, so below tabLimit.
     */
    int currentTab = 0;
    public int dialogTitleResId = 0;
    public String startPath = null;
    public String selectMode = "";
    public boolean cutMode = false;
    public boolean fileOperation = false;
    public boolean uriMode = false;
    public File pickedFile;
    public boolean needCloud = true;
    public ArrayList<String> filePaths = new ArrayList<String>();
    public boolean showHidden = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Settings and intent are read before any page exists, so pages built in setupTabs can use
        // showHidden and the intent values.
        SettingsStore store = new SettingsStore(this);
        showHidden = store.getBoolean("settingShowHide", false);
        readIntent();
        pageViews = new ArrayList<View>();
        pageMap = new ArrayMap<Integer, CopyToPage>();

        // Inflated before setupDialog, since the builder takes this view and setupTabs looks up
        // the strip and pager in it.
        contentView = LayoutInflater.from(this).inflate(R.layout.copy2_dialog2, null);
        setupDialog();
        setupTabs();
        showDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    private void setupDialog() {
        dialogBuilder = new FeDialog.Builder(this);
        if (dialogTitleResId != 0) {
            dialogBuilder.setTitle(dialogTitleResId);
        } else {
            dialogBuilder.setTitle(R.string.copy2);
        }
        dialogBuilder.setView(contentView);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.okey), this);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), this);
        dialogBuilder.setNeutralButton(getResources().getString(R.string.create), this);
        dialog = dialogBuilder.create();
        // Key events on the dialog go to CopyToKeyListener; touches outside do not close it.
        dialog.setOnKeyListener(new CopyToKeyListener(this));
        dialog.setCanceledOnTouchOutside(false);
    }

    private void setupTabs() {
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        viewPager = (FeViewPager) contentView.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(3);
        // One CopyToPage per tab, keyed by its index, with its view added to pageViews in the same
        // order for the pager adapter.
        for (int i = 0; i < tabLimit; i++) {
            CopyToPage page = new CopyToPage(this, i);
            pageViews.add(page.getView());
            pageMap.put(i, page);
        }

        viewPager.setAdapter(new CopyToPagerAdapter(this));
        tabStrip.setIsCopyToView(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextSize(CommonUtils.dipToPx(15, this));
        tabStrip.setTabBackgroundColorResouce(R.color.transparent);
        tabStrip.setTextColorResource(R.color.black);
        tabStrip.setTextFirstSelectColorResource(R.color.top_toolbar_bg);
        // pageChangeListener is a field initializer, so it already exists when onCreate reaches
        // this line.
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setOnTabListener(this);
    }

    public void showDialog() {
        dialog.show();
    }

    public CopyToPage currentPage() {
        return pageMap.get(currentTab);
    }

    //点击事件放在对应Page实现
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Each button goes to the page at currentTab; any other value of which is ignored.
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                pageMap.get(currentTab).onOkClick();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                pageMap.get(currentTab).onCancelClick();
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                pageMap.get(currentTab).onCreateClick();
                break;
        }

    }

    public void readIntent() {
        Intent intent = getIntent();

        if (intent != null) {
            dialogTitleResId = intent.getIntExtra("DLG_TITLE", 0);
            tabLimit = intent.getIntExtra("SHOW_TAB_LIMIT", 3);
            startPath = intent.getStringExtra("START_PATH");
            cutMode = intent.getBooleanExtra("IS_CUT", false);
            fileOperation = intent.getBooleanExtra("IS_FILE_OPER", false);
            uriMode = intent.getBooleanExtra("IS_URI", false);
            // Replaced by the extra, which is null when the caller sent none.
            filePaths = intent
                    .getStringArrayListExtra("FILE_PATH_LIST");
            needCloud = intent.getBooleanExtra("NEED_GCLOUD",
                    true);

            try {
                selectMode = intent.getStringExtra("selectFilePathMode");
            } catch (Exception e) {
                e.printStackTrace();
            }
            pickedFile = resolvePickedFile(intent);
        }
        // A missing START_PATH, or no intent at all, falls back to CopyToPage.DEFAULT_PATH.
        startPath = startPath != null ? startPath : CopyToPage.DEFAULT_PATH;
    }

    private File resolvePickedFile(Intent intent) {
        Uri pickedUri = intent.getData();

        if (pickedUri != null) {
            // Only file: uris give a File, built from the uri's path; every other case returns
            // null.
            if (pickedUri.getScheme().equals("file")) {
                String path = pickedUri.getPath();
                return new File(path);
            } else if (intent.getExtras() != null && intent.getExtras().getParcelable(Intent.EXTRA_STREAM) != null) {
            }
        }

        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the dialog if it is showing and ends the activity; every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
            return false;
        } else {
            return false;
        }

    }

    //------Tab change listener------
    private TabPageListener pageChangeListener = new CopyToPageChangeListener(
            this);

    @Override
    public void onTabClick() {

    }

    @Override
    public void onTabReselect() {

    }

    @Override
    public void onTabLongClick(View arg0) {

    }

}
