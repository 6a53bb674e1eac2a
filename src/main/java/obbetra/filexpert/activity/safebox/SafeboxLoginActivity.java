/*
 * Checks a drawn pattern against the one stored in SafeBoxManager before letting the user into the
 * safe box. onCreate reads the "mode" extra and parses the stored key into savedPattern, and it
 * must do so before any drawing is compared. A match in mode 1 continues to pattern setup in mode
 * 1; a match in any other mode opens SafeboxFileActivity. A mismatch starts RetryPatternTask on a
 * new thread. The "forgot" link opens SafeboxForgetPsdActivity.
 */
package obbetra.filexpert.activity.safebox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.util.LinkedList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpertcore.customview.CircleImageView;

public class SafeboxLoginActivity extends AppCompatActivity
        implements View.OnClickListener, PatternListener {

    private TextView forgetView;
    private LinearLayout operationLayout;
    LockPatternView patternView;
    private LockPatternView thumbView;
    private CircleImageView avatarView;
    TextView titleView;

    int titleResId;
    private int mode;
    private List<PatternCell> savedPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);

        // Mode stays 2 when there is no intent or no extra.
        mode = 2;
        if (getIntent() != null) {
            mode = getIntent().getIntExtra("mode", 2);
        }

        // Mode 1 asks for the current pattern as the first step of changing it.
        if (mode == 1) {
            titleResId = R.string.draw_old_psd;
        } else {
            titleResId = R.string.draw_psd;
        }

        setupViews();

        String savedKey = SafeBoxManager.getInstance().getPatternKey();
        loadSavedPattern(savedKey);

        initListeners();

        titleView.setText(titleResId);
        patternView.clearPattern();
        patternView.enableInput();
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

    private void initListeners() {
        forgetView.setOnClickListener(this);
    }

    // The stored pattern lists cells separated by ',', each cell's two coordinates joined by '&'
    private void loadSavedPattern(String savedKey) {
        // When the key contains '[', its first and last characters are dropped. The rest is split
        // on ','; parentheses are removed from each piece, and the piece is split on '&' into a
        // line and a row. For example, "[(1&2), (0&0)]" becomes "(1&2), (0&0)", which gives cells
        // (1,2) and (0,0). trim handles the space after each comma. savedKey must not be null. A
        // piece without '&', or with non-numeric parts, throws out of onCreate.
        if (savedKey.contains("[")) {
            savedKey = savedKey.substring(1, savedKey.length() - 1);
        }
        String[] data = savedKey.split(",");
        this.savedPattern = new LinkedList<PatternCell>();
        for (int i = 0; i < data.length; i++) {
            String posStr = data[i].replace("(", "").replace(")", "");
            String[] pos = posStr.split("&");
            int line = Integer.parseInt(pos[0].trim());
            int row = Integer.parseInt(pos[1].trim());
            this.savedPattern.add(PatternCell.of(line, row));
        }
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(R.string.safe_box);
        toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
        titleView = (TextView) findViewById(R.id.tv_title);

        operationLayout = (LinearLayout) findViewById(R.id.layout_operation);
        forgetView = (TextView) findViewById(R.id.tv_forget_psd);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        thumbView = (LockPatternView) findViewById(R.id.lock_thumb);
        avatarView = (CircleImageView) findViewById(R.id.user_title);

        // The label is wrapped in <u> tags and passed through Html.fromHtml to draw it underlined.
        String forgetText = "<u>" + getString(R.string.forget_psd) + "</u>";
        forgetView.setText(Html.fromHtml(forgetText));

        // The login screen shows the operation row and the avatar and hides the setup thumbnail.
        operationLayout.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternProgress(List<PatternCell> pattern) {
    }

    @Override
    public void onPatternComplete(List<PatternCell> pattern) {
        // A missing saved pattern is reported with the same too-short message as a drawing under
        // four cells.
        if (savedPattern == null || pattern.size() < 4) {
            Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short,
                Toast.LENGTH_LONG).show();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

            scheduleReset();
            return;
        }

        // Order-sensitive list equality against the parsed cells, so the drawing must repeat the
        // stored sequence exactly.
        if (savedPattern.equals(pattern)) {
            if (mode == 1) {
                Intent intent = new Intent(SafeboxLoginActivity.this, SafeboxLockSetupActivity.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
            } else {
                startActivity(new Intent(SafeboxLoginActivity.this, SafeboxFileActivity.class));
            }
            // The login screen closes whether or not the next screen is the setup screen, so going
            // back skips it.
            finish();
        } else {
            titleView.setText(R.string.draw_psd_wrong);
            titleView.setTextColor(Color.RED);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

            scheduleReset();
        }
    }

    private void scheduleReset() {
        new Thread(new RetryPatternTask(this)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_forget_psd) {
            Intent intent = new Intent(SafeboxLoginActivity.this, SafeboxForgetPsdActivity.class);
            startActivity(intent);
            // Both the forgot link and the toolbar's navigation button close this screen. The
            // forgot link first opens the recovery screen.
            finish();
        } else {
            finish();
        }
    }
}
