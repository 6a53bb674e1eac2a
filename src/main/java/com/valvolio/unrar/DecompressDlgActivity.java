/*
 * Builds and shows the extract dialog for one archive file, then starts the matching progress task
 * when the positive button is pressed. Files ending in zip, apk, jar, war or ear use ZIP mode, and
 * every other extension uses RAR mode. The constructor inflates the layout and fills the
 * destination field with the received-files directory. For RAR mode it probes the archive once to
 * decide whether the password row is shown, and it hides the encoding choices. The button listener
 * reads the destination field, the password and the checked encoding only when pressed, so edits
 * made while the dialog is open are used.
 */
package com.valvolio.unrar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.valvolio.unrar.rarProgress.UnRarProgressTaskAct;
import com.valvolio.unrar.zipProgress.ZipProgressTaskAct;

import de.innosystec.unrar.Archive;

import java.io.File;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.RadioButton;

import obbetra.filexpert.R;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class DecompressDlgActivity {

    /**
     * Static, so code outside this instance can reach the destination field; each new dialog
     * replaces the reference.
     */
    public static EditText path;
    private static int ZIP_MODE = 1;
    private static int RAR_MODE = 2;
    private View v;
    private File target;
    private int mode;

    private RadioGroup rg;
    /**
     * Stays false if opening the archive throws, so a RAR that cannot be probed shows no password
     * row and extraction starts with an empty password.
     */
    private boolean needPass = false;
    private RelativeLayout passLayout;
    private Button chooseLocation;
    private EditText pass;

    public DecompressDlgActivity(final Activity context, File zipFile) {

        // Extension test only; for example "photos.7z" or "data.tar" fall to RAR mode and go to
        // the RAR task.
        if (FileOperator.extendFileNameCompare(zipFile, "zip") || FileOperator.extendFileNameCompare(zipFile, "apk")
                || FileOperator.extendFileNameCompare(zipFile, "jar") || FileOperator.extendFileNameCompare(zipFile, "war")
                || FileOperator.extendFileNameCompare(zipFile, "ear")) {
            mode = ZIP_MODE;
        } else {
            mode = RAR_MODE;
        }
        target = zipFile;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.decompress, null);
        path = (EditText) v.findViewById(R.id.et_zip_path);
        path.setText(getDefaultPath());

        passLayout = (RelativeLayout) v.findViewById(R.id.unrar_pass);
        pass = (EditText) v.findViewById(R.id.input_pass_et);

        chooseLocation = (Button) v.findViewById(R.id.chooseLocation);
        chooseLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, FileDialog.class);
                i.putExtra("START_PATH", FeUtil.getStartDir());
                i.putExtra("selectFilePathMode", "selectFileUnrarActivity");
                context.startActivity(i);
            }
        });

        rg = (RadioGroup) v.findViewById(R.id.rg_encodings);
        if (mode == RAR_MODE) {
            Archive a = null;
            try {
                // Opened only to read isPass; needPass becomes true when isPass returns false, and
                // the finally block closes the archive either way.
                a = new Archive(target, "", true);
                if (a == null || !a.isPass()) {
                    needPass = true;
                } else {
                    needPass = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (a != null) {
                    try {
                        a.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // RAR extraction takes no encoding, so the radio group is hidden and getEncoding is
            // reached only in ZIP mode.
            rg.setVisibility(View.GONE);
            if (needPass)
                passLayout.setVisibility(View.VISIBLE);
        }

        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mode == ZIP_MODE) {
                    ZipProgressTaskAct zipProgressTaskAct = new ZipProgressTaskAct(context, target.getPath(), path.getText().toString(), 2);

                    zipProgressTaskAct.setEncode(getEncoding());
                    zipProgressTaskAct.execute();
                } else if (mode == RAR_MODE) {
                    String mPassString = "";
                    if (needPass)
                        mPassString = pass.getText().toString().trim();
                    // An empty password string selects the no-password path of the RAR task.
                    new UnRarProgressTaskAct(context, new File(target.getPath()), new File(path
                            .getText().toString()), mPassString).execute();
                }
            }
        };

        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(R.string.unzip).setView(v).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.Okay, l);

        b.show();
    }

    /**
     * Creates the directory and any missing parents when it is absent; the mkdirs result is not
     * checked, so the returned path may still not exist.
     */
    public static String getDefaultPath() {
        String path = FeUtil.getReceivedFilesDirName();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Returns the label of the checked radio button as the encoding name; a button must be checked
     * in the group, because the view found for the id is used without a null test.
     */
    private String getEncoding() {
        int id = rg.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) v.findViewById(id);
        return rb.getText().toString();
    }

}
