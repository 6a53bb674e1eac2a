/*
 * Builds and shows the app's file-operation dialogs and bottom sheets, and resolves which
 * activities can open or receive files. The confirmation dialogs cover counts, deletion,
 * recycle-bin moves, rename, batch naming, new items, permission bits, printing and the
 * write-settings request. Each dialog goes through DialogManager, and its buttons hand work to the
 * OperationPresenter singleton, post UiEvents, or start activities. The open and share helpers
 * build ACTION_VIEW or ACTION_SEND intents and query PackageManager for matching activities.
 * Depending on how many match, they launch directly, fall back to a type-picker dialog, or list
 * the choices in a bottom sheet whose height setSheetPeekHeight sets. The class keeps no fields;
 * shared state lives in DialogManager's current dialog and in preference keys such as
 * showPrintTipDlg, delete_to_recycle and per-MIME default activities.
 */
package obbetra.filexpert.view.operation.viewhelper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.common.RootUtils;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PackageUtils;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.activity.print.PrintController;
import obbetra.filexpert.view.activity.print.PrintingActivity;
import obbetra.filexpert.view.activity.setting.HelpActivity;
import obbetra.filexpert.view.activity.setting.SettingHelper;
import obbetra.filexpert.view.adapter.AppChooserAdapter;
import obbetra.filexpert.view.adapter.AppListAdapter;
import obbetra.filexpert.view.adapter.KeyValueAdapter;
import obbetra.filexpert.view.adapter.MenuIconAdapter;
import obbetra.filexpert.view.callback.ItemActionListener;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.BottomSheetDialog2;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.detail.ItemInfoAdapter;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

/**
 * Holds only static methods and one private span class, so any caller with a Context can use it
 * without creating an instance.
 */
public class OperationViewHelper {

    /**
     * Builds the dialog but does not show it; the caller must pass the returned DialogView to
     * DialogManager. The list pairs each entry of result with path through ItemInfoAdapter. The
     * three buttons post the opType with a choice code: neutral sends 1, negative sends 2 and
     * positive sends 3.
     */
    public static DialogView buildActionDialog(final Context context, List result, List path, int opType) {
        View view = View.inflate(context, R.layout.av, null);
        ListView listView = (ListView) view;
        ItemInfoAdapter adapter = new ItemInfoAdapter(context, result, path);
        listView.setAdapter(adapter);
        // Copies opType into a final local because the three anonymous listeners capture it.
        final int position = opType;
        final DialogView.Builder builder = new DialogView.Builder(context);
        builder.setTitle(context.getString(R.string.dd)).setView(view).setNeutralButton(R.string.c5, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                // The dialog is dismissed before the selection is posted, so listeners of the
                // event run after this dialog has closed.
                DialogManager.dismissCurrent();
                UiEvents.postOperationSelection(position, 1);
            }
        }).setNegativeButton(R.string.s2, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
                UiEvents.postOperationSelection(position, 2);
            }
        }).setPositiveButton(R.string.og, new OperationDialog.OnButtonClickListener() {

            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
                UiEvents.postOperationSelection(position, 3);
            }
        });
        return builder.create();
    }

    /**
     * Shows a confirmation that uses the same text as title and message. On confirm it refreshes
     * the action menu and starts operation 6; cancel only dismisses.
     */
    public static void showOperationCountDialog(final Activity activity, final HomeFragment ownerFragment,
            int selectedCount) {
        View view = View.inflate(activity, R.layout.b6, null);
        final TextView messageView = (TextView) view.findViewById(R.id.is);
        // Replaces every '&' in the string resource with the count; with selectedCount 3, each '&'
        // becomes "3".
        String string = activity.getString(R.string.dc).replace("&", String.valueOf(selectedCount));
        messageView.setText(string);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(string).setView(view).setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        }).setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Precondition: activity must be a MainActivity, or this cast throws
                // ClassCastException when the user confirms.
                MainActivity mainActivity = (MainActivity) activity;
                // The menu is refreshed from the fragment's getSelectedCount value before the
                // dialog closes and before operation 6 starts.
                mainActivity.getActionMenu().refreshMenu(ownerFragment.getSelectedCount());
                DialogManager.dismissCurrent();
                OperationPresenter.getInstance().startOperation(6);
            }
        }).setCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The key listener returns false for every key, back included, so the dialog's default key
        // handling still runs.
        DialogManager.showDialog(builder.create(), new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                }
                return false;
            }

        });
    }

    /**
     * Picks the delete dialog from the value of ownerFragment.getSelectedCount(). If
     * PermissionUtils.isNetworkType accepts that value, or it equals 16896 or 17408, the plain
     * delete dialog opens without the recycle checkbox; this branch passes true for needRecord and
     * ignores showCheckBox and the caller's needRecord. Any other value opens the recycle-bin
     * dialog with both flags passed through.
     */
    public static void confirmDelete(Activity activity, HomeFragment ownerFragment, int selectedCount,
            boolean showCheckBox, boolean needRecord) {
        int ophairNeeded = ownerFragment.getSelectedCount();
        if (PermissionUtils.isNetworkType(ophairNeeded) || ophairNeeded == 16896
                || ophairNeeded == 17408) {
            showDeleteDialog(activity, ownerFragment, selectedCount, true);
        } else {
            showDeleteToRecycleDialog(activity, ownerFragment, selectedCount, showCheckBox, needRecord);
        }

    }

    /**
     * Prints straight away once the tip has been turned off; otherwise it shows a tip dialog
     * first. The tip dialog holds a help link and a "don't show again" box, and printing starts
     * only from its positive button. When context is a PrintingActivity, the help link, the
     * negative button and cancelling all finish it.
     */
    public static void showPrintDialog(final Activity context, final HomeFragment ownerFragment,
            final FileInfo fileInfo) {
        // Defaults to true, so the tip dialog appears until the user checks the box and confirms.
        boolean showTip = PreferenceUtils.getBoolean3(context, "showPrintTipDlg", true);
        if (!showTip) {
            new PrintController(context, fileInfo).printFile();
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.cg, null);
        TextView tv_view_go_setting = (TextView) view.findViewById(R.id.m1);
        // The <u> tag makes Html.fromHtml underline the label. stripUnderlineFromLinks then
        // rewrites only URLSpan links found in the text.
        String gotoSettings = "<u>" + context.getString(R.string.qz) + "</u>";
        tv_view_go_setting.setText(Html.fromHtml(gotoSettings));
        stripUnderlineFromLinks(tv_view_go_setting);
        tv_view_go_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens HelpActivity with fe_help_type 1 and closes the tip dialog without
                // printing.
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("fe_help_type", 1);
                context.startActivity(intent);
                DialogManager.dismissCurrent();
                if (context instanceof PrintingActivity) {
                    context.finish();
                }

            }
        });
        LinearLayout ll_container = (LinearLayout) view.findViewById(R.id.m2);
        final CheckBox forever = (CheckBox) view.findViewById(R.id.iu);
        // Tapping anywhere in the row flips the checkbox, so the whole row acts as its hit area.
        ll_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (forever.isChecked()) {
                    forever.setChecked(false);
                } else {
                    forever.setChecked(true);
                }
            }
        });
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.pa);
        builder.setView(view);
        builder.setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
                if (context instanceof PrintingActivity) {
                    context.finish();
                }
            }
        });
        builder.setPositiveButton(R.string.pa, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
                // ownerFragment may be null, for example when the dialog comes from
                // PrintingActivity, so the selection reset is guarded.
                if (ownerFragment != null) {
                    ownerFragment.clearSelection();
                    UiEvents.showDefaultToolbar(ownerFragment.getSelectedCount());
                }
                // Writes false only when the box is checked; nothing here writes true back, so
                // once hidden the tip stays hidden.
                if (forever.isChecked()) {
                    PreferenceUtils.putBoolean3(context, "showPrintTipDlg", false);
                }
                // Printing starts after the dialog is dismissed and the preference is saved.
                new PrintController(context, fileInfo).printFile();
            }
        });
        // Back or an outside tap cancels the dialog, and this also finishes a PrintingActivity so
        // it doesn't remain on screen.
        DialogManager.showDialog(builder.create(), new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof PrintingActivity) {
                    context.finish();
                }
            }
        });
    }

    /**
     * Sends one file with the given MIME type through shareFiles' single-file branch. file must
     * not be null: a null file sends shareFiles into its list branch with a null list.
     */
    public static void shareFile(Context context, File file, String mimeType) {
        shareFiles(context, null, true, file, mimeType);
    }

    /**
     * Shows a fallback picker used when no app claims a file, letting the user choose which broad
     * type to open it as. The choice becomes a wildcard MIME type and goes to openFileWithApp.
     */
    public static void showOpenAsDialog(final Context context, final String path) {
        final View view = View.inflate(context, R.layout.ai, null);
        view.findViewById(R.id.gk).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gl);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        String[] dataArray = context.getResources().getStringArray(R.array.x);
        MenuIconAdapter adapter = new MenuIconAdapter(context, Arrays.asList(dataArray));
        adapter.setListener(new MenuIconAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // With a null or empty path there is nothing to open, so the picker only closes.
                if(TextUtils.isEmpty(path)){
                    DialogManager.dismissCurrent();
                    return;
                }
                String mimeType = "*/*";
                switch (pos){
                    case 0:
                        mimeType = "image/*";
                        break;
                    case 1:
                        mimeType = "audio/*";
                        break;
                    case 2:
                        mimeType = "video/*";
                        break;
                    case 3:
                        mimeType = "text/*";
                        break;
                }
                // The picker closes before openFileWithApp shows its own sheet or picker.
                DialogManager.dismissCurrent();
                openFileWithApp(context,path,mimeType);
            }
        });
        recyclerView.setAdapter(adapter);
        DialogView.Builder builder = new DialogView.Builder(context);
        builder.setTitle(R.string.o5)
                .setView(view);
        DialogManager.showDialog(context,builder.create(),true);
    }

    /**
     * Opens a file by path. It builds an ACTION_VIEW intent, finds matching activities, and either
     * falls back to showOpenAsDialog, launches a saved default, or shows a bottom-sheet chooser.
     * In the chooser, entries from this app's own package come first, with any FeEditorActivity
     * entry at the top. The sheet's neutral button saves the choice as the default for this MIME
     * type, so later calls skip the sheet.
     */
    public static void openFileWithApp(final Context context, String somePath, final String mimeType){
        HomeFragment homeFragment= null;
        // The current page is read only when context is a MainActivity; otherwise the image extras
        // that depend on it are left out.
        if(context instanceof MainActivity){
            homeFragment = ((MainActivity)context).getCurrentPage();
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Image views get NEW_TASK and extras for the image viewer. The four values are read from
        // the fragment getters exactly as paired here.
        if("image/*".equals(mimeType)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_other_app",false);
            intent.putExtra("photo_current_position", somePath);
            if(homeFragment!=null){
                intent.putExtra("data_id", homeFragment.getSelectedCount());
                intent.putExtra("id", homeFragment.getLastUpdated());
                intent.putExtra("sort_order", homeFragment.getCurrentPosition());
                intent.putExtra("sort_type", homeFragment.getLastVisible());
            }
        }
        // When isMediaMime accepts the type and a fragment exists, from_other_app is true unless
        // getSelectedCount returns 8704; for images this replaces the false put above.
        if(FileUtils.isMediaMime(mimeType) && homeFragment !=null){
            intent.putExtra("from_other_app", homeFragment.getSelectedCount() == 8704
                    ? false:true);
        }
        // getFileUri receives the intent as well as the file; the resulting URI is set together
        // with the MIME type, since setData alone would clear the type.
        Uri uri = AppInfoUtils.getFileUri (context, new File(somePath), intent);
        intent.setDataAndType(uri, mimeType);
        // The lookup key is the MIME type string itself; the neutral button below passes the same
        // MIME type and the chosen activity name to SettingHelper.saveSetting.
        String componentName = PreferenceUtils.getString2(mimeType, null);
        List<ResolveInfo> listWithAd = context.getPackageManager().queryIntentActivities
                (intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        // With no matching activity, the user is asked which type to open the file as.
        if (listWithAd.size() == 0) {
            // no apps can open this file
            showOpenAsDialog(context, somePath);
        } else {
            // allList is a copy, so entries can be removed from it while listWithAd is being
            // iterated.
            List<ResolveInfo> allList = new ArrayList<>();
            allList.addAll(listWithAd);
            // sort the apps with FeEditorActivity first
            List<ResolveInfo> listWithEditor = new ArrayList<>();
            String selfPKGName = PackageUtils2.getPackageName(context);
            if(!listWithAd.isEmpty()){
                for(ResolveInfo info :listWithAd){
                    String packageName = info.activityInfo.packageName;
                    String activityName = info.activityInfo.name;
                    // Only the activity class name is compared, not the package. The first match
                    // in query order launches at once and returns, so no sheet is built.
                    if(componentName!=null && activityName.equals(componentName)){
                        startActivityForPackage(intent, context, packageName, info);
                        return;
                    }
                    // Activities from this app's own package are moved from allList to
                    // listWithEditor, keeping their query order.
                    if(packageName.equals(selfPKGName)){
                        allList.remove(info);
                        listWithEditor.add(info);
                    }
                }
            }
            // The loop keeps the last index whose name ends in FeEditorActivity; if indices 0 and
            // 2 both match, index 2 is moved to the front.
            int fe_editor_activity_posi = -1;
            for (int i = 0; i < listWithEditor.size(); i++) {
                String activityName = listWithEditor.get(i).activityInfo.name;
                if (activityName.endsWith("FeEditorActivity")) {
                    fe_editor_activity_posi = i;
                }
            }
            if (fe_editor_activity_posi != -1) {
                ResolveInfo ri = listWithEditor.remove(fe_editor_activity_posi);
                listWithEditor.add(0, ri);
            }
            // Own-package entries go ahead of all others. A query result of [A from another app, B
            // own, C own FeEditorActivity] ends up as [C, B, A].
            allList.addAll(0, listWithEditor);
            final BottomSheetDialog2 dialog = new BottomSheetDialog2(context);
            final View view = View.inflate(context, R.layout.ai, null);
            TextView title = (TextView)view.findViewById(R.id.gj);
            view.findViewById(R.id.gk).setVisibility(View.VISIBLE);
            title.setText(context.getString(R.string.o5));
            title.setVisibility(View.VISIBLE);
            dialog.setContentView(view);
            // The button views sit in the dialog's outer content layout, not in the inflated list
            // view, so they are looked up there.
            View grandFatherLayout = dialog.getContentLayout();
            TextView negativeButton = (TextView)grandFatherLayout.findViewById(R.id.oe);
            final TextView positiveButton = (TextView)grandFatherLayout.findViewById(R.id.og);
            final TextView neutralButton = (TextView)grandFatherLayout.findViewById(R.id.of);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gl);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            final AppListAdapter appListAdapter = new AppListAdapter(allList,context);
            appListAdapter.setOnAppSelectedListener(new AppListAdapter.OnAppSelectedListener() {
                @Override
                public void onAppSelected(int position) {
                    // A tap on the row that is already selected, while checkmarks show, launches
                    // it at once. A first tap only selects the row and enables the two buttons.
                    if(position== appListAdapter.getSelectedPosition()
                            && appListAdapter.isShowCheck()){
                        ResolveInfo info = appListAdapter.getSelectedInfo();
                        if(info!=null){
                            String packageName = info.activityInfo.packageName;
                            startActivityForPackage(intent, context, packageName, info);
                        }
                        dialog.dismiss();
                        return;
                    }
                    // The positive and neutral buttons become usable only after a row is selected,
                    // but their handlers still check getSelectedInfo for null.
                    neutralButton.setEnabled(true);
                    positiveButton.setEnabled(true);
                    neutralButton.setClickable(true);
                    positiveButton.setClickable(true);
                    appListAdapter.setShowCheck(true);
                    appListAdapter.setSelectedPosition(position);
                }
            });
            recyclerView.setAdapter(appListAdapter);
            // Launches the selected app once without saving it as the default.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResolveInfo info = appListAdapter.getSelectedInfo();
                    if (info != null) {
                        String packageName = info.activityInfo.packageName;
                        startActivityForPackage(intent, context, packageName, info);
                    }
                    dialog.dismiss();
                }
            });
            // Records the MIME type in the set from getMimeTypes, where set semantics keep it
            // unique. It saves the chosen activity name as this type's default, then launches it.
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResolveInfo info = appListAdapter.getSelectedInfo();
                    if (info != null) {
                        String componentName1 =info.activityInfo.name;
                        Set<String> mimeSet = SettingHelper.getMimeTypes();
                        mimeSet.add(mimeType);
                        SettingHelper.saveSetting(mimeType, componentName1, mimeSet);
                        String packageName = info.activityInfo.packageName;
                        startActivityForPackage(intent, context, packageName, info);
                    }
                    dialog.dismiss();
                }
            });
            // Sizes the sheet from the list length; this works only because the view was already
            // placed in the dialog by setContentView.
            setSheetPeekHeight(view,appListAdapter.getItemCount());
            dialog.show();
        }
    }

    /**
     * Shows the planned results, with conflicts marked from conflictPathMap, and on confirm passes
     * every argument to OperationPresenter.renameFiles. context must be a MainActivity, because it
     * is cast without a check.
     */
    public static void showTaskConfirmDialog(Context context, List result, String futureOpName, String pastTenseOpName, StringBuilder detailedReport, String requestID, List failedOperations, Map conflictPathMap) {
        final MainActivity mainActivity = (MainActivity) context;
        View view = View.inflate(mainActivity, R.layout.ai, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gl);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        recyclerView.setAdapter(new KeyValueAdapter(mainActivity,result, conflictPathMap));
        DialogView.Builder builder = new DialogView.Builder(mainActivity);
        // Final copies let the positive-button listener capture the parameters.
        final String finalFutureOpName = futureOpName;
        final String finalPastTenseOpName = pastTenseOpName;
        final StringBuilder finalDetailedReport = detailedReport;
        final String finalRequestID = requestID;
        final List finalFailedOperations = failedOperations;
        final Map finalConflictPathMap = conflictPathMap;
        builder.setTitle(R.string.ax).setView(view).setPositiveButton(R.string.nx, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
                // The callback refreshes the action menu when the presenter reports an item
                // through onItemClicked; onItemLongClicked is left empty.
                OperationPresenter.getInstance().renameFiles(finalFutureOpName, finalPastTenseOpName, new ItemActionListener() {
                    public void onItemClicked(String path) {
                        mainActivity.getActionMenu().refreshMenu(mainActivity.getCurrentPage().getSelectedCount());
                    }

                    public void onItemLongClicked(String message) {
                    }
                }, finalDetailedReport, finalRequestID, finalFailedOperations, finalConflictPathMap);
            }
        });
        DialogManager.showDialog(mainActivity, builder.create());
        // getCurrent is read right after showDialog, so this relies on showDialog having made this
        // dialog current. The listener refreshes the menu on every dismissal, whether by a button,
        // back or the presenter's callback.
        DialogManager.getInstance().getCurrent().setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mainActivity.getActionMenu().refreshMenu(mainActivity.getCurrentPage().getSelectedCount());
            }
        });
    }

    /**
     * install chooses between two sets of text and actions. When install is true, items are
     * installed; when it is false, app entries are uninstalled. install is unboxed, so a null
     * Boolean throws. The selection is cleared after either path.
     */
    public static void showDeleteFilesDialog(final Context context, final List fileInfos, final HomeFragment ownerFragment, final Boolean install) {
        View view = View.inflate(context, R.layout.gi, null);
        TextView msgTextView = (TextView) view.findViewById(R.id.is);
        // Replaces '&' in the chosen string with the item count; for 4 items each '&' becomes "4".
        String msgString = (!install.booleanValue() ? context.getString(R.string.xq).replace("&", String.valueOf(fileInfos.size())) : context.getString(R.string.l6).replace("&", String.valueOf(fileInfos.size())));
        msgTextView.setText(msgString);
        DialogView.Builder builder = new DialogView.Builder(context);
        builder.setTitle(!install.booleanValue() ? R.string.xp : R.string.l3).setView(view).setNegativeButton(R.string.c5, new OperationDialog.OnButtonClickListener() {
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
            }
        }).setPositiveButton(R.string.nx, new OperationDialog.OnButtonClickListener() {
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
                // The value 9472 from getSelectedCount selects the branch that reads package data
                // from each item's properties instead of its file path.
                if (ownerFragment.getSelectedCount() == 9472) {
                    if (install.booleanValue()) {
                        for (FileInfo fileInfo : (List<FileInfo>) fileInfos) {
                            String sourcePath = fileInfo.getProperties("sourcePath").getString("sourcePath");
                            PackageUtils.installApk(context, sourcePath);
                        }
                    } else if (!install.booleanValue()) {
                        // The backup preference is read once before the loop and applies to every
                        // item.
                        boolean backup = PreferenceUtils.getBoolean2("app_uninstall_backup", false);
                        for (FileInfo fileInfo : (List<FileInfo>) fileInfos) {
                            if (backup) {
                                // The backup runs for each item before that item's uninstall
                                // request.
                                PackageUtils.backupApp(fileInfo);
                            }
                            PackageUtils.uninstallPackage(context, fileInfo.getProperties("packageName").getString("packageName"));
                        }
                    }
                } else {
                    // Outside that branch, only items that isApkMime accepts are installed, and
                    // only when install is true; all other items are skipped.
                    for (FileInfo fileInfo : (List<FileInfo>) fileInfos) {
                        if (FileUtils.isApkMime(fileInfo.getMimeType()) && install.booleanValue()) {
                            PackageUtils.installApk(context, fileInfo.getPath3());
                        }
                    }
                }
                ownerFragment.clearSelection();
            }
        });
        DialogManager.showDialog(context, builder.create(), true);
    }

    /**
     * Builds a send intent for one file or for a list of FileInfo items. When more than one
     * matching activity is found it shows a chooser sheet; when exactly one is found it sends
     * straight to that app. With no match, nothing is shown.
     */
    public static void shareFiles(Context context, List result, boolean single, File singleFile, String mimeType) {
        ArrayList<Uri> uris = new ArrayList();
        List<String> packageNames = new ArrayList<>();
        Intent intent = new Intent();
        Uri uri;
        // The single branch needs both single and a non-null file; otherwise the list branch runs
        // and result must be non-null.
        if (single && singleFile != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mimeType);
            uri = AppInfoUtils.getFileUri (context, singleFile, intent);
            uris.add(uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            boolean allImages = true;
            for (Object result1 : result) {
                FileInfo file = (FileInfo) result1;
                if (!FileUtils.isImageMime(file.getMimeType())) {
                    allImages = false;
                }
                uri = AppInfoUtils.getFileUri (context, new File(file.getPath3()), intent);
                uris.add(uri);
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            if (allImages) {
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);//发送多张图片，发送图片需要将图片的URI的地址以parcelable数组形式传入。
            } else {
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
        }
        // 默认启动应用列表
        List resolveInfoList = new ArrayList();
        List<ResolveInfo> resolveinfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        resolveInfoList.addAll(resolveinfos);
        if (!resolveinfos.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resolveinfo : resolveinfos) {
                String packageName = resolveinfo.activityInfo.packageName;
                packageNames.add(packageName);
            }
        }
        // packageNames gets one entry per matching activity, duplicates included, so two
        // activities from one package count as two and bring up the sheet.
        if (packageNames.size() > 1) {
            BottomSheetDialog dialogOfSelectApk = new BottomSheetDialog(context);
            final View view = View.inflate(context, R.layout.ai, null);
            TextView title = (TextView) view.findViewById(R.id.gj);
            view.findViewById(R.id.gk).setVisibility(View.VISIBLE);
            title.setText(context.getString(R.string.rz));
            title.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gl);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            AppChooserAdapter appAdapter = new AppChooserAdapter(intent, dialogOfSelectApk, resolveInfoList, context, packageNames);
            recyclerView.setAdapter(appAdapter);
            dialogOfSelectApk.setContentView(view);
            setSheetPeekHeight(view,appAdapter.getItemCount());
            dialogOfSelectApk.show();
        } else if (packageNames.size() == 1){
            sendToApp(uris.get(0), context, packageNames.get(0), resolveinfos.get(0));
        }
    }

    /**
     * Does nothing for a null fileInfo. Otherwise it shows nine checkboxes in owner, group and all
     * order, loaded from the item's permission property. On confirm it rebuilds a nine-character
     * permission string and passes it with opType to markAndRefresh.
     */
    public static void showPermissionDialog(Context context, final FileInfo fileInfo, final int opType) {
        if (fileInfo != null) {
            View view = View.inflate(context, R.layout.cf, null);
            final CheckBox oReadBox = (CheckBox) view.findViewById(R.id.lh);
            final CheckBox oWriteBox = (CheckBox) view.findViewById(R.id.lj);
            final CheckBox oExeBox = (CheckBox) view.findViewById(R.id.ll);
            final CheckBox gReadBox = (CheckBox) view.findViewById(R.id.lo);
            final CheckBox gWriteBox = (CheckBox) view.findViewById(R.id.lq);
            final CheckBox gExeBox = (CheckBox) view.findViewById(R.id.ls);
            final CheckBox aReadBox = (CheckBox) view.findViewById(R.id.lv);
            final CheckBox aWriteBox = (CheckBox) view.findViewById(R.id.lx);
            final CheckBox aExeBox = (CheckBox) view.findViewById(R.id.lz);
            RelativeLayout rl_oRead = (RelativeLayout) view.findViewById(R.id.lg);
            RelativeLayout rl_oWrite = (RelativeLayout) view.findViewById(R.id.li);
            RelativeLayout rl_oExe = (RelativeLayout) view.findViewById(R.id.lk);
            RelativeLayout rl_gRead = (RelativeLayout) view.findViewById(R.id.ln);
            RelativeLayout rl_gWrite = (RelativeLayout) view.findViewById(R.id.lp);
            RelativeLayout rl_gExe = (RelativeLayout) view.findViewById(R.id.lr);
            RelativeLayout rl_aRead = (RelativeLayout) view.findViewById(R.id.lu);
            RelativeLayout rl_aWrite = (RelativeLayout) view.findViewById(R.id.lw);
            RelativeLayout rl_aExe = (RelativeLayout) view.findViewById(R.id.ly);
            String permissionStr = fileInfo.getProperties("permission").getString("permission");
            // A missing property starts every box checked.
            if (permissionStr == null) {
                permissionStr = "rwxrwxrwx";
            } else {
                // Drops the leading character, so "-rw-r--r--" becomes "rw-r--r--". The property
                // must have at least ten characters, or the reads below go out of bounds.
                permissionStr = permissionStr.substring(1, permissionStr.length());
            }
            // Each of the nine bytes drives one box: a byte equal to 45, the ASCII code of '-',
            // leaves the box unchecked, and any other byte checks it.
            byte[] permissions = permissionStr.getBytes();
            // For "rw-r--r--", positions 2, 4, 5, 7 and 8 hold '-', so owner read/write and group
            // and all read start checked and the rest start clear.
            oReadBox.setChecked(permissions[0] == 45 ? false : true);
            oWriteBox.setChecked(permissions[1] == 45 ? false : true);
            oExeBox.setChecked(permissions[2] == 45 ? false : true);
            gReadBox.setChecked(permissions[3] == 45 ? false : true);
            gWriteBox.setChecked(permissions[4] == 45 ? false : true);
            gExeBox.setChecked(permissions[5] == 45 ? false : true);
            aReadBox.setChecked(permissions[6] == 45 ? false : true);
            aWriteBox.setChecked(permissions[7] == 45 ? false : true);
            aExeBox.setChecked(permissions[8] == 45 ? false : true);
            // One listener serves all nine rows and uses the row id to pick which box to flip, so
            // a tap anywhere on a row toggles its box.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.lg:
                            oReadBox.setChecked(oReadBox.isChecked() ? false : true);
                            break;
                        case R.id.li:
                            oWriteBox.setChecked(oWriteBox.isChecked() ? false : true);
                            break;
                        case R.id.lk:
                            oExeBox.setChecked(oExeBox.isChecked() ? false : true);
                            break;
                        case R.id.ln:
                            gReadBox.setChecked(gReadBox.isChecked() ? false : true);
                            break;
                        case R.id.lp:
                            gWriteBox.setChecked(gWriteBox.isChecked() ? false : true);
                            break;
                        case R.id.lr:
                            gExeBox.setChecked(gExeBox.isChecked() ? false : true);
                            break;
                        case R.id.lu:
                            aReadBox.setChecked(aReadBox.isChecked() ? false : true);
                            break;
                        case R.id.lw:
                            aWriteBox.setChecked(aWriteBox.isChecked() ? false : true);
                            break;
                        case R.id.ly:
                            aExeBox.setChecked(aExeBox.isChecked() ? false : true);
                            break;
                        default:
                            break;
                    }
                }
            };
            rl_oRead.setOnClickListener(listener);
            rl_oWrite.setOnClickListener(listener);
            rl_oExe.setOnClickListener(listener);
            rl_gRead.setOnClickListener(listener);
            rl_gWrite.setOnClickListener(listener);
            rl_gExe.setOnClickListener(listener);
            rl_aRead.setOnClickListener(listener);
            rl_aWrite.setOnClickListener(listener);
            rl_aExe.setOnClickListener(listener);
            DialogView.Builder builder = new DialogView.Builder(context);
            builder.setTitle(R.string.ow).setView(view).setNegativeButton(R.string.c5, new OperationDialog.OnButtonClickListener() {

                @Override
                public void onClick(OperationDialog dialog, int which) {
                    DialogManager.dismissCurrent();
                }
            }).setPositiveButton(R.string.nx, new OperationDialog.OnButtonClickListener() {

                @Override
                public void onClick(OperationDialog dialog, int which) {
                    // Writes the ASCII codes of 'r', 'w' and 'x' for checked boxes and 45 for
                    // clear ones. With owner all checked, group read only and nothing for all, the
                    // result is "rwxr-----".
                    byte[] result = new byte[9];
                    result[0] = (byte) (oReadBox.isChecked() ? 114 : 45);
                    result[1] = (byte) (oWriteBox.isChecked() ? 119 : 45);
                    result[2] = (byte) (oExeBox.isChecked() ? 120 : 45);
                    result[3] = (byte) (gReadBox.isChecked() ? 114 : 45);
                    result[4] = (byte) (gWriteBox.isChecked() ? 119 : 45);
                    result[5] = (byte) (gExeBox.isChecked() ? 120 : 45);
                    result[6] = (byte) (aReadBox.isChecked() ? 114 : 45);
                    result[7] = (byte) (aWriteBox.isChecked() ? 119 : 45);
                    result[8] = (byte) (aExeBox.isChecked() ? 120 : 45);
                    String permission = new String(result);

                    // The presenter receives the new string before the dialog is dismissed.
                    OperationPresenter.getInstance().markAndRefresh(fileInfo, opType, permission);
                    DialogManager.dismissCurrent();
                }
            });
            DialogManager.showDialog(context, builder.create(), true);
        }
    }

    /**
     * Shows the delete confirmation without a recycle option. Confirm resets the toolbar, closes
     * the dialog, then starts operation 32 or 5 depending on the delete-type flags, and records a
     * stat when needRecord is true.
     */
    public static void showDeleteDialog(final Context context, final HomeFragment ownerFragment,
            final int selectedCount, final boolean needRecord) {
        View view = View.inflate(context, R.layout.b6, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.is);
        // Replaces '&' with selectedCount, in the same way as the other count dialogs.
        String string = context.getString(R.string.ed).replace("&", String.valueOf(selectedCount));
        messageTextView.setText(string);
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setView(view).setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        }).setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiEvents.showDefaultToolbar(ownerFragment.getSelectedCount());
                DialogManager.dismissCurrent();
                OperationPresenter presenter = OperationPresenter.getInstance();
                int ophairNeeded = ownerFragment.getSelectedCount();
                // The flags are looked up by the fragment's getSelectedCount value; a missing key
                // defaults to false and leads to operation 5.
                if (PermissionUtils.getDeleteTypeFlags().get(ophairNeeded, false)) {
                    presenter.startOperation(32);
                } else {
                    presenter.startOperation(5);
                }
                if (needRecord) {
                    StatsRecorder.countEventByCodeD(ownerFragment.getSelectedCount());
                }
            }
        });
        DialogManager.showDialog(builder.create());
    }

    /**
     * Uses the OperationPresenter singleton as the presenter.
     */
    public static void showNewItemDialog(Context context, boolean newFolder) {
        showNewItemDialog(context, newFolder, OperationPresenter.getInstance());
    }

    /**
     * Prefills the name field with the title text and selects all of it, so typing replaces it. On
     * confirm the trimmed name goes to presenter.loadFileItem. The dialog stays open until the
     * callback either closes it through onItemClicked or shows a non-null error message on the
     * field through onItemLongClicked.
     */
    public static void showNewItemDialog(final Context context, final boolean newFolder,
            final OperationPresenter presenter) {
        View view = View.inflate(context, R.layout.ax, null);
        final EditText editText = (EditText) view.findViewById(R.id.id);
        editText.setText(newFolder ? R.string.dt : R.string.du);
        editText.setSelection(0, editText.getText().toString().length());
        DialogView.Builder builder = new DialogView.Builder(context);
        builder.setTitle(newFolder ? R.string.dt : R.string.du).setView(view)
                .setNegativeButton(R.string.c5, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(context, editText);
                    }
                }).setPositiveButton(R.string.nx, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        String name = editText.getText().toString().trim();
                        presenter.loadFileItem(name, newFolder, new ItemActionListener() {

                            @Override
                            public void onItemClicked(String path) {
                                DialogManager.hideKeyboardAndDismiss(context, editText);
                            }

                            @Override
                            public void onItemLongClicked(String message) {
                                if (message != null) {
                                    editText.setError(message);
                                }

                            }
                        });
                    }
                });
        DialogView dialog = builder.create();
        // The progress indicator is hidden before showing, because nothing runs until the user
        // confirms.
        dialog.hideProgress();
        DialogManager.showDialog(context, dialog);
        // Focus is requested after showDialog, once the field is in a visible window.
        DialogManager.focusEditText(editText);
    }

    /**
     * Only opType 256 is checked; any other value returns true at once. For 256, the root
     * preference being off shows a notice and returns false. The preference being on while
     * RootUtils.isRooted is false shows a warning and returns false. Only both being true returns
     * true.
     */
    public static boolean checkRootPermission(Context context, int opType) {
        boolean rootPermission = true;
        if (opType == 256) {
            boolean rootSet = PreferenceUtils.getBoolean3(context, "root", false);
            if (rootSet) {
                boolean isRooted = RootUtils.isRooted();
                if (!isRooted) {
                    DialogHelper.showWarning(context);
                    rootPermission = false;
                }
            } else {
                DialogHelper.showNotice(context);
                rootPermission = false;
            }
        }
        return rootPermission;
    }

    /**
     * Shows the delete confirmation with an optional "move to recycle bin" checkbox. The checkbox
     * row is visible only when showCheckBox is true, and its first state comes from the
     * delete_to_recycle preference. Confirm saves that state and then deletes permanently through
     * operation 32 or 5, or moves items to the recycle bin through operation 18 if the feature
     * check allows.
     */
    public static void showDeleteToRecycleDialog(final Activity activity, final HomeFragment ownerFragment,
            int selectedCount, final boolean showCheckBox, final boolean needRecord) {
        View view = View.inflate(activity, R.layout.b5, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.is);
        String string = activity.getString(R.string.ed).replace("&", String.valueOf(selectedCount));
        messageTextView.setText(string);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.iu);
        // The preference is read even when the checkbox is hidden, but it is applied only when
        // showCheckBox is true.
        boolean useModified = PreferenceUtils.getBoolean3(activity, "delete_to_recycle", false);
        if (showCheckBox) {
            checkBox.setChecked(useModified);
        }
        if (showCheckBox) {
            LinearLayout rl = (LinearLayout) view.findViewById(R.id.it);
            rl.setVisibility(View.VISIBLE);
            rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

        }
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setView(view).setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissCurrent();
            }
        }).setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toolbar is reset and the dialog closed before any branch runs, so every
                // outcome below starts from the default toolbar.
                UiEvents.showDefaultToolbar(ownerFragment.getSelectedCount());
                DialogManager.dismissCurrent();

                // The checkbox state is saved before the operation starts, so the next dialog
                // opens with the same choice.
                if (showCheckBox) {
                    if (checkBox.isChecked()) {
                        PreferenceUtils.putBoolean3(activity, "delete_to_recycle", true);
                    } else {
                        PreferenceUtils.putBoolean3(activity, "delete_to_recycle", false);
                    }
                }
                OperationPresenter presenter = OperationPresenter.getInstance();
                int ophairNeeded = ownerFragment.getSelectedCount();
                // Without the checkbox, the same permanent-delete choice as showDeleteDialog
                // applies.
                if (!showCheckBox) {
                    if (PermissionUtils.getDeleteTypeFlags().get(ophairNeeded, false)) {
                        presenter.startOperation(32);
                    } else {
                        presenter.startOperation(5);
                    }
                    if (needRecord) {
                        StatsRecorder.countEventByCodeD(ownerFragment.getSelectedCount());
                    }
                } else {
                    if (checkBox.isChecked()) {
                        // checkFeatureAccess decides the branch: 0 starts the recycle-bin move and
                        // records stat 546, 1 offers the purchase, and any other value only clears
                        // the selection.
                        int result = ProFeatureManager.checkFeatureAccess(activity, "recylebin", null);
                        switch (result) {
                            case 0:
                                // feature available: move to the recycle bin
                                presenter.startOperation(18);
                                if (needRecord) {
                                    StatsRecorder.countPositiveEvent(546);
                                }
                                break;
                            case 1:
                                // offer the purchase, then fall through to clearing the selection
                                PurchaseUtils.showPurchaseDialog(activity, 0, 2);
                            default:
                                // Reached from case 1 and from any result other than 0; no
                                // operation starts, and the toolbar is reset once more after the
                                // selection is cleared.
                                ownerFragment.clearSelection();
                                UiEvents.showDefaultToolbar(ownerFragment.getSelectedCount());
                                break;
                        }

                    } else {
                        // With the box unchecked, the permanent-delete choice is the same as in
                        // the branch without a checkbox.
                        if (PermissionUtils.getDeleteTypeFlags().get(ophairNeeded, false)) {
                            presenter.startOperation(32);
                        } else {
                            presenter.startOperation(5);
                        }
                        if (needRecord) {
                            StatsRecorder.countEventByCodeD(ownerFragment.getSelectedCount());
                        }
                    }
                }
            }
        });
        DialogManager.showDialog(builder.create());

    }

    /**
     * Shares the string resource as plain text. The chooser sheet is built only when more than one
     * matching activity is found.
     */
    public static void shareText(Context context, int stringId) {
        List packageNames = new ArrayList<>();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(stringId));//分享文本
        intent.setType("text/plain");// 纯文本

        // 默认启动应用列表
        List keyInfoList = new ArrayList();
        List<ResolveInfo> resolveinfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        keyInfoList.addAll(resolveinfos);
        if (!resolveinfos.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resolveinfo : resolveinfos) {
                String packageName = resolveinfo.activityInfo.packageName;
                packageNames.add(packageName);
            }
        }
        if (packageNames.size() > 1) {
            BottomSheetDialog dialogOfSelectApk = new BottomSheetDialog(context);
            final View view = View.inflate(context, R.layout.ai, null);
            TextView title = (TextView) view.findViewById(R.id.gj);
            view.findViewById(R.id.gk).setVisibility(View.VISIBLE);
            title.setText(context.getString(R.string.rz));
            title.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gl);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter receives null instead of the send intent built above.
            AppChooserAdapter appAdapter = new AppChooserAdapter(null, dialogOfSelectApk, keyInfoList, context, packageNames);
            recyclerView.setAdapter(appAdapter);
            dialogOfSelectApk.setContentView(view);
            setSheetPeekHeight(view,appAdapter.getItemCount());
            dialogOfSelectApk.show();
        }
    }

    /**
     * Opens the web address held by the string resource in the browser.
     */
    public static void openUrl(Activity activity, int urlRes) {
        // Uri.parse does no checking; if no activity handles the address, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlRes))));
    }

    /**
     * Opens a file with the system's handling for its MIME type. If resolveActivity finds no
     * default match, it falls back to showOpenAsDialog. Unlike openFileWithApp, it ignores saved
     * per-type defaults and shows no in-app chooser.
     */
    public static void openFile(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        Uri uri = AppInfoUtils.getFileUri (context, file, intent);
        intent.setDataAndType(uri, mimeType);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            OperationViewHelper.showOpenAsDialog(context, path);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Changes the caller's intent by setting both component and package, which pins the launch to
     * the chosen activity. In openFileWithApp the same intent object serves every handler, so each
     * launch overwrites the previous target.
     */
    private static void startActivityForPackage(Intent intent, Context context, String packageName, ResolveInfo info) {
        intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    private static void sendToApp(Uri uri, Context context, String packageName, ResolveInfo info) {
        Intent shareIntent = new Intent();
        shareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage(packageName);
        context.startActivity(shareIntent);
    }

    /**
     * Does nothing for a null view or a negative count. The view's parent must be the bottom-sheet
     * container, so this must run after setContentView. Up to 6 items expand the sheet fully. More
     * items set a peek height of 24 + 16 + 48 × 6 = 328 dp, converted to pixels, which is room for
     * six rows plus header space.
     */
    public static void setSheetPeekHeight(View view,int elementCount){
        if( view != null &&elementCount >= 0 ){
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
            if (elementCount <= 6) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else{
                behavior.setPeekHeight(DensityUtils.dpToPx(24) + DensityUtils.dpToPx(16) + DensityUtils.dpToPx(48) * 6);
            }
        }
    }

    /**
     * A URLSpan that keeps the link's click behaviour but turns off underlining after the base
     * class sets the draw state.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
        }

    }
    /**
     * Returns early for a null view or text that is not Spannable. Otherwise it replaces each
     * URLSpan with a URLSpanNoUnderline over the same start and end, with flags 0, and sets the
     * text again so the view redraws with the new spans.
     */
    private static void stripUnderlineFromLinks(TextView textView) {
        if (textView == null) {
            return;
        }
        Spannable spannable = null;
        if (!(textView.getText() instanceof Spannable)) {
            return;
        } else {
            spannable = (Spannable)textView.getText();
        }
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
    }
    /**
     * Always uses the multi-file path of shareFiles. It shows the chooser sheet for more than one
     * matching activity and sends the first URI to a lone match. It does not call
     * setSheetPeekHeight, so the sheet uses its default height.
     */
    public static void shareFilesToApps(List result,Context context) {
        ArrayList<Uri> uris = new ArrayList();
        List<String> packageNames = new ArrayList<>();
        Intent intent = new Intent();
        Uri uri;
        boolean allImages = true;
        for (Object result1 : result) {
            FileInfo file = (FileInfo) result1;
            if (!FileUtils.isImageMime(file.getMimeType())) {
                allImages = false;
            }
            uri = AppInfoUtils.getFileUri (context, new File(file.getPath3()), intent);
            uris.add(uri);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            if (allImages) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        }

        // 默认启动应用列表
        List resolveInfoList = new ArrayList();
        List<ResolveInfo> resolveinfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        resolveInfoList.addAll(resolveinfos);
        if (!resolveinfos.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resolveinfo : resolveinfos) {
                String packageName = resolveinfo.activityInfo.packageName;
                packageNames.add(packageName);
            }
        }
        if (packageNames.size() > 1) {
            BottomSheetDialog dialogOfSelectApk = new BottomSheetDialog(context);
            final View view = View.inflate(context, R.layout.ai, null);
            TextView title = (TextView) view.findViewById(R.id.gj);
            view.findViewById(R.id.gk).setVisibility(View.VISIBLE);
            title.setText(context.getString(R.string.rz));
            title.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gl);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            AppChooserAdapter appAdapter = new AppChooserAdapter(intent, dialogOfSelectApk, resolveInfoList, context, packageNames);
            recyclerView.setAdapter(appAdapter);
            dialogOfSelectApk.setContentView(view);
            dialogOfSelectApk.show();
        } else if (packageNames.size() == 1){
            sendToApp(uris.get(0), context, packageNames.get(0), resolveinfos.get(0));
        }
    }

    /**
     * Prefills the old name and selects only the part before the last dot. "report.pdf" selects
     * "report", "archive.tar.gz" selects "archive.tar", and a name with no dot, or one starting
     * with a dot such as ".bashrc", is selected whole. oldName must not be null.
     */
    public static void showRenameDialog(final MainActivity activity, final String oldName) {
        View view = View.inflate(activity, R.layout.ax, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.id);
        nameEdit.setText(oldName);
        int selectLength = 0;
        if (!oldName.startsWith(".") && oldName.contains(".")) {
            selectLength = oldName.lastIndexOf(".");
        } else {
            selectLength = oldName.length();
        }
        nameEdit.setSelection(0, selectLength);
        DialogView.Builder builder = new DialogView.Builder(activity);
        builder.setTitle(R.string.pz).setView(view)
                .setNegativeButton(R.string.c5, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(activity, nameEdit);
                    }
                }).setPositiveButton(R.string.nx, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        // The trimmed name goes to renameSingle. Success closes the dialog and
                        // refreshes the menu; a non-null error message shows on the field and
                        // keeps the dialog open.
                        String name = nameEdit.getText().toString().trim();
                        OperationPresenter presenter = OperationPresenter.getInstance();
                        presenter.renameSingle(name, new ItemActionListener() {

                            @Override
                            public void onItemClicked(String path) {
                                DialogManager.hideKeyboardAndDismiss(activity, nameEdit);
                                activity.getActionMenu().refreshMenu(activity.getCurrentPage().getSelectedCount());
                            }

                            @Override
                            public void onItemLongClicked(String message) {
                                if (message != null) {
                                    nameEdit.setError(message);
                                }
                            }
                        });
                    }

                });
        DialogView dialog = builder.create();
        dialog.hideProgress();
        DialogManager.showDialog(activity, dialog);
        DialogManager.focusEditText(nameEdit);
    }

    /**
     * Collects a name, a number and an extension, each trimmed, and passes them to
     * presenter.prepareRenames. The callback either closes the dialog and refreshes the menu, or
     * shows a non-null error on the name field. Cancelling also clears the fragment's selection.
     */
    public static void showCreateFileDialog(final MainActivity activity, final HomeFragment ownerFragment,
            String tip) {
        View view = View.inflate(activity, R.layout.ag, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.gc);
        final EditText numberEdit = (EditText) view.findViewById(R.id.ge);
        final EditText extEdit = (EditText) view.findViewById(R.id.gg);
        DialogView.Builder builder = new DialogView.Builder(activity);
        builder.setTitle(R.string.bu).setView(view)
                .setNegativeButton(R.string.c5, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.dismissCurrent();
                        ownerFragment.clearSelection();
                        activity.getActionMenu().refreshMenu(activity.getCurrentPage().getSelectedCount());
                    }
                }).setPositiveButton(R.string.nx, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        String num = numberEdit.getText().toString().trim();
                        String ext = extEdit.getText().toString().trim();
                        OperationPresenter presenter = OperationPresenter.getInstance();
                        presenter.prepareRenames(nameEdit.getText().toString().trim(), num, ext, new ItemActionListener() {

                            @Override
                            public void onItemClicked(String path) {
                                DialogManager.hideKeyboardAndDismiss(activity, nameEdit);
                                activity.getActionMenu().refreshMenu(activity.getCurrentPage().getSelectedCount());
                            }

                            @Override
                            public void onItemLongClicked(String message) {
                                if (message != null) {
                                    nameEdit.setError(message);
                                }
                            }

                        });
                    }
                });
        DialogView dialog = builder.create();
        DialogManager.showDialog(activity, dialog);
        DialogManager.focusEditText(nameEdit);
    }

    /**
     * Asks the user to let the app change system settings, reusing a layout with its title and
     * checkbox hidden. Both buttons clear the selection and reset the toolbar.
     */
    public static void showWriteSettingsDialog(final HomeFragment ownerFragment) {
        View view =
                View.inflate(ownerFragment.getActivity(), R.layout.b4, null);
        TextView title = (TextView) view.findViewById(R.id.is);
        TextView message = (TextView) view.findViewById(R.id.iv);
        title.setText(FeApplication.getInstance().getString(R.string.q9));
        title.setVisibility(View.GONE);
        message.setText(FeApplication.getInstance().getString(R.string.p5));
        // The message is restyled at runtime because this layout is shared with other dialogs.
        message.setTextSize(17);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        message.setLayoutParams(params);
        View checkLayout = view.findViewById(R.id.iu);
        checkLayout.setVisibility(View.GONE);
        LinearLayout rl = (LinearLayout) view.findViewById(R.id.it);
        rl.setVisibility(View.VISIBLE);
        CustomDialog.Builder builder = new CustomDialog.Builder(ownerFragment.getActivity());
        builder.setView(view).setPositiveButton(R.string.rk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system write-settings page for the package named in the package: URI.
                // Request code 7 routes the result to the hosting activity's onActivityResult.
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:obbetra.filexpert"));
                ownerFragment.getActivity().startActivityForResult(intent, 7);
                ownerFragment.clearSelection();
                UiEvents.showDefaultToolbar(ownerFragment.getSelectedCount());
                DialogManager.dismissCurrent();
            }
        }).setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ownerFragment.clearSelection();
                UiEvents.showDefaultToolbar(ownerFragment.getSelectedCount());
                DialogManager.dismissCurrent();
            }
        });
        DialogManager.showDialog(builder.create());

    }
}
