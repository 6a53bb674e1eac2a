package obbetra.filexpert.dialog.FunctionDialog.copy2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpertcore.contentprovider.safebox.SafeFileContentProviderContract;

/**
 * One tab of the copy-to dialog: a folder browser starting at the activity's start path. OK uses
 * the folder on screen: it is returned as "desPath", and the files the intent names (its
 * FILE_PATH_LIST, or the shared file) are copied there, or moved in cut mode; in URI mode the list
 * holds a provider's URIs, whose files are read through it; moving out of the safebox writes its
 * files there decrypted.
 */
public class CopyToPage {
    public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath();

    private final FileCopyToActivity activity;
    private final LinearLayout view;
    private final TextView pathView;
    private final ListView listView;
    private final List<String> rowPaths = new ArrayList<String>();
    private File current;

    public CopyToPage(FileCopyToActivity activity, int index) {
        this.activity = activity;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(activity);
        listView = new ListView(activity);
        view.addView(pathView);
        view.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open(new File(rowPaths.get(position)));
            }
        });
        open(new File(activity.startPath));
    }

    public View getView() {
        return view;
    }

    public File getCurrentDir() {
        return current;
    }

    /**
     * Lists the folders of dir, sorted by name, after a row for its parent; hidden ones only when
     * the setting shows them. An unreadable folder is not entered.
     */
    public void open(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        current = dir;
        pathView.setText(dir.getPath());
        rowPaths.clear();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (dir.getParentFile() != null) {
            rowPaths.add(dir.getParent());
            rows.add(row(activity.getString(R.string.back_up_dir), R.drawable.up_dir));
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory() && (activity.showHidden || !child.getName().startsWith("."))) {
                rowPaths.add(child.getPath());
                rows.add(row(child.getName(), R.drawable.img_folder_icon));
            }
        }
        listView.setAdapter(new SimpleAdapter(activity, rows, R.layout.file_dialog_row,
                new String[] { "key", "image" }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
    }

    private static Map<String, Object> row(String name, int image) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", name);
        map.put("image", image);
        return map;
    }

    /** Back goes up one folder; false at the top. */
    public boolean goUp() {
        File parent = current.getParentFile();
        if (parent == null || parent.listFiles() == null) {
            return false;
        }
        open(parent);
        return true;
    }

    public void onOkClick() {
        List<File> sources = new ArrayList<File>();
        if (activity.pickedFile != null) {
            sources.add(activity.pickedFile);
        }
        boolean safebox = "selecSafeboxMoveToDir".equals(activity.selectMode);
        boolean ok = true;
        if (activity.filePaths != null) {
            for (String path : activity.filePaths) {
                if (safebox) {
                    ok &= moveOutOfSafebox(path);
                } else if (activity.uriMode) {
                    ok &= download(Uri.parse(path));
                } else {
                    sources.add(new File(path));
                }
            }
        }
        for (File source : sources) {
            ok &= transfer(source, new File(current, source.getName()), activity.cutMode);
        }
        if (!sources.isEmpty() || safebox) {
            Toast.makeText(activity, ok ? R.string.operate_ok : R.string.operate_failed, Toast.LENGTH_SHORT).show();
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("desPath", current.getPath()));
        activity.finish();
    }

    public void onCancelClick() {
        activity.finish();
    }

    /** Asks for a name and makes that folder in the one on screen. */
    public void onCreateClick() {
        final EditText name = new EditText(activity);
        name.setText(R.string.default_new_folder_name);
        new AlertDialog.Builder(activity).setTitle(R.string.create).setView(name)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File folder = new File(current, name.getText().toString().trim());
                        if (name.getText().toString().trim().length() > 0 && folder.mkdir()) {
                            open(current);
                        } else {
                            Toast.makeText(activity, R.string.operate_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!activity.isFinishing()) {
                            activity.showDialog();
                        }
                    }
                }).show();
    }

    /**
     * Writes the safe-box file of uri (its provider URI, as the detail screen hands it) decrypted
     * into the folder on screen, then deletes it and its stored copy from the box.
     */
    private boolean moveOutOfSafebox(String uri) {
        CachedFile file = new CachedFile(SafeFileContentProviderContract.buildLocalFilePath(Uri.parse(uri)));
        return FileOpener.writeDecrypted(file, new File(current, file.getName())) && file.canRead();
    }

    /** Writes the file of a provider's uri (a network file, read through its provider) into the folder on screen. */
    private boolean download(Uri uri) {
        try {
            return write(activity.getContentResolver().openInputStream(uri), new File(current, uri.getLastPathSegment()));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies source (a folder with all it holds) to target, then deletes the source when moving.
     * A move within one volume is a rename.
     */
    private static boolean transfer(File source, File target, boolean move) {
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return true;
        }
        if (move && source.renameTo(target)) {
            return true;
        }
        boolean ok = copy(source, target);
        if (ok && move) {
            delete(source);
        }
        return ok;
    }

    private static boolean copy(File source, File target) {
        if (source.isDirectory()) {
            if (target.getAbsolutePath().startsWith(source.getAbsolutePath() + File.separator)) {
                return false;
            }
            boolean ok = target.isDirectory() || target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= copy(child, new File(target, child.getName()));
                }
            }
            return ok;
        }
        try {
            return write(new FileInputStream(source), target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes all of in to target, closing both. */
    private static boolean write(InputStream in, File target) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
