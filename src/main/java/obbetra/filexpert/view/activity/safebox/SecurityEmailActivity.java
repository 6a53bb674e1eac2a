/*
 * Collects an email address and stores it where the caller's flow keeps it. Source 2 writes the
 * address to SafeBoxDatabase and posts fragment request 17408. Any other source writes it, passed
 * through StreamUtils.encode, to the "cryptoguard_email" preference.
 * SafeBoxLockActivity.handlePattern opens it: with extra 2 from the safe-box path, and with no
 * extra otherwise. Invalid input keeps the screen open with a field error.
 */
package obbetra.filexpert.view.activity.safebox;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class SecurityEmailActivity extends AppCompatActivity {
    private MaterialEditText emailInput;
    private int source; // 调用方

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 最外层窗口的背景
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing both window backgrounds leaves only the layout's own drawing visible, as on the
        // lock screen.
        window.getDecorView().setBackgroundDrawable(null);

        ThemeHelper.applySkinTheme(this);

        // The layout must be set before any findViewById call below, or those lookups would return
        // null.
        setContentView(R.layout.a_);

        emailInput = (MaterialEditText) findViewById(R.id.g1);

        // A missing extra defaults to 1, which routes the address into the preference store.
        source = getIntent().getIntExtra("fromLockOrSafe", 1);

        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ek);
        toolbar.setTitleTextAppearance(this, R.style.co);
        toolbar.setNavigationIcon(R.drawable.h2);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.fg));

        toolbar.setTitle(R.string.qy);

        Button sureButton = (Button) findViewById(R.id.fz);
        // The confirm button is made visible explicitly here.
        sureButton.setVisibility(View.VISIBLE);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString();
                // The empty check runs before the validator, so an empty field is rejected without
                // calling EmailValidator.
                if (!TextUtils.isEmpty(email) && EmailValidator.isValid(email)) {
                    if (source == 2) {
                        // The address is stored as typed, without the trim that SafeBoxHelper's
                        // dialog applies.
                        SafeBoxDatabase.getInstance().saveEmailPath(email);
                        UiEvents.addFragment(17408, 0, R.string.qg);
                    } else {
                        String s = StreamUtils.encode(email);
                        PreferenceUtils.putString3(SecurityEmailActivity.this, "cryptoguard_email", s);
                    }
                    // The screen closes only after a valid address has been stored; errors keep it
                    // open.
                    finish();
                } else {
                    emailInput.setError(getString(R.string.hh));
                }
            }
        });
    }
}
