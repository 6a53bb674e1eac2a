/*
 * Collects a feedback message with an email, a title, a body and an optional gallery image, and
 * posts it to the feedback URL. The activity and its nested fragment share three static fields:
 * the chosen image file, the loading dialog and the fragment instance. Static helpers and activity
 * callbacks reach the fragment's views through these fields, and onDestroy clears them. Clicking
 * the image starts a gallery pick with request code 10. onActivityResult resolves the picked file
 * and stores it, and buildImageJson encodes that file when the form is sent. submitFeedback
 * validates and truncates the input, shows a loading dialog and posts asynchronously. Its
 * callbacks move to the main thread to hide the dialog and either close the screen or show an
 * error.
 */
package obbetra.filexpert.view.activity.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpertcore.utils.http.ApiUrls;
import obbetra.filexpert.util2.BitmapUtils;
import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.view.activity.BaseToolbarActivity;
import obbetra.filexpert.view.activity.HostedFragment;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;

public class FeedbackActivity extends BaseToolbarActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * The attachment, or null for none. It is set only when the picked file exists, cleared by the
     * remove option and by onDestroy, and read by buildImageJson and the fragment's image click.
     */
    private static File selectedImage = null;
    /**
     * Built anew on each submission. onDestroy cancels it so it does not outlive the screen.
     */
    private static LoadingDialog progressDialog = null;
    /**
     * Set in createContentFragment and nulled in onDestroy. The static helpers and
     * onActivityResult dereference it, so they must run only between those two points.
     */
    private static FeedbackFragment feedbackFragment = null;

    /**
     * Re-encodes the image at path as JPEG at quality 10 of 100 to keep the upload small.
     * Base64.DEFAULT inserts line breaks into the output.
     */
    public static String encodeImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Shown only once an image is chosen. It offers a new pick or removal of the current image,
     * and each option dismisses the current dialog through DialogManager.
     */
    public static void showImageChooser() {
        View dialogView = View.inflate(feedbackFragment.getActivity(), R.layout.cd, null);
        TextView pickView = (TextView) dialogView.findViewById(R.id.ko);
        TextView removeView = (TextView) dialogView.findViewById(R.id.l7);
        pickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity with request code 10, so the result arrives in
                // FeedbackActivity.onActivityResult, which checks for that code.
                feedbackFragment.getActivity().startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10);
                DialogManager.dismissCurrent();
            }
        });
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field alone drops the attachment; the thumbnail is reset so the
                // form matches what will be sent.
                FeedbackActivity.selectedImage = null;
                feedbackFragment.imageView.setImageResource(R.mipmap.c);
                DialogManager.dismissCurrent();
            }
        });
        DialogView.Builder builder = new DialogView.Builder(feedbackFragment.getActivity());
        builder.setCustomView(dialogView);
        DialogManager.showDialog(feedbackFragment.getActivity(), builder.create());
    }

    /**
     * Returns an array holding zero or one object, keyed by file name. For example, a chosen
     * "a.jpg" gives [{"a.jpg":"data:image/jpeg;base64,..."}], and no image gives []. On a
     * JSONException the trace is printed and the array built so far is returned.
     */
    public static JSONArray buildImageJson() {
        JSONArray array = new JSONArray();
        try {
            if (selectedImage != null) {
                JSONObject imageJson = new JSONObject();
                imageJson.put(selectedImage.getName(), "data:image/jpeg;base64," + encodeImage(selectedImage.getPath()));
                array.put(imageJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.s3);
    }

    @Override
    public Fragment createContentFragment() {
        // Kept in the static field so that showImageChooser, buildImageJson's callers and
        // onActivityResult can reach this fragment's views.
        feedbackFragment = new FeedbackFragment();
        return feedbackFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // request code 10: image picked from the gallery
        if (requestCode == 10 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            // Asks the content provider for the MediaStore "_data" column, which holds the file
            // path.
            String[] projection = new String[]{"_data"};
            Cursor cursor = getContentResolver().query(data, projection, null, null, null);
            String path = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                // An empty result makes moveToFirst false, and a missing column gives an index of
                // -1. Either case leaves path null, so nothing is attached.
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            } else {
                path = data.getEncodedPath();
                if (path.startsWith("file://")) {
                    path = path.substring(path.indexOf("file://") + "file://".length());
                }
            }
            // Only an existing, non-empty path becomes the attachment. The thumbnail is a sampled
            // decode with the arguments 100 and 100, while the full file is re-encoded later, at
            // send time.
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    feedbackFragment.imageView.setImageBitmap(BitmapUtils.decodeSampledFile(file, 100, 100));
                    selectedImage = file;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The view with id fz submits the form. Any other click routed here, such as a toolbar
        // click, closes the screen.
        switch (view.getId()) {
            case R.id.fz:
                feedbackFragment.submitFeedback();
                break;
            default:
                this.activity.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // The window background and the decor background are both made transparent before the
        // theme and layout are applied.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundDrawable(null);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.gc);
        this.activity = this;
        handleIntent(getIntent());
        setupToolbar();
        hideOptionButton();
        attachContentFragment();
        initFloatingButton();
        // The option button is configured after the base setup calls. Its clicks come back to
        // onClick above.
        this.optionButton.setText(R.string.r5);
        this.optionButton.setVisibility(View.VISIBLE);
        this.optionButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel2();
        }
        // Clearing the statics means a later launch starts with no attachment and no reference to
        // a destroyed fragment.
        selectedImage = null;
        feedbackFragment = null;
    }

    public static class FeedbackFragment extends HostedFragment implements View.OnClickListener {
        private EditText emailInput;
        private EditText titleInput;
        private EditText contentInput;
        private ImageView imageView;

        /**
         * Checks the email (it must be non-empty and pass EmailValidator), then the title, then
         * the body. The first failure shows its toast and sends nothing. Values that pass are cut
         * to 2000, 100 and 50 characters, so a 2500-character body is sent as its first 2000
         * characters.
         */
        public void submitFeedback() {
            // While the screen is alive this is the same fragment as this. Its activity is
            // captured as final for the callbacks below.
            final Activity activity = FeedbackActivity.feedbackFragment.getActivity();
            String content = this.contentInput.getText().toString().trim();
            String email = this.emailInput.getText().toString().trim();
            String title = this.titleInput.getText().toString().trim();
            if (TextUtils.isEmpty(email) || !EmailValidator.isValid(email)) {
                ToastHelper.showSuccessToast(this.host, R.string.hh);
            } else if (TextUtils.isEmpty(title)) {
                ToastHelper.showSuccessToast(this.host, R.string.hp);
            } else if (TextUtils.isEmpty(content)) {
                ToastHelper.showSuccessToast(this.host, R.string.hj);
            } else {
                if (content.length() > 2000) {
                    content = content.substring(0, 2000);
                }
                if (email.length() > 100) {
                    email = email.substring(0, 100);
                }
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                // GONE hides the dialog's action button. Any key on the dialog, not only back,
                // hides it and closes the screen 300 ms later.
                FeedbackActivity.progressDialog = new LoadingDialog.LoadingDialogBuilder(activity).setActionVisibility(View.GONE).setMessage(getString(R.string.r9)).setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        FeedbackActivity.progressDialog.hide();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        }, 300);
                        return true;
                    }
                }).build();
                FeedbackActivity.progressDialog.show();
                // The request body comes from StatsReporter.buildFeedbackRequest, using the
                // truncated fields and the image array. The image is Base64-encoded at this point,
                // on the calling thread.
                HttpUtils.asyncPost(ApiUrls.getFeedbackUrl(), null, StatsReporter.buildFeedbackRequest(getContext(), content, title, email, FeedbackActivity.buildImageJson()), new HttpUtils.HttpCallback() {
                    @Override
                    public void onResponse(Response response) {
                        // The response is re-emitted on the main thread because the handler
                        // touches the dialog, the toast and the activity.
                        Observable.just(response).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Response>() {
                            public void handleResponse(Response response) {
                                FeedbackActivity.progressDialog.hide();
                                // The screen closes one second after any response; the toast
                                // appears only when isSuccessful() is true.
                                if (response.isSuccessful()) {
                                    ToastHelper.showInfoToast(activity, R.string.hd);
                                }
                                Observable.timer(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                                    public void onTimerFinished(Long tick) {
                                        activity.finish();
                                    }

                                    @Override
                                    public void call(Long tick) {
                                        onTimerFinished(tick);
                                    }
                                });
                            }

                            @Override
                            public void call(Response response) {
                                handleResponse(response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException iOException) {
                        // The value 0 only carries the switch to the main thread. On failure the
                        // dialog hides and an error toast shows, while the screen stays open so
                        // the user can resend.
                        Observable.just(Integer.valueOf(0)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                            public void handleFailure(Integer num) {
                                FeedbackActivity.progressDialog.hide();
                                ToastHelper.showSuccessToast(FeedbackFragment.this.host, R.string.he);
                            }

                            @Override
                            public void call(Integer num) {
                                handleFailure(num);
                            }
                        });
                    }
                });
            }
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            // Inflated without attaching; the host adds the view itself.
            return layoutInflater.inflate(R.layout.ce, viewGroup, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle bundle) {
            super.onViewCreated(view, bundle);
            this.emailInput = (EditText) view.findViewById(R.id.l8);
            this.contentInput = (EditText) view.findViewById(R.id.l_);
            this.titleInput = (EditText) view.findViewById(R.id.l9);
            this.imageView = (ImageView) view.findViewById(R.id.la);
            // The title starts with a default text from resources. The email is prefilled only
            // when the cached user email is non-empty and valid.
            this.titleInput.setText(getString(R.string.hk));
            this.imageView.setOnClickListener(this);
            String savedEmail = DaoManager.getCacheDao().getUserEmail();
            if (!TextUtils.isEmpty(savedEmail) && EmailValidator.isValid(savedEmail)) {
                this.emailInput.setText(savedEmail);
            }
        }

        @Override
        public void onClick(View view) {
            // The first click goes straight to the gallery. Once an image is attached, the click
            // opens the chooser to replace or remove it instead.
            switch (view.getId()) {
                case R.id.la:
                    if (FeedbackActivity.selectedImage == null) {
                        getActivity().startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10);
                        return;
                    } else {
                        FeedbackActivity.showImageChooser();
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
