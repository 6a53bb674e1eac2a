/*
 * Shows a completion dialog for a finished download, with the file name and destination directory
 * taken from the intent extras. A missing or empty destPath closes the activity at once; a missing
 * fileName only leaves the name text blank. The dialog reuses the extract-finish layout with its
 * prefix relabelled. The destination text, both buttons and key events are handed to listener
 * classes that receive this activity.
 */
package obbetra.filexpert.activity.download;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import obbetra.filexpert.R;
import obbetra.filexpertcore.dialog.FeDialog;

public class DownloadFininshActivity extends AppCompatActivity {

  private FeDialog.Builder dialogBuilder;
  public FeDialog dialog;
  private String fileName;
  String destPath;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    if (getSupportActionBar() != null)
      getSupportActionBar().hide();
    if (getIntent() == null) {
      this.finish();
    }

    fileName = getIntent().getStringExtra("fileName");
    destPath = getIntent().getStringExtra("destPath");
    if (TextUtils.isEmpty(destPath)) {
      this.finish();
      return;
    }

    dialogBuilder = new FeDialog.Builder(this);
    dialogBuilder.setTitle(R.string.download_statu_succ);

    // The layout is inflated without a parent because the dialog builder hosts it as its content
    // view.
    LayoutInflater inflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View extractTipView = inflater.inflate(R.layout.extract_finish_dlg_layout, null);
    dialogBuilder.setView(extractTipView);
    TextView prefixTip = (TextView) extractTipView.findViewById(R.id.prefix_extract_dir_tv);
    // Replaces the layout's extraction wording with download wording; the file name and directory
    // views are reused unchanged.
    prefixTip.setText(R.string.download_to);

    TextView filenameTv = (TextView) extractTipView.findViewById(R.id.filename_tv);
    TextView extractDirTv = (TextView) extractTipView.findViewById(R.id.extract_dir_tv);
    filenameTv.setText(fileName);
    extractDirTv.setText(destPath);
    // Tapping the destination path goes to its own listener, separate from the dialog buttons.
    extractDirTv.setOnClickListener(new DestPathClickListener(this));

    dialogBuilder.setPositiveButton(R.string.extract_check, new ExtractCheckListener(this));
    dialogBuilder.setNegativeButton(R.string.cancel, new FinishCancelListener(this));

    dialog = dialogBuilder.create();
    dialog.setOnKeyListener(new FinishKeyListener(this));
    // Touching outside does nothing, so only the buttons or the key listener can close the dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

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

}
