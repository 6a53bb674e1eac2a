/*
 * Lists the four safe box categories (images, video, music, other) as fixed rows of a table and
 * opens a category's page by its handle mode when tapped. Display names are resolved from string
 * resources into a list that is refilled on every call. The static inputPassword gates access with
 * a four-digit numeric PIN. If no PIN is stored, it asks for one twice and saves the AES-encoded
 * value. Otherwise it decodes the stored value and compares it with the entry, running the
 * callback only on a match.
 */
package obbetra.filexpert.dataprovider.safebox;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.L;
import com.valvolio.java.rijndael.AES;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;

public class SafeBoxDataProvider extends LegacyDataProviderBase {
    /**
     * Filled only by getContentsNames; getName reads this list by index, so getContentsNames must
     * run first or getName throws IndexOutOfBoundsException.
     */
    private List<String> names = new ArrayList<String>();

    // {title, handle mode, icon}
    private static int[][] safebox_kinds = {
            {R.string.images,
                    42,
                    R.drawable.img_sub_other_pic}, // image
            {R.string.video, 44,
                    R.drawable.img_class_video_icon},// video
            {R.string.music, 43,
                    R.drawable.img_class_music_icon},// music
            {R.string.other, 45,
                    R.drawable.img_class_file_icon}, // other
    };

    public SafeBoxDataProvider(LegacyPageData<?> mPageData, DataViewProvider mDataViewClassProvider){
        super(mPageData, (LegacyDataViewProviderBase) mDataViewClassProvider);
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

    /**
     * The path and mode are ignored; the returned value is the fixed row count, 4.
     */
    public int gotoDir(String path, DIR_ENTER_MODE mode) {
        return safebox_kinds.length;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int mode = safebox_kinds[i][1];
        mPageData.gotoDirGeneric(
                "fe://safebox" + safebox_kinds[i][0], mode);
    }

    public int getHandleMode() {
        return Mode.SAFE_BOX_MODE;
    }

    public List<String> getContentsNames() {
        Context c = getLister();
        // The list is cleared and rebuilt, so repeated calls return four names rather than growing
        // by four each time, and the names follow the current locale.
        if (names.size() > 0) {
            names.clear();
        }
        for (int[] id : safebox_kinds) {
            String name = c.getString(id[0]);
            names.add(name);
        }
        return names;
    }

    public String getName(int i) {
        return names.get(i);
    }

    public int getClassImageResource(int i) {
        return safebox_kinds[i][2];
    }

    public boolean isNeedBackgroudRunning() {
        return false;
    }

    /**
     * Column 1 of the table, which SafeBoxDataViewProvider compares against the Mode safe box
     * constants to choose which stored count to show.
     */
    public int getModeType(int pos) {
        return safebox_kinds[pos][1];
    }

    public static void inputPassword(final Runnable runnable) {
        final Context context = FileLister.getInstance();

        // A null stored PIN means none has been set yet, so the set-and-confirm flow runs instead
        // of the check flow.
        if (FeApp.getSettings().getSafeBoxPassword() == null) {

            final EditText et = new EditText(context);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Both PIN fields cap input at four characters, accept digits only, and mask what is
            // typed.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Editable e = et.getText();
                    final String password = e.toString();

                    // The confirmation field is built inside the first listener so it can capture
                    // the first entry as password for the comparison.
                    final EditText et2 = new EditText(context);
                    et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    et2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et2.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String confirmPassword = et2.getText().toString();
                            if (confirmPassword.equals(password)) {
                                String encodedPassword = "";
                                try {
                                    // The PIN is stored encrypted with AES under a fixed key
                                    // string, and the check branch decodes it with the same key.
                                    encodedPassword = AES.encode("SAFEBOX_KEY_PLACEHOLDER", confirmPassword);
                                } catch (Exception e1) {
                                    L.wFrank(e1);
                                }
                                FeApp.getSettings().setSafeBoxPassword(encodedPassword);
                                // Setting the PIN also counts as unlocking, so the caller's action
                                // runs without a second prompt.
                                FeApp.setSafeBoxNeedInputPassword(false);

                                runnable.run();
                            } else {
                                FeUtil.showToast(context, R.string.set_password_mismatch);
                                // A mismatch restarts the whole flow; since nothing was saved, the
                                // user is asked to set the PIN from the start.
                                inputPassword(runnable);
                            }
                        }
                    };
                    new AlertDialog.Builder(context).setTitle(R.string.input_password_again).setView(et2).
                            setPositiveButton(R.string.Okay, listener).setNegativeButton(R.string.cancel, null).show();
                }
            };
            new AlertDialog.Builder(context).setTitle(R.string.set_password).setView(et).
                    setPositiveButton(R.string.Okay, listener).setNegativeButton(R.string.cancel, null).show();
        } else {
            final EditText et = new EditText(context);
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String password = et.getText().toString();
                    String decodedPassword = null;
                    try {
                        decodedPassword = AES.decode("SAFEBOX_KEY_PLACEHOLDER", FeApp.getSettings().getSafeBoxPassword());
                    } catch (Exception e) {
                        L.wFrank(e);
                    }

                    // If decoding failed, decodedPassword stays null and equals returns false, so
                    // the user is shown the incorrect toast and asked again.
                    if (password.equals(decodedPassword)) {
                        FeApp.setSafeBoxNeedInputPassword(false);
                        runnable.run();
                    } else {
                        FeUtil.showToast(context, R.string.password_incorrect);
                        inputPassword(runnable);
                    }
                }
            };
            new AlertDialog.Builder(context).setTitle(R.string.input_password).setView(et).
                    setPositiveButton(R.string.Okay, listener).setNegativeButton(R.string.cancel, null).show();
        }
    }
}
