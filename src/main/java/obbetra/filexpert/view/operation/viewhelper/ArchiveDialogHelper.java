/*
 * Builds the archive dialogs of the file browser: an open-result prompt, the compress form, the
 * extract form and a masked text prompt. Each public method inflates a layout, wires listeners to
 * local views and passes the finished dialog to DialogManager, which shows and dismisses it. The
 * compress and extract forms can open ChoiceFileActivity with request code 9 to pick a destination
 * folder. Before opening it, they gather the form values under the same keys their own Bundle
 * argument is read with, so a form can be rebuilt with earlier values. Confirming a form packs its
 * values into a Bundle and starts the work through the OperationPresenter singleton, with code 27
 * for compress and 28 for extract.
 */
package obbetra.filexpert.view.operation.viewhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import obbetra.filexpert.R;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.view.activity.choicefile.ChoiceFileActivity;
import obbetra.filexpert.view.adapter.TabTitleAdapter;
import obbetra.filexpert.view.callback.ItemActionListener;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class ArchiveDialogHelper {

    /**
     * Shows a message line filled from title, with path below it. Tapping the path and pressing
     * the positive button both call showArchiveInfo, which opens that path in the browser. The
     * neutral button only dismisses. msgId is a string resource used as the dialog title.
     */
    public static void showOpenPathDialog(final Activity activity, int msgId, String title, final String path) {

        View view = LayoutInflater.from(activity).inflate(R.layout.c_, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.l0);
        tvMessage.setText(title);
        TextView tvArchiveName = (TextView) view.findViewById(R.id.l2);
        tvArchiveName.setText(path);
        tvArchiveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArchiveInfo(activity, path);
            }
        });

        DialogView.Builder builder = new DialogView.Builder(activity);
        DialogView dialog = builder.setTitleRes(msgId)
                .setCustomView(view)
                .setPositiveButtonRes(R.string.gu, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        showArchiveInfo(activity, path);
                    }
                })
                .setNeutralButtonRes(R.string.cm, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.dismissCurrent();
                    }
                }).create();

        DialogManager.showDialog(activity, dialog);
    }

    /**
     * Opens the compress form for the FileInfo items in list. When bundle is null, the default
     * name comes from the first item, so list must then hold at least one FileInfo. An empty
     * destPath also reads the first item. A non-null bundle restores an earlier form state.
     * fragment supplies the selection count used to reset the toolbar on confirm, so it must not
     * be null.
     */
    public static void showCompressDialog(final Activity activity, List list, Bundle bundle, String destPath, final HomeFragment fragment) {
        View view = LayoutInflater.from(activity).inflate(R.layout.at, null);
        final TextView tvDestPath = (TextView) view.findViewById(R.id.i2);
        final CheckBox ckbDisplayPassword = (CheckBox) view.findViewById(R.id.i8);
        final CheckBox ckbDeleteAfter = (CheckBox) view.findViewById(R.id.i4);
        final EditText edtPassword = (EditText) view.findViewById(R.id.i7);
        final EditText edtFileName = (EditText) view.findViewById(R.id.hs);
        final TextView tvPassword = (TextView) view.findViewById(R.id.i6);
        ImageView imageBrowser = (ImageView) view.findViewById(R.id.i3);
        final RelativeLayout rlCompressLevel = (RelativeLayout) view.findViewById(R.id.hx);
        final Spinner spiterCompressLevel = (Spinner) view.findViewById(R.id.hz);
        final Spinner spTypeCompressfile = (Spinner) view.findViewById(R.id.hv);

        //压缩级别
        List<String> compressLevels = Arrays.asList(activity.getResources().getStringArray(R.array.g));
        TabTitleAdapter levelAdapter = new TabTitleAdapter(compressLevels, activity);
        spiterCompressLevel.setAdapter(levelAdapter);
        // Position 2 is the default compression level. It is used on a fresh form and as the
        // fallback when a restored bundle has no "compress_level".
        spiterCompressLevel.setSelection(2);

        //压缩方式
        List<String> compressTypes = Arrays.asList(activity.getResources().getStringArray(R.array.f));
        TabTitleAdapter typeAdapter = new TabTitleAdapter(compressTypes, activity);
        spTypeCompressfile.setAdapter(typeAdapter);
        spTypeCompressfile.setSelection(0);


        String fileName = "";
        String defaultPassword = "";
        // 1 = zip, 2 = 7z, 3 = tar
        final AtomicInteger archiveType = new AtomicInteger(1);
        if (bundle != null) {
            //恢复之前的状态
            fileName = bundle.getString("file_name");
            boolean displayPassword = bundle.getBoolean("display_password");
            int type = bundle.getInt("archive_type");
            defaultPassword = bundle.getString("password");

            // A restored "delete_after" defaults to false and a restored level defaults to
            // position 2, so a bundle missing those keys behaves like a fresh form.
            archiveType.set(type);
            ckbDeleteAfter.setChecked(bundle.getBoolean("delete_after", false));
            spiterCompressLevel.setSelection(bundle.getInt("compress_level", 2));
            // When display_password is true, the checkbox is also made visible and checked. The
            // input-type line after this block reads that checked state to show the password in
            // clear.
            if (displayPassword) {
                ckbDisplayPassword.setVisibility(View.VISIBLE);
                ckbDisplayPassword.setChecked(true);
            }
            // A restored type of 2 or 3 moves the spinner to position type minus one and disables
            // the level and password controls, as the spinner listener does. Any other value
            // leaves the spinner at position 0 with everything enabled.
            switch (type) {
                case 1:
                    spTypeCompressfile.setSelection(0);
                    break;
                case 2:
                    spTypeCompressfile.setSelection(1);
                    setCompressOptionsEnabled(rlCompressLevel, spiterCompressLevel, false);
                    setPasswordOptionsEnabled(tvPassword, edtPassword, ckbDisplayPassword, ckbDisplayPassword, false);
                    break;
                case 3:
                    spTypeCompressfile.setSelection(2);
                    setCompressOptionsEnabled(rlCompressLevel, spiterCompressLevel, false);
                    setPasswordOptionsEnabled(tvPassword, edtPassword, ckbDisplayPassword, ckbDisplayPassword, false);
                    break;
            }
        } else {
            //第一次打开
            fileName = ((FileInfo) list.get(0)).getName();
            // On a fresh form, the default name is the first item's name without its last
            // extension. "report.pdf" gives "report" and "a.tar.gz" gives "a.tar". A name with no
            // dot, or one starting with a dot such as ".bashrc", is kept whole.
            if (!fileName.startsWith(".") && fileName.contains(".")) {   //以后缀命名
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
        }

        edtFileName.setText(fileName);
        // Selecting the whole name lets typing replace it at once.
        edtFileName.selectAll();

        // A null or empty destPath falls back to the parent folder of the first item, so by
        // default the archive is written beside its source.
        tvDestPath.setText(TextUtils.isEmpty(destPath) ? FileUtils.getParentPath(((FileInfo) list.get(0)).getPath3()) : destPath);
        edtPassword.setText(defaultPassword);
        // Starts masked unless restored as visible. The display-password checkbox switches between masked and visible.
        edtPassword.setInputType(ckbDisplayPassword.isChecked() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Changing the input type keeps the typed text and only toggles masking. The extract form
        // uses the same handler.
        ckbDisplayPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckbDisplayPassword.isChecked()) {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Maps spinner positions 0, 1 and 2 to archive types 1, 2 and 3. Only position 0 keeps the
        // compression level and password controls enabled; the other two disable both groups.
        spTypeCompressfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        archiveType.set(1);
                        setCompressOptionsEnabled(rlCompressLevel, spiterCompressLevel, true);
                        setPasswordOptionsEnabled(tvPassword, edtPassword, ckbDisplayPassword, ckbDisplayPassword, true);
                        break;
                    case 1:
                        archiveType.set(2);
                        setCompressOptionsEnabled(rlCompressLevel, spiterCompressLevel, false);
                        setPasswordOptionsEnabled(tvPassword, edtPassword, ckbDisplayPassword, ckbDisplayPassword, false);
                        break;
                    case 2:
                        archiveType.set(3);
                        setCompressOptionsEnabled(rlCompressLevel, spiterCompressLevel, false);
                        setPasswordOptionsEnabled(tvPassword, edtPassword, ckbDisplayPassword, ckbDisplayPassword, false);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The destination text and the browse icon do the same thing. Each snapshots the form and
        // opens the folder chooser at the folder currently shown, using the type last set in
        // archiveType.
        tvDestPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCompressTask(activity, edtPassword, edtFileName, ckbDisplayPassword, spiterCompressLevel, ckbDeleteAfter, tvDestPath.getText().toString(), archiveType.get());
            }
        });

        imageBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCompressTask(activity, edtPassword, edtFileName, ckbDisplayPassword, spiterCompressLevel, ckbDeleteAfter, tvDestPath.getText().toString(), archiveType.get());
            }
        });

        DialogView.Builder builder = new DialogView.Builder(activity);
        builder.setTitleRes(R.string.cs)
                .setCustomView(view)
                .setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {

                        // A name that is blank after trimming sets an error on the field and
                        // returns before anything is dismissed or started, so the form stays open.
                        if (TextUtils.isEmpty(edtFileName.getText().toString().trim())) {
                            edtFileName.setError(activity.getString(R.string.gb));
                            return;
                        }

                        // The toolbar is reset before the dialog closes and the operation starts.
                        UiEvents.showDefaultToolbar(fragment.getSelectedCount());

                        DialogManager.hideKeyboardAndDismiss(activity, edtFileName);

                        // The suffix follows the spinner position, not archiveType. Position 1
                        // gives ".7z", position 2 gives ".tar", and anything else gives ".zip".
                        // For example, "report" at position 1 becomes "report.7z".
                        String archiveSuffix = ".zip";
                        if (spTypeCompressfile.getSelectedItemPosition() == 1) {
                            archiveSuffix = ".7z";
                        } else if (spTypeCompressfile.getSelectedItemPosition() == 2) {
                            archiveSuffix = ".tar";
                        }

                        String archiveFileName = edtFileName.getText().toString().concat(archiveSuffix);
                        // The full archive name, the password text as typed (whatever the type)
                        // and the destination folder go at the top level. The delete-after flag
                        // and the level position go into a nested "compress_args" bundle.
                        Bundle bd = new Bundle();
                        bd.putString("file_name", archiveFileName);
                        bd.putString("password", edtPassword.getText().toString());
                        bd.putString("des_folder_path", tvDestPath.getText().toString());
                        Bundle cb = new Bundle();
                        cb.putBoolean("delete_after", ckbDeleteAfter.isChecked());
                        cb.putInt("compress_level", spiterCompressLevel.getSelectedItemPosition());
                        bd.putBundle("compress_args", cb);
                        // Code 27 is the same value that startCompressTask stores under
                        // "operation_type".
                        OperationPresenter.getInstance().startOperation(27, bd);
                    }
                })
                .setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(activity, edtFileName);
                    }
                });
        DialogManager.showDialog(activity, builder.create());
    }

    /**
     * Looks up the AccountInfo matching path through ModelRegistry. If one matches, it opens a
     * fragment for that account at its root path, with path as the child to show. The current
     * dialog is dismissed either way, so an unmatched path just closes the prompt.
     */
    private static void showArchiveInfo(Context context, String path) {
        AccountInfo accountInfo = ModelRegistry.matchItemByPath(path);
        if (accountInfo != null) {
            UiEvents.addFragmentWithChildPath(accountInfo.getType(), accountInfo.getId(), context.getString(accountInfo.getNameRes()), accountInfo.getRootPath(), path);
        }
        DialogManager.dismissCurrent();
    }

    /**
     * Opens the extract form for the first FileInfo in list, which must not be empty, and sends
     * the whole list on confirm. A non-null bundle restores the password and the code-page
     * position. fragment must not be null, since its selection mode and count are read.
     */
    public static void showExtractDialog(final Activity activity, final List list, Bundle bundle, final HomeFragment fragment) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.c9, null);
        final TextView tvDestPath = (TextView) view.findViewById(R.id.i2);
        final LinearLayout llCodePage = (LinearLayout) view.findViewById(R.id.ks);
        final Spinner spinnerCodePage = (Spinner) view.findViewById(R.id.ku);
        final EditText edtPassword = (EditText) view.findViewById(R.id.kx);
        final TextView tvPassword = (TextView) view.findViewById(R.id.kw);
        final CheckBox ckbDisplayPassword = (CheckBox) view.findViewById(R.id.ky);
        ImageView imageBrowser = (ImageView) view.findViewById(R.id.i3);

        //编码方式
        List<String> codePages = Arrays.asList(activity.getResources().getStringArray(R.array.l));
        TabTitleAdapter codePageAdapter = new TabTitleAdapter(codePages, activity);
        spinnerCodePage.setAdapter(codePageAdapter);
        spinnerCodePage.setSelection(0);

        final FileInfo item = (FileInfo) list.get(0);
        String defaultDesFolder;
        String archiveName = item.getName();
        String archivePath = item.getPath3();

        // The code-page row stays visible only when ArchiveUtils sees the archive name as a zip
        // archive.
        if (!ArchiveUtils.isZipArchive(archiveName)) {
            llCodePage.setVisibility(View.GONE);
        }

        String defaultPassword = "";
        if (bundle != null) {
            //恢复之前的状态
            defaultPassword = bundle.getString("password");
            spinnerCodePage.setSelection(bundle.getInt("charset"));
            // In selection mode, a zip suffix on the path keeps the row shown but locks the
            // spinner on the restored position. Any other suffix hides the row.
            if (fragment.isSelectionMode()) {
                if (ArchiveUtils.isZipExt(ArchiveUtils.findArchiveSuffix(archivePath))) {
                    spinnerCodePage.setEnabled(false);
                } else {
                    llCodePage.setVisibility(View.GONE);
                }
            }

        } else {
            if (fragment.isSelectionMode()) {
                if (ArchiveUtils.isZipExt(ArchiveUtils.findArchiveSuffix(archivePath))) {
                    // On a fresh form in selection mode, the locked code page is taken from the
                    // saved "archive_encode" preference, which defaults to position 0.
                    spinnerCodePage.setSelection(PreferenceUtils.getInt("archive_encode", 0));
                    spinnerCodePage.setEnabled(false);
                    defaultPassword = "";
                } else {
                    llCodePage.setVisibility(View.GONE);
                }
            }
        }

        // The destination is rebuilt from the archive path and name every time, even when a bundle
        // is given.
        defaultDesFolder = ArchiveUtils.buildExtractPath(archivePath, archiveName);

        edtPassword.setText(defaultPassword);
        // The field always starts masked; the extract form does not restore a show-password state.
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        tvDestPath.setText(defaultDesFolder);

        tvDestPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExtractTask(activity, edtPassword, spinnerCodePage, tvDestPath);
            }
        });

        imageBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExtractTask(activity, edtPassword, spinnerCodePage, tvDestPath);
            }
        });

        ckbDisplayPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckbDisplayPassword.isChecked()) {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // For a path that ArchiveFactory does not support, the password label, field and
        // show-password checkbox are all hidden.
        if (!ArchiveFactory.isSupported(item.getPath3())) {
            tvPassword.setVisibility(View.GONE);
            ckbDisplayPassword.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
        }

        DialogView.Builder builder = new DialogView.Builder(activity);
        builder.setTitleRes(R.string.gw)
                .setCustomView(view)
                .setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(activity, edtPassword);
                        Bundle bd = new Bundle();
                        // Here "charset" is the selected item's text, while startExtractTask
                        // stores "charset" as the spinner position.
                        bd.putString("charset", spinnerCodePage.getSelectedItem().toString());
                        bd.putString("password", edtPassword.getText().toString());
                        bd.putString("des_folder_path", tvDestPath.getText().toString());
                        // The cast requires the caller's list to implement Serializable; otherwise
                        // it throws ClassCastException.
                        bd.putSerializable("selected_list", (Serializable) list);
                        // Code 28 matches the "operation_type" that startExtractTask stores. Here
                        // the toolbar is reset after the operation starts, the reverse of the
                        // compress order.
                        OperationPresenter.getInstance().startOperation(28, bd);
                        UiEvents.showDefaultToolbar(fragment.getSelectedCount());
                    }
                })
                .setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(activity, edtPassword);
                    }
                });

        DialogManager.showDialog(activity, builder.create(), false);
    }

    /**
     * Shows one masked field that starts empty. The positive button passes the untrimmed text to
     * itemListener.onItemClicked and then dismisses; the neutral button only dismisses. Focus is
     * requested once the dialog has been shown.
     */
    public static void showInputDialog(final Context context, final ItemActionListener itemListener) {
        View view = View.inflate(context, R.layout.ax, null);
        final EditText edtFileName = (EditText) view.findViewById(R.id.id);
        edtFileName.setText("");
        edtFileName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        DialogView.Builder builder = new DialogView.Builder(context);

        builder.setTitleRes(R.string.kz)
                .setCustomView(view)
                .setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(context, edtFileName);
                    }
                })
                .setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        itemListener.onItemClicked(edtFileName.getText().toString());
                        DialogManager.hideKeyboardAndDismiss(context, edtFileName);
                    }
                });
        DialogManager.showDialog(context, builder.create());
        DialogManager.focusEditText(edtFileName);
    }

    /**
     * Gathers the current form values under the keys showCompressDialog reads from its bundle,
     * plus "operation_type" 27. It then opens ChoiceFileActivity for a result with request code 9,
     * starting at desFolder. The name and password are trimmed here, while the confirm button
     * sends the password untrimmed.
     */
    private static void startCompressTask(Activity activity, EditText edtPassword, EditText edtFileName, CheckBox ckbDisplayPassword, Spinner spiterCompressLevel,
            CheckBox ckbDeleteAfter, String desFolder, int archiveType) {
        Bundle b = new Bundle();
        b.putString("file_name", edtFileName.getText().toString().trim());
        b.putString("password", edtPassword.getText().toString().trim());
        b.putInt("archive_type", archiveType);
        b.putBoolean("display_password", ckbDisplayPassword.isChecked());
        b.putInt("operation_type", 27);
        b.putInt("compress_level", spiterCompressLevel.getSelectedItemPosition());
        b.putBoolean("delete_after", ckbDeleteAfter.isChecked());

        Intent intent = new Intent(activity, ChoiceFileActivity.class);
        intent.putExtra("operation_title", activity.getResources().getString(R.string.cy));
        intent.putExtra("start_path", desFolder);
        activity.startActivityForResult(intent, 9);
    }

    /**
     * Extract counterpart of startCompressTask. It gathers "operation_type" 28, the code-page
     * position and the trimmed password, then opens ChoiceFileActivity with request code 9 at the
     * trimmed destination text.
     */
    private static void startExtractTask(Activity activity, EditText edtPassword, Spinner spinner, TextView tvDesFolder) {
        Bundle bd = new Bundle();
        bd.putInt("operation_type", 28);
        bd.putInt("charset", spinner.getSelectedItemPosition());
        bd.putString("password", edtPassword.getText().toString().trim());

        Intent intent = new Intent(activity, ChoiceFileActivity.class);
        intent.putExtra("operation_title", activity.getResources().getString(R.string.gw));
        intent.putExtra("start_path", tvDesFolder.getText().toString().trim());

        activity.startActivityForResult(intent, 9);
    }

    /**
     * Sets enabled and clickable on the level row and enabled on its spinner from one flag, so the
     * row and spinner change together.
     */
    private static void setCompressOptionsEnabled(RelativeLayout rlCompressLevel, Spinner spiterCompressLevel, boolean enabled) {
        rlCompressLevel.setEnabled(enabled);
        rlCompressLevel.setClickable(enabled);
        spiterCompressLevel.setEnabled(enabled);
    }

    /**
     * Sets enabled on the label, field and first checkbox, and only clickable on the fourth
     * argument. Every caller here passes the show-password checkbox for both checkbox parameters.
     */
    private static void setPasswordOptionsEnabled(TextView tvPassword, EditText edtPassword, CheckBox ckbDisplayPassword, CheckBox ckbEncryptFileName, boolean enabled) {
        tvPassword.setEnabled(enabled);
        edtPassword.setEnabled(enabled);
        ckbDisplayPassword.setEnabled(enabled);
        ckbEncryptFileName.setClickable(enabled);
    }
}
