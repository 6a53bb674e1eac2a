/*
 * Reuses the copy-target picker as a folder chooser: the bottom button hands the chosen location
 * back to the caller as an activity result instead of starting a copy. It reads a start path, data
 * id and account id from the intent. It then resolves an account by path or by ids, depending on
 * the account list type, and opens the folder fragment at the start path with the panel shown from
 * the outset. The base onCreate calls readIntent before initialize, so these fields are set by the
 * time setupContent reads them.
 */
package obbetra.filexpert.view.activity.choicefile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.NavigationStack;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyToActivity;

public class ChoiceFileActivity extends CopyToActivity {
    private String startPath;
    private int dataId;
    private int accountId;

    private void onConfirmClick(View v) {
        confirmSelection();
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Runs after super.initialize because setPanelVisible touches fileFragment, which only
        // exists once setupContent has run.
        setPanelVisible(true);
    }

    @Override
    protected void readIntent(Intent passedIntent) {
        super.readIntent(passedIntent);
        if (passedIntent != null) {
            startPath = passedIntent.getStringExtra("start_path");
            // Defaults of 512 and 0 match the fallbacks the base class uses when it reads saved
            // preferences.
            dataId = passedIntent.getIntExtra("data_id", 512);
            accountId = passedIntent.getIntExtra("account_id", 0);
        }
    }

    @Override
    protected void onBottomButtonClick(View v) {
        onConfirmClick(v);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        actionView.setText(R.string.nx);
    }
 
    @Override
    protected void setupContent() {
        fileFragment = new CopyFolderFragment();

        AccountInfo account = null;

        // List type 2 looks the account up by its ids; every other value, including the base
        // default of 1, matches it by the start path. Without a match, the stack is built from an
        // empty spec and account id 0 is passed.
        switch (accountListType) {
            default:
                account = ModelRegistry.matchItemByPath(startPath);
                break;

            case 2:
                account = ModelRegistry.getItem(dataId, accountId);
                break;
        }

        String stack = NavigationStack.toStackSpec(account != null ? account.getStackSpec() : "", startPath);

        Bundle args = new Bundle();
        args.putInt("type", -2);
        args.putInt("data_id", dataId);
        args.putInt("account_id", account != null ? account.getId() : 0);
        args.putString("stack", stack);
        args.putString("path", startPath);
        args.putInt("grid_count", 1);
        args.putInt("orientation", 1);
        args.putInt("account_list_type", accountListType);

        fileFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.ij, fileFragment).commit();
    }

    /**
     * The returned path is the fragment's title, the same value the base class's onTabChanged
     * treats as the current location.
     */
    public void confirmSelection() {
        Intent result = new Intent();
        result.putExtra("confirm_path", fileFragment.getTitle());
        result.putExtra("result_ok_key", true);

        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (dialog != null) {
            dialog.cancel2();
        }
    }
}
