/*
 * Pattern-lock screen whose behaviour is chosen by two intent extras: "fromLockOrSafe" (the
 * source, default 1) and "lock_type" (default 4). onCreate sets the prompt and the forget link for
 * the lock type. Each drawn pattern then reaches patternListener, which rejects short patterns.
 * Longer patterns are either checked against a stored secret or passed to handlePattern's
 * draw-twice setup. With source 2 the secret is the cell list kept in SafeBoxDatabase and parsed
 * by loadCells; otherwise it is the pattern string stored under the "cryptoguard_password"
 * preference via StreamUtils. The "cryptoguard_reset_password" preference carries the lock-type-2
 * step between draws, and firstPattern holds a first draw until it is confirmed.
 */
package obbetra.filexpert.view.activity.safebox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.safebox.MaterialLockView;
import obbetra.filexpert.view.operation.ToastHelper;

/**
 * 加密锁页面
 */
@ContentView(R.layout.aa)
public class SafeBoxLockActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * These view fields are filled by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.ek)
    private Toolbar toolbar;
    @ViewInject(R.id.g4)
    private MaterialLockView lockView;
    @ViewInject(R.id.g3)
    private TextView messageView;
    @ViewInject(R.id.g5)
    private TextView forgetPasswordView;
    private int source; // 调用方
    private int lockType; // 加密类型
    /**
     * Null until loadCells finds a stored path. It is compared with equals against the drawn list,
     * so the same cells must appear in the same order.
     */
    private List cells; // 保险箱图案
    /**
     * Null means the next draw counts as a first entry; every restart of a set/confirm flow sets
     * it back to null.
     */
    private String firstPattern;  // 第一次设置的锁屏密码
    private String savedPassword; // 保存的锁屏密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 最外层窗口的背景
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing both the window and decor backgrounds leaves only the layout's own drawing
        // visible behind the lock.
        window.getDecorView().setBackgroundDrawable(null);

        ThemeHelper.applySkinTheme(this);
        // Injection must come before setupToolbar and the listener wiring below, because those
        // fields are only assigned here.
        ViewUtils.inject(this);

        setupToolbar();

        forgetPasswordView.setOnClickListener(this);
        lockView.setOnPatternListener(patternListener);

        // Both extras have defaults, so an Intent without them opens lock type 4 with source 1.
        source = getIntent().getIntExtra("fromLockOrSafe", 1);
        lockType = getIntent().getIntExtra("lock_type", 4);

        // Any lock type not listed keeps the layout's default prompt and forget-link state.
        switch (lockType) {
            case 0:
            case 5:
            case 6:
                messageView.setText(R.string.fu);
                forgetPasswordView.setVisibility(View.GONE);
                break;
            case 1:
                messageView.setText(R.string.xd);
                forgetPasswordView.setText(Html.fromHtml("<u>" + getString(R.string.iw) + "</u>"));
                forgetPasswordView.setVisibility(View.VISIBLE);
                break;
            case 2:
                messageView.setText(R.string.fs);
                forgetPasswordView.setVisibility(View.GONE);
                if (source == 2) {
                    loadCells();
                }
                // Lock type 2 always starts at step 0 (verify the old pattern), so a step left
                // over from an abandoned reset cannot skip verification.
                PreferenceUtils.putInt2("cryptoguard_reset_password", 0);
                break;
            case 3:
                messageView.setText(R.string.xd);
                forgetPasswordView.setVisibility(View.GONE);
                break;
            case 4:
                messageView.setText(R.string.xd);
                forgetPasswordView.setText(Html.fromHtml("<u>" + getString(R.string.iw) + "</u>"));
                forgetPasswordView.setVisibility(View.VISIBLE);
                if (source == 2) {
                    loadCells();
                } else {
                    // Outside source 2, lock type 4 hides the toolbar, along with the navigation
                    // arrow that would otherwise finish the screen.
                    toolbar.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Styles the toolbar and installs it as the action bar; its navigation icon simply finishes
     * the activity.
     */
    private void setupToolbar() {
        toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        toolbar.setTitleTextAppearance(this, R.style.co);
        toolbar.setTitle(R.string.ft);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.fg));
        toolbar.setNavigationIcon(R.drawable.h2);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Receives each completed pattern as a cell list plus its string form. Every failure path
     * marks the view Wrong, then one second later shows a toast and clears the pattern so the user
     * can draw again.
     */
    MaterialLockView.OnPatternListener patternListener = new MaterialLockView.OnPatternListener() {

        @Override
        public void onPatternDetected(List pattern, String simplePattern) {
            // Any simplePattern shorter than 4 characters is refused before the lock type is
            // consulted.
            if (simplePattern.length() < 4) {
                lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showInfoToast(SafeBoxLockActivity.this, R.string.lr);
                        lockView.clearPattern();
                    }
                }, 1000);
            } else {
                switch (lockType) {
                    case 0:
                        // Lock type 0 sets a new pattern by drawing it twice, then goes on to the
                        // email screen.
                        handlePattern(pattern, simplePattern, true);
                        break;
                    case 1:
                        // Lock type 1 compares against the decoded preference value; a match
                        // records "cryptoguard_opened" as true and closes the screen.
                        if (simplePattern.equals(StreamUtils.decode(PreferenceUtils.getString2("cryptoguard_password", (String) null)))) {
                            PreferenceUtils.putBoolean2("cryptoguard_opened", true);
                            finish();
                        } else {
                            lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showInfoToast(SafeBoxLockActivity.this, R.string.lr);
                                    lockView.clearPattern();
                                }
                            }, 1000);
                        }
                        break;
                    case 2:
                        // Step 0 verifies the current secret, step 1 takes the new pattern; any
                        // other stored value makes this draw do nothing.
                        int resetFlag = PreferenceUtils.getInt2("cryptoguard_reset_password", 0);
                        if (resetFlag == 0) {
                            if (source == 2) {
                                // When nothing was stored, cells is null and every draw fails
                                // here.
                                if (cells != null && cells.equals(pattern)) {
                                    // Advancing to step 1 and clearing firstPattern makes the next
                                    // two draws set the new pattern.
                                    PreferenceUtils.putInt2("cryptoguard_reset_password", 1);
                                    lockView.clearPattern();
                                    messageView.setText(R.string.xe);
                                    forgetPasswordView.setVisibility(View.GONE);
                                    firstPattern = null;
                                } else {
                                    lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showSuccessToast(SafeBoxLockActivity.this, R.string.ol);
                                            lockView.clearPattern();
                                        }
                                    }, 1000);
                                }
                            } else {
                                if (simplePattern.equals(StreamUtils.decode(PreferenceUtils.getString2("cryptoguard_password", (String) null)))) {
                                    // The step is saved at once, while the prompt changes only
                                    // after the one-second delay.
                                    PreferenceUtils.putInt2("cryptoguard_reset_password", 1);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            lockView.clearPattern();
                                            messageView.setText(R.string.xe);
                                            forgetPasswordView.setVisibility(View.GONE);
                                            firstPattern = null;
                                        }
                                    }, 1000);
                                } else {
                                    lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showSuccessToast(SafeBoxLockActivity.this, R.string.ol);
                                            lockView.clearPattern();
                                        }
                                    }, 1000);
                                }
                            }
                        } else if (resetFlag == 1) {
                            handlePattern(pattern, simplePattern, false);
                        }
                        break;
                    case 3:
                        if (simplePattern.equals(StreamUtils.decode(PreferenceUtils.getString2("cryptoguard_password", (String) null)))) {
                            // Lock type 3 is the counterpart of type 1: a correct pattern sets
                            // "cryptoguard_opened" to false.
                            PreferenceUtils.putBoolean2("cryptoguard_opened", false);
                            finish();
                        } else {
                            lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showSuccessToast(SafeBoxLockActivity.this, R.string.ol);
                                    lockView.clearPattern();
                                }
                            }, 1000);
                        }
                        break;
                    case 4:
                        if (source == 2) {
                            if (cells != null && cells.equals(pattern)) {
                                // A matching safe-box pattern posts fragment request 17408 and
                                // then closes this screen.
                                UiEvents.addFragment(17408, 0, R.string.qg);
                                finish();
                            } else {
                                lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showSuccessToast(SafeBoxLockActivity.this, R.string.ol);
                                        lockView.clearPattern();
                                    }
                                }, 1000);
                            }
                        } else {
                            if (simplePattern.equals(StreamUtils.decode(PreferenceUtils.getString2("cryptoguard_password", (String) null)))) {
                                lockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                                // Outside source 2, a correct pattern shows Correct, calls
                                // FeApplication.setEnabled(false), and closes the screen.
                                FeApplication.setEnabled(false);
                                finish();
                            } else {
                                lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showSuccessToast(SafeBoxLockActivity.this, R.string.ol);
                                        lockView.clearPattern();
                                    }
                                }, 1000);
                            }
                        }
                        break;
                    case 5:
                    case 6:
                        // Lock types 5 and 6 use the same draw-twice setup as type 0 but never
                        // open the email screen.
                        handlePattern(pattern, simplePattern, false);
                        break;
                }
            }
        }
    };

    /**
     * Called once per accepted draw. The first call stores simplePattern in firstPattern and asks
     * for a repeat. The second call compares against it. A match saves the secret and finishes; a
     * mismatch keeps firstPattern and offers a restart link.
     */
    private void handlePattern(final List pattern, final String simplePattern, final boolean openEmail) {
        if (firstPattern == null) {
            firstPattern = simplePattern;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockView.clearPattern();
                    messageView.setText(R.string.fv);
                }
            }, 1000);
        } else {
            if (simplePattern.equals(firstPattern)) {
                if (source == 2) {
                    // The cell list is saved as Arrays.toString output. loadCells reads it back
                    // expecting bracketed, comma-separated elements of the form row&column,
                    // optionally in parentheses.
                    SafeBoxDatabase.getInstance().saveBoxPath(Arrays.toString(pattern.toArray()));
                    // Lock type 6 goes straight to fragment 17408. Other types open the email
                    // screen only when openEmail is set, passing source 2 on to it.
                    if (lockType == 6) {
                        UiEvents.addFragment(17408, 0, R.string.qg);
                    } else {
                        if (openEmail) {
                            Intent intent = new Intent(this, SecurityEmailActivity.class);
                            intent.putExtra("fromLockOrSafe", 2);
                            startActivity(intent);
                        }
                    }
                } else {
                    savedPassword = StreamUtils.encode(simplePattern);
                    PreferenceUtils.putString2("cryptoguard_password", savedPassword);
                    // Step 2 marks the reset flow as finished; the lock-type-2 listener ignores it
                    // until onCreate sets the step back to 0.
                    PreferenceUtils.putInt2("cryptoguard_reset_password", 2);
                    if (openEmail) {
                        startActivity(new Intent(this, SecurityEmailActivity.class));
                    } else {
                        // When no email screen follows, "cryptoguard_find_password" is set to true
                        // instead.
                        PreferenceUtils.putBoolean2("cryptoguard_find_password", true);
                    }
                }
                // Every matching second draw ends here, whichever store was written.
                finish();
            } else {
                // On a mismatch firstPattern is kept, so later draws are still compared with the
                // first. The link text becomes R.string.q2, which onClick treats as "start over".
                lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showInfoToast(SafeBoxLockActivity.this, R.string.yt);
                        forgetPasswordView.setVisibility(View.VISIBLE);
                        forgetPasswordView.setText(R.string.q2);
                        lockView.clearPattern();
                    }
                }, 1000);
            }
        }
    }

    /**
     * 获取安全路径
     */
    private void loadCells() {
        // If no path is stored, cells stays null. For example, "[(0&1), (1&1)]" loses its first
        // and last characters, splits on commas into "(0&1)" and " (1&1)", has its parentheses
        // removed, and is split on '&' and trimmed, giving Cell.of(0,1) and Cell.of(1,1).
        String result = SafeBoxDatabase.getInstance().getBoxPath();
        if (!TextUtils.isEmpty(result)) {
            // The first and last characters are removed whenever a '[' appears anywhere in the
            // string, so the stored text must start and end with its brackets.
            if (result.contains("[")) {
                result = result.substring(1, result.length() - 1);
            }
            String[] safeArray = result.split(",");
            cells = new LinkedList<MaterialLockView.Cell>();
            for (String s : safeArray) {
                s = s.replace("(", "");
                s = s.replace(")", "");
                String[] rc = s.split("&");
                cells.add(MaterialLockView.Cell.of(Integer.parseInt(rc[0].trim()), Integer.parseInt(rc[1].trim())));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The link's current text decides its role: the restart text set by handlePattern resets
        // the set/confirm flow, and any other text opens the forgot-password screen.
        if (v.getId() == R.id.g5) {
            if (((TextView) v).getText().equals(getString(R.string.q2))) {
                lockView.clearPattern();
                // The prompt after a restart depends on lock type: type 2 gets its new-pattern
                // prompt back, and every other type gets the lock type 0 prompt.
                messageView.setText(lockType == 2 ? R.string.xe : R.string.fu);
                forgetPasswordView.setVisibility(View.GONE);
                firstPattern = null;
            } else { // 忘记密码
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                // The caller is forwarded so ForgetPasswordActivity can tell the safe-box flow (2)
                // from the other one.
                intent.putExtra("fromLockOrSafe", source);
                startActivity(intent);
            }
        }
    }

}
