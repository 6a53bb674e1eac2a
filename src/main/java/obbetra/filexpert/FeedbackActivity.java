/*
 * Collects a feedback form (message and contact email, plus a subject and user name outside the
 * SimpChinese language build). It checks the fields live as the user types and again on submit. On
 * submit it hands the trimmed, length-capped values to a background FeedbackSendThread and closes.
 * onCreate must bind the four EditText fields before setupFieldListeners attaches focus and text
 * watchers to them. The send methods wrap form and app details from FeApp.getAppInfo in a JSON
 * envelope, with a Type tag and a nested Data object, and post it through NetworkUtils.postJson.
 * Errors appear inline through showFieldError, which falls back to a message popup.
 */
package obbetra.filexpert;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.EditText;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.statistics.AppInfo2;
import obbetra.filexpert.util.AppContextInfo;
import obbetra.filexpert.util.DeviceInfo;
import obbetra.filexpert.util.NetworkUtils;

public class FeedbackActivity extends Activity {
    EditText messageEdit;
    EditText emailEdit;
    EditText subjectEdit;
    EditText usernameEdit;
    private ActionBar actionBar;

    /**
     * Builds a Feedback-typed envelope. The top level carries Type, Code and PID, while Data
     * carries the app name, version and language, with the text under Info. Contact is added only
     * for a non-null, non-empty email, so a blank field leaves the key out entirely.
     */
    private void sendFeedback(String feedback, String email) throws JSONException {
        AppInfo2 ai = FeApp.getAppInfo();

        JSONObject all = new JSONObject();
        JSONObject data = new JSONObject();
        all.put("Data", data);
        all.put("Type", "Feedback");
        all.put("Code", ai.code);
        all.put("PID", "YOUR_PRODUCT_ID");

        data.put("Name", ai.name);
        data.put("Version", ai.version);
        data.put("Language", ai.language);
        if (email != null && email.length() != 0) {
            data.put("Contact", email);
        }
        data.put("Info", feedback);
        NetworkUtils.postJson(all, AppContextInfo.from(getApplication()));
    }

    /**
     * Builds an OsTickets-typed envelope with the same top-level keys as sendFeedback. Data also
     * carries the OS version, device model and distribution channel, and every form field is put
     * unconditionally. JSONObject.put with a null value removes the key, so a null argument simply
     * drops that entry from Data.
     */
    final void sendOsTicket(String msg, String contact, String subName, String subject)
            throws JSONException {
        AppInfo2 ai = FeApp.getAppInfo();

        JSONObject all = new JSONObject();
        JSONObject data = new JSONObject();
        all.put("Data", data);
        all.put("Type", "OsTickets");
        all.put("Code", ai.code);
        all.put("PID", "YOUR_PRODUCT_ID");

        data.put("Name", ai.name);
        data.put("Version", ai.version);
        data.put("OS", DeviceInfo.getOsVersion());
        data.put("Device", android.os.Build.MODEL);

        data.put("Message", msg);
        data.put("Subject", subject);
        data.put("Email", contact);
        data.put("UserName", subName);
        // The channel is looked up with the FileLister instance as its context, not with this
        // activity.
        data.put("Channel", ChannelHelper.getChannel(FileLister.getInstance()));
        NetworkUtils.postJson(all, AppContextInfo.from(getApplication()));
    }

    /**
     * Opens the form from another activity; the intent names this class through the application
     * context and the caller's startActivity launches it.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), FeedbackActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Shows errorString as the field's inline error, and does nothing for a null field. In the
     * fallback path an empty errorString shows nothing at all.
     */
    private void showFieldError(EditText vToFindNext, String errorString) {
        if (vToFindNext != null) {
            try {
                vToFindNext.setError(errorString);
            } catch (NoSuchMethodError e) {
                // setError is missing on some platforms; fall back to a message
                if (!TextUtils.isEmpty(errorString)) {
                    obbetra.filexpert.util.AppUtils.showMessage(FeedbackActivity.this, errorString);
                }
            }
        }
    }

    /**
     * Attaches live checks to the four fields, so it must run after onCreate has bound them, since
     * each field is dereferenced here. Focus listeners check when a field is left; text watchers
     * check after every edit. Both only display errors: nothing here blocks input or submission.
     */
    public void setupFieldListeners() {
        emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                } else {
                    // 离开时。对email内容进行验证
                    String email = emailEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(email)
                            && !email
                                    .matches("^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
                        showFieldError(emailEdit, getString(R.string.feedback_email_error));
                    }
                }
            }

        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Warns once the text reaches 100 characters; the text itself is not cut here,
                    // only later when btnOK caps it.
                    if (s.length() >= 100) {
                        showFieldError(emailEdit, getString(R.string.contact_email_too_long));
                    }
                }
            }
        });

        messageEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                } else {
                    String msg = messageEdit.getText().toString().trim();
                    // A message left empty, or holding only whitespace once trimmed, shows the
                    // content prompt.
                    if (TextUtils.isEmpty(msg)) {
                        showFieldError(messageEdit, getString(R.string.feedback_content));

                    }
                }
            }
        });

        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns from 2000 characters on; typing continues, and btnOK later keeps only the
                // first 2000.
                if (s == null || TextUtils.isEmpty(s)) {
                } else if (s.length() >= 2000) {
                    showFieldError(messageEdit, getString(R.string.contact_disc_too_long));
                }
            }
        });


        subjectEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                } else {
                    String subject = subjectEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(subject)) {
                        showFieldError(subjectEdit, getString(R.string.feedback_subject_warning));
                    }
                }
            }
        });

        subjectEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Subject and user name share a 50-character warning threshold here and a
                // 50-character cap in btnOK.
                if (s == null || TextUtils.isEmpty(s)) {
                } else if (s.length() >= 50) {
                    showFieldError(subjectEdit, getString(R.string.contact_title_too_long));
                }
            }
        });

        usernameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                } else {
                    String username = usernameEdit.getText().toString().trim();
                    // Listeners are attached to subject and user name even when onCreate leaves
                    // those fields at their layout visibility.
                    if (TextUtils.isEmpty(username)) {
                        showFieldError(usernameEdit, getString(R.string.feedback_username_warning));
                    }
                }
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || TextUtils.isEmpty(s)) {
                } else if (s.length() >= 50) {
                    showFieldError(usernameEdit, getString(R.string.contact_uname_too_long));
                }
            }
        });
    }

    /**
     * Empties all four fields. Each setText fires the text watchers, but their checks skip empty
     * text, so clearing raises no errors.
     */
    public void btnClear(View view) {
        messageEdit.setText("");
        emailEdit.setText("");
        subjectEdit.setText("");
        usernameEdit.setText("");
    }

    /**
     * Validates in a fixed order and stops at the first failure, focusing that field and showing
     * its cursor and error. Outside the SimpChinese build, subject, message and user name are
     * required in that order; inside it, only the message is. In both builds the email is then
     * required and must match the same pattern the focus check uses.
     */
    public void btnOK(View view) {
        // Each value is trimmed, so whitespace-only input counts as empty in the checks below.
        String msg = messageEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String subject = subjectEdit.getText().toString().trim();
        String username = usernameEdit.getText().toString().trim();

        // The language string resource decides which build's rules apply.
        if (!getString(R.string.language).equals("SimpChinese")) { // 海外版
            if (subject == null || subject.length() == 0) {
                subjectEdit.requestFocus();
                subjectEdit.setCursorVisible(true);
                showFieldError(subjectEdit, getString(R.string.feedback_subject_warning));
                return;
            } else if (msg == null || msg.length() == 0) {// 问题描述
                messageEdit.requestFocus();
                messageEdit.setCursorVisible(true);
                showFieldError(messageEdit, getString(R.string.feedback_content));
                return;
            } else if (username == null || username.length() == 0) {
                usernameEdit.requestFocus();
                usernameEdit.setCursorVisible(true);
                showFieldError(usernameEdit, getString(R.string.feedback_username_warning));
                return;
            }
        } else {
            if (msg == null || msg.length() == 0) {
                messageEdit.requestFocus();
                messageEdit.setCursorVisible(true);
                showFieldError(messageEdit, getString(R.string.feedback_content));
                return;
            }
        }

        if (email == null || email.length() == 0) {
            emailEdit.requestFocus();
            emailEdit.setCursorVisible(true);
            showFieldError(emailEdit, getString(R.string.feedback_email_warning));
            return;
        } else if (!email
                .matches("^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
            emailEdit.requestFocus();
            emailEdit.setCursorVisible(true);
            showFieldError(emailEdit, getString(R.string.feedback_email_error));
            return;
        }

        // Caps each field by keeping its leading characters: a 2500-character message is sent as
        // its first 2000, an email over 100 as its first 100, and a subject or user name over 50
        // as its first 50.
        if (msg.length() > 2000) {
            msg = msg.substring(0, 2000).toString();
        }
        if (email.length() > 100) {
            email = email.substring(0, 100).toString();
        }
        if (subject.length() > 50) {
            subject = subject.substring(0, 50).toString();
        }

        if (username.length() > 50) {
            username = username.substring(0, 50).toString();
        }

        // Sending runs on a separate thread given this activity and the four capped values. The
        // toast and finish follow at once, without waiting for any send result.
        Thread s = new FeedbackSendThread(this, msg, email, subject, username);
        s.start();

        obbetra.filexpert.util.AppUtils.showToast(R.string.feedback_alert);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears fullscreen so the form shows with the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (ChannelHelper.getChannel(this).equals("wangxun")
                && "amazon".equals("officialwangxun")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.feedback);
        // A saved email is prefilled only when it matches the validation pattern, so a malformed
        // stored value leaves the field empty.
        String email = FeApp.getSettings().getEmail();
        emailEdit = (EditText) findViewById(R.id.fb_user_mail);
        if (email != null
                && email.matches("^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
            emailEdit.setText(FeApp.getSettings().getEmail());
        }
        messageEdit = (EditText) findViewById(R.id.fb_msg);
        subjectEdit = (EditText) findViewById(R.id.fb_subject);
        usernameEdit = (EditText)findViewById(R.id.fb_username);

        // Subject and user name become visible only outside SimpChinese, matching the longer rule
        // set in btnOK; otherwise they keep whatever visibility the layout gives them.
        if (!getString(R.string.language).equals("SimpChinese")) { // 海外版
            subjectEdit.setVisibility(View.VISIBLE);
            usernameEdit.setVisibility(View.VISIBLE);
        }

        setupFieldListeners();
        // The action bar may be null, so the title and up arrow are set only when it exists.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.feedback_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The up arrow closes the form without sending; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
