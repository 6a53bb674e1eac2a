/*
 * Hosts one QuickSendFragment that collects files and recipients. onCreate reads the selected file
 * list and the resend flag from the intent. initHelper then builds the tab, passing that list in
 * the fragment arguments, and inflates the menu that matches the flag. Menu clicks go to the
 * fragment: adding a file starts the picker from the fragment with request 312, and sending calls
 * sendFiles.
 */
package obbetra.filexpert.activity.quicksend;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileChoiceActivity;
import obbetra.filexpertcore.ContentListFragmentBase;

public class QuickSendActivity extends FeMainActivityBase {

    /**
     * Static and shared with QuickSendFragment, which reads it to choose the resend behaviour. It
     * is reset in each onCreate so that a previous launch's value does not carry over.
     */
    public static boolean isResend = false;

    private ArrayList<String> selectedFiles;
    private QuickSendFragment sendFragment;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isResend = false;
        Intent intent = getIntent();

        if (intent != null) {
            selectedFiles = intent.getStringArrayListExtra("select_files");
            isResend = intent.getBooleanExtra("is_resent", false);
        }

        // Must follow the intent read, because createFragment puts selectedFiles into the fragment
        // arguments.
        initHelper();
    }
    @Override
    public boolean initHelpers() {
        return false;
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

    @Override
    public boolean hasSlideHeader() {
        return false;
    }

	private void initHelper() {
        toolbar.setTitle(R.string.quick_send);
        // Uses an empty tab URI. The loader id is the fragment count, which is 0 for this only
        // tab.
        fragments.add(createFragment(getString(R.string.quick_send),"",fragments.size()));
        pageTitles.add(getString(R.string.quick_send));
        setupPagerAdapter();
        if (isResend) {
            toolbar.inflateMenu(R.menu.menu_qksend_resent);
		}else {
			toolbar.inflateMenu(R.menu.menu_qksend);
		}
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void resetHeaderPosition() {}

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return QuickSendActivity.class;
    }

    @Override
    public boolean pushActivityToStack() {
        return false;
    }
    
    public ContentListFragmentBase createFragment(String tabName, String tabUri, int loaderId) {
    	sendFragment = new QuickSendFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", tabName);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", loaderId);
        args.putStringArrayList("select_files", selectedFiles);
        sendFragment.setArguments(args);
        return sendFragment;
    }

    
	@Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        
        if (itemId == R.id.action_add_fujian){
            @SuppressWarnings("rawtypes")
			Class clazz = FileChoiceActivity.class;
            Intent toGetFiles = new Intent(QuickSendActivity.this, clazz);
            toGetFiles.putExtra("DLG_TITLE", R.string.choice_file);
            toGetFiles.putExtra("FE_GET_FILE", true);
            // Started from the fragment so that its onActivityResult receives the result under
            // request code 312 and adds the picked file.
            sendFragment.startActivityForResult(toGetFiles, 312);
        } else if (itemId == R.id.action_send) {
            sendFragment.sendFiles();
        }

        return false;
    }
}
