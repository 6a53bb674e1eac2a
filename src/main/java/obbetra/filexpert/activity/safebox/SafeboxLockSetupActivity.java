/*
 * Records a new lock pattern by having it drawn twice and saves it once both drawings match. The
 * "mode" extra picks the prompt wording and the next screen: 2 goes on to email setup, 3 opens the
 * file list, and 1 only closes the screen. step and firstPattern hold progress across
 * onPatternComplete calls, and updateTitle resets the pattern view for each step. After a rejected
 * drawing, a background thread runs ResetPatternTask.
 */
package obbetra.filexpert.activity.safebox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpertcore.customview.CircleImageView;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.DialogUtils;

public class SafeboxLockSetupActivity extends AppCompatActivity
        implements View.OnClickListener, PatternListener {

    LockPatternView patternView;
    private LockPatternView thumbView;
    private CircleImageView avatarView;
    TextView titleView;

    private int titleResId;
    private int confirmResId;
    private int step;

    private List<PatternCell> firstPattern;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);

        // Without an intent, or without the extra, mode defaults to 2.
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", 2);
        } else {
            mode = 2;
        }

        // Mode 1 uses the "new pattern" prompts for changing an existing pattern; every other mode
        // uses the plain set-pattern prompts.
        if (mode == 1) {
            titleResId = R.string.draw_new_psd;
            confirmResId = R.string.draw_new_psd_again;
        } else {
            titleResId = R.string.draw_psd;
            confirmResId = R.string.draw_psd_again;
        }
        step = 1;

        setupViews();

        // A non-empty stored "safeOldKey" opens the old-key dialog before the first prompt is
        // shown.
        String oldKey = SettingsStore.getInstance().getString("safeOldKey", "");
        if (!TextUtils.isEmpty(oldKey)) {
            DialogUtils.handleOldSafeKey(this);
        }

        updateTitle();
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

    /**
     * The thumbnail only mirrors the pattern being drawn. It takes no input, draws no path lines,
     * and uses gray for the wrong and red states, so it never shows an error color.
     */
    private void configurePatternView() {
        thumbView.setDrawPath(false);
        thumbView.setEnabled(false);
        thumbView.setDefaultBtnResource(R.drawable.img_lock_thum_gray);
        thumbView.setTouchedBtnResource(R.drawable.img_lock_thum_green);
        thumbView.setWrongBtnResource(R.drawable.img_lock_thum_gray);
        thumbView.setDefaultCircleResource(R.drawable.img_lock_thum_gray);
        thumbView.setGreenCircleResource(R.drawable.img_lock_thum_green);
        thumbView.setRedCircleResource(R.drawable.img_lock_thum_gray);
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(R.string.safe_box);
        toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
        titleView = (TextView) findViewById(R.id.tv_title);

        LinearLayout layout_operation = (LinearLayout) findViewById(R.id.layout_operation);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        thumbView = (LockPatternView) findViewById(R.id.lock_thumb);
        avatarView = (CircleImageView) findViewById(R.id.user_title);
        configurePatternView();

        // The setup screen shows the thumbnail and hides the operation row and the avatar, which
        // is the reverse of the login screen.
        layout_operation.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
    }

    /**
     * Step 1 clears firstPattern so the next drawing is taken as the first entry. Step 2 keeps it
     * for comparison.
     */
    private void updateTitle() {
        switch (step) {
            case 1:
                titleView.setText(titleResId);
                firstPattern = null;
                patternView.clearPattern();
                patternView.enableInput();
                break;
            case 2:
                titleView.setText(confirmResId);
                patternView.clearPattern();
                patternView.enableInput();
                break;
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternProgress(List<PatternCell> pattern) {
        // The thumbnail follows the drawing only during the first entry, so the confirmation
        // drawing is not shown there.
        if (step == 1 && thumbView != null) {
            thumbView.setPattern(LockPatternView.DisplayMode.Correct, pattern);
        }
    }

    @Override
    public void onPatternComplete(List<PatternCell> pattern) {
        // Drawings shorter than four cells are rejected without changing step or firstPattern, so
        // the user retries the same step.
        if (pattern.size() < 4) {
            Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short,
                Toast.LENGTH_LONG).show();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            scheduleReset();
            return;
        }

        // The cells are copied into a new list, so later changes to the list passed in cannot
        // alter the stored first entry.
        if (firstPattern == null) {
            firstPattern = new ArrayList<PatternCell>(pattern);
            step = 2;
            updateTitle();
            return;
        }

        // List equality compares the cells in order, so the same cells drawn in a different order
        // do not match.
        if (firstPattern.equals(pattern)) {
            // The pattern is stored as the bracketed, comma-separated text that Arrays.toString
            // makes from each cell's toString. SafeboxLoginActivity parses this text back into
            // cells.
            SafeBoxManager.getInstance().savePattern(Arrays.toString(pattern.toArray()));

            if (mode == 2) {
                startActivity(new Intent(SafeboxLockSetupActivity.this, SafeboxEmailActivity.class));
            } else if (mode == 3) {
                startActivity(new Intent(SafeboxLockSetupActivity.this, SafeboxFileActivity.class));
            }

            // In mode 1, and in any mode other than 2 or 3, no screen is started and the activity
            // simply closes.
            finish();
        } else {
            titleView.setText(
                R.string.draw_psd_not_fit);
            titleView.setTextColor(Color.RED);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            
            scheduleReset();
        }
    }

    private void scheduleReset() {
        new Thread(new ResetPatternTask(this)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The only click source registered is the toolbar's navigation button, which closes the
        // screen.
        finish();
    }
}
