/*
 * Builds the label dialogs of the file browser: creating a label with a colour, picking a label
 * for selected paths, renaming a label, and confirming delete or remove of several items. Every
 * change is handed to the OperationPresenter singleton. Where a result is checked, the dialog
 * closes only when the presenter returns 1. The picker and the create form chain together: the
 * picker's neutral button opens the create form, subject to a pro-feature check once any box item
 * exists, and a successful create reopens the picker for the same paths. Most methods read the
 * HomeFragment's selection count, so fragment must not be null there.
 */
package obbetra.filexpert.view.operation.viewhelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.adapter.ColorPickerAdapter;
import obbetra.filexpert.view.adapter.FileSelectAdapter;
import obbetra.filexpert.view.callback.ItemActionListener;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class LabelDialogHelper {

    /**
     * Opens the create-label form with a name field and a seven-column colour grid. count is read
     * from the fragment once, when the dialog opens. If the presenter accepts the name and colour
     * and paths is non-empty, the picker is reopened for those paths with reopen set, so a pick
     * there also leaves selection mode.
     */
    public static void showAddLabelDialog(final Activity activity, final List paths, final HomeFragment fragment) {
        // Records a usage event through StatsRecorder each time the form opens.
        StatsRecorder.countEvent(966);
        View view = View.inflate(activity, R.layout.dialog_label, null);
        final EditText edtLabelName = (EditText) view.findViewById(R.id.id);
        final RecyclerView recyclerColor = (RecyclerView)view.findViewById(R.id.ip);

        // The colour grid starts with position 0 selected.
        final ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(activity, 0);
        recyclerColor.setLayoutManager(new GridLayoutManager(activity, 7));
        recyclerColor.setAdapter(colorPickerAdapter);

        final int count = fragment.getSelectedCount();

        DialogView.Builder builder = new DialogView.Builder(activity);
        DialogView dialog = builder.setTitleRes(R.string.dv)
                .setCustomView(view)
                .setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(activity, edtLabelName);
                        if (count != 17152) {

                        }
                    }
                })
                .setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        // The colour sent is the selected grid position plus one, so the first
                        // swatch (position 0) sends 1.
                        int color = colorPickerAdapter.getSelectedPosition() + 1;
                        if (color < 0) {
                            edtLabelName.setError(activity.getResources().getString(R.string.ld));
                        }
                        // performOperation receives the trimmed name, the colour and a listener. A
                        // non-null message passed to onItemLongClicked is shown as an error on the
                        // name field. Only a return of 1 closes the form; any other value keeps it
                        // open for correction.
                        if (OperationPresenter.getInstance().performOperation(edtLabelName.getText().toString().trim(), color, new ItemActionListener() {
                            @Override
                            public void onItemClicked(String content) {

                            }

                            @Override
                            public void onItemLongClicked(String content) {
                                if(content != null) edtLabelName.setError(content);
                            }
                        }) == 1) {
                            DialogManager.hideKeyboardAndDismiss(activity, edtLabelName);
                            if (paths != null && paths.size() > 0) {
                                showLabelPickerDialog(activity, paths, fragment, true, null);
                            }
                        }
                    }
                }).create();
        DialogManager.showDialog(activity, dialog);

        // Must follow showDialog, because getCurrent() returns whatever dialog DialogManager holds
        // now, and this dialog is current only after it is shown.
        DialogManager.getInstance().getCurrent().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (count != 17152) {

                }
            }
        });
        DialogManager.focusEditText(edtLabelName);
    }

    /**
     * Lists labels through FileSelectAdapter for the given paths. reopen marks a picker opened
     * after a create, and it makes a successful pick also exit selection mode.
     * addTagDismissCallback runs only when the pro-feature check blocks creating another label.
     */
    public static void showLabelPickerDialog(final Activity activity, final List paths, final HomeFragment fragment, final boolean reopen, final Runnable addTagDismissCallback) {
        View view = View.inflate(activity, R.layout.ad, null);
        RecyclerView fileSelectListView = (RecyclerView) view.findViewById(R.id.en);
        final FileSelectAdapter adapter = new FileSelectAdapter(activity);
        fileSelectListView.setLayoutManager(new LinearLayoutManager(activity));
        fileSelectListView.setAdapter(adapter);
        fileSelectListView.setOnClickListener(adapter);

        DialogView.Builder builder = new DialogView.Builder(activity);
        builder.setTitleRes(R.string.cd);
        builder.setNegativeButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
                if (fragment != null) {

                }
            }
        });
        builder.setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                // The toolbar is reset even when no label is chosen and the dialog stays open.
                UiEvents.showDefaultToolbar(fragment.getSelectedCount());

                // When the adapter reports -1, nothing is sent and the dialog stays open.
                // Otherwise the selected id and paths go to removeItems and the dialog closes.
                if (adapter.getSelectedId() != -1L) {
                    OperationPresenter.getInstance().removeItems(adapter.getSelectedId(), paths);
                    DialogManager.dismissCurrent();
                    if (reopen) {
                        fragment.exitSelectionMode();
                    }
                }
            }
        });
        builder.setNeutralButtonRes(R.string.dv, new OperationDialog.OnButtonClickListener() {
            @Override
            public void onClick(OperationDialog dialog, int which) {
                DialogManager.dismissCurrent();
                // While no box item exists, the create form opens without a check. Once at least
                // one exists, "unlimitedtag" access is checked, and any nonzero result blocks the
                // form. A result of 1 also opens the purchase dialog, and any nonzero result runs
                // addTagDismissCallback when one is given.
                List boxItems = DaoManager.getBoxDao().queryAll();
                if (boxItems != null && boxItems.size() >= 1) {
                    int flags = ProFeatureManager.checkFeatureAccess(activity, "unlimitedtag", null);
                    if (flags != 0) {
                        if (flags == 1) {
                            PurchaseUtils.showPurchaseDialog(activity, 0, 3);
                        }
                        if (addTagDismissCallback != null) {
                            addTagDismissCallback.run();
                        }
                        return;
                    }
                }
                showAddLabelDialog(activity, paths, fragment);
            }
        });

        DialogView dialogView = builder.create();
        // Measures the dialog without the list, using unspecified specs, then adds 48dp per label
        // row plus 16dp. With 3 labels that is 3×48 + 16 = 160dp, converted to pixels. The list is
        // attached only when the adapter has items, and the second create() builds the dialog that
        // is actually shown.
        dialogView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = dialogView.getMeasuredHeight();
        if (adapter.getItemCount() > 0) {
            height += ((adapter.getItemCount() * DensityUtils.dpToPx(48)) + DensityUtils.dpToPx(16));
            builder.setCustomView(view);
        }

        DialogManager.showDialog(activity, builder.create(), true, height);
    }

    /**
     * Confirms a delete. The "&" in the message string is replaced by paths.size(), so 3 paths put
     * "3" there. On confirm, both paths and the fragment's current selected items go to
     * deleteSelected before the dialog closes.
     */
    public static void showConfirmDeleteDialog(final Context context, final List paths, final HomeFragment fragment) {
        String msg = context.getString(R.string.ed).replace("&", String.valueOf(paths.size()));
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(msg)
                .setNeutralButton(R.string.c5,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DialogManager.dismissCurrent();
                            }
                        })
                .setPositiveButton(R.string.nx,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UiEvents.showDefaultToolbar(fragment.getSelectedCount());
                                List deletePaths = fragment.getSelectedItems();
                                OperationPresenter.getInstance().deleteSelected(paths, deletePaths);
                                DialogManager.dismissCurrent();
                            }
                        }
                );
        builder.create().show();
    }


    /**
     * Opens the rename form with item's name prefilled and fully selected, and with the grid
     * preset from the int stored under "label_color". Confirm sends item, the trimmed name and the
     * selected position plus one, the same colour offset the create form uses. Only a return of 1
     * closes the form, and an error from onItemLongClicked appears on the name field.
     */
    public static void showRenameLabelDialog(final Context context, final FileInfo item, final HomeFragment fragment) {
        View view = View.inflate(context, R.layout.dialog_label, null);
        final EditText edtLabelName = (EditText) view.findViewById(R.id.id);
        final RecyclerView recyclerColor = (RecyclerView)view.findViewById(R.id.ip);

        edtLabelName.setText(item.getName());
        edtLabelName.setSelection(0, item.getName().length());

        int color = item.getProperties("label_color").getInt("label_color");
        final ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(context, color);

        recyclerColor.setLayoutManager(new GridLayoutManager(context, 7));
        recyclerColor.setAdapter(colorPickerAdapter);

        DialogView.Builder builder = new DialogView.Builder(context);
        builder.setTitleRes(R.string.lc)
                .setCustomView(view)
                .setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        DialogManager.hideKeyboardAndDismiss(context, edtLabelName);
                    }
                })
                .setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog dialog, int which) {
                        UiEvents.showDefaultToolbar(fragment.getSelectedCount());

                        if (OperationPresenter.getInstance().performTransfer(item, edtLabelName.getText().toString().trim(), colorPickerAdapter.getSelectedPosition() + 1, new ItemActionListener() {
                            @Override
                            public void onItemClicked(String content) {

                            }

                            @Override
                            public void onItemLongClicked(String content) {
                                if(content != null) edtLabelName.setError(content);
                            }
                        }) == 1) {
                            DialogManager.hideKeyboardAndDismiss(context, edtLabelName);
                        }
                    }
                });
        DialogManager.showDialog(context, builder.create());

        DialogManager.getInstance().getCurrent().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        DialogManager.focusEditText(edtLabelName);
    }

    /**
     * Confirms removing paths.size() items, with "&" in the message replaced by that count.
     * Selection is cleared after the presenter call whatever its result, but the dialog closes
     * only when deleteItems returns 1.
     */
    public static void showConfirmRemoveDialog(final Context context, final List paths, final HomeFragment fragment) {
        String msg = context.getString(R.string.ef).replace("&", String.valueOf(paths.size()));
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(msg)
                .setNeutralButton(R.string.c5,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DialogManager.dismissCurrent();
                            }
                        })
                .setPositiveButton(R.string.nx,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UiEvents.showDefaultToolbar(fragment.getSelectedCount());
                                int errorCode = OperationPresenter.getInstance().deleteItems(paths);
                                fragment.clearSelection();
                                if (errorCode == 1) {
                                    DialogManager.dismissCurrent();
                                }
                            }
                        });
        builder.create().show();
    }
}
