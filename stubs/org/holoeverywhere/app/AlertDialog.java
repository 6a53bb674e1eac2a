package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Stand-in for HoloEverywhere 1.6's AlertDialog: the platform AlertDialog, with a Builder whose
 * create() gives this class. Item lists (setItems, setSingleChoiceItems, setMultiChoiceItems,
 * setAdapter) are shown in a ListView set as the dialog's content.
 */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private View mCustomTitle;
        private CharSequence mMessage;
        private Drawable mIcon;
        private int mIconId;
        private View mView;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancel;
        private DialogInterface.OnDismissListener mOnDismiss;
        private DialogInterface.OnKeyListener mOnKey;
        private final CharSequence[] mButtonText = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListener = new DialogInterface.OnClickListener[3];
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mItemListener;
        private DialogInterface.OnMultiChoiceClickListener mMultiListener;
        private boolean[] mChecked;
        private int mChoiceMode = ListView.CHOICE_MODE_NONE;
        private int mCheckedItem = -1;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(CharSequence title) { mTitle = title; return this; }
        public Builder setTitle(int titleId) { return setTitle(mContext.getText(titleId)); }
        public Builder setCustomTitle(View view) { mCustomTitle = view; return this; }
        public Builder setMessage(CharSequence message) { mMessage = message; return this; }
        public Builder setMessage(int messageId) { return setMessage(mContext.getText(messageId)); }
        public Builder setIcon(int iconId) { mIconId = iconId; return this; }
        public Builder setIcon(Drawable icon) { mIcon = icon; return this; }
        public Builder setView(View view) { mView = view; return this; }
        public Builder setCancelable(boolean cancelable) { mCancelable = cancelable; return this; }
        public Builder setOnCancelListener(DialogInterface.OnCancelListener l) { mOnCancel = l; return this; }
        public Builder setOnDismissListener(DialogInterface.OnDismissListener l) { mOnDismiss = l; return this; }
        public Builder setOnKeyListener(DialogInterface.OnKeyListener l) { mOnKey = l; return this; }

        private Builder button(int which, CharSequence text, DialogInterface.OnClickListener l) {
            mButtonText[which] = text;
            mButtonListener[which] = l;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { return button(0, text, l); }
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener l) { return button(0, mContext.getText(textId), l); }
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { return button(1, text, l); }
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener l) { return button(1, mContext.getText(textId), l); }
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) { return button(2, text, l); }
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener l) { return button(2, mContext.getText(textId), l); }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener l) {
            mAdapter = adapter;
            mItemListener = l;
            mChoiceMode = ListView.CHOICE_MODE_NONE;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener l) {
            return setAdapter(new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_1, items), l);
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener l) {
            return setItems(mContext.getResources().getTextArray(itemsId), l);
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener l) {
            mAdapter = adapter;
            mItemListener = l;
            mCheckedItem = checkedItem;
            mChoiceMode = ListView.CHOICE_MODE_SINGLE;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener l) {
            return setSingleChoiceItems(new ArrayAdapter<CharSequence>(mContext,
                    android.R.layout.simple_list_item_single_choice, items), checkedItem, l);
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener l) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, l);
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                            DialogInterface.OnClickListener l) {
            return setSingleChoiceItems(new SimpleCursorAdapter(mContext, android.R.layout.simple_list_item_single_choice,
                    cursor, new String[]{labelColumn}, new int[]{android.R.id.text1},
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER), checkedItem, l);
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener l) {
            mAdapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_list_item_multiple_choice, items);
            mChecked = checkedItems;
            mMultiListener = l;
            mChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
            return this;
        }

        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener l) {
            return setMultiChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItems, l);
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext, mTheme);
            if (mCustomTitle != null) dialog.setCustomTitle(mCustomTitle);
            if (mTitle != null) dialog.setTitle(mTitle);
            if (mMessage != null) dialog.setMessage(mMessage);
            if (mIcon != null) dialog.setIcon(mIcon);
            if (mIconId != 0) dialog.setIcon(mIconId);
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (mButtonText[i] != null) dialog.setButton(which[i], mButtonText[i], mButtonListener[i]);
            }
            if (mAdapter != null) {
                dialog.setView(listView(dialog));
            } else if (mView != null) {
                dialog.setView(mView);
            }
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancel);
            dialog.setOnDismissListener(mOnDismiss);
            if (mOnKey != null) dialog.setOnKeyListener(mOnKey);
            return dialog;
        }

        private ListView listView(final AlertDialog dialog) {
            final ListView list = new ListView(dialog.getContext());
            list.setAdapter(mAdapter);
            list.setChoiceMode(mChoiceMode);
            if (mChoiceMode == ListView.CHOICE_MODE_SINGLE && mCheckedItem >= 0) {
                list.setItemChecked(mCheckedItem, true);
                list.setSelection(mCheckedItem);
            }
            if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE && mChecked != null) {
                for (int i = 0; i < mChecked.length; i++) list.setItemChecked(i, mChecked[i]);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                        boolean checked = list.isItemChecked(position);
                        if (mChecked != null) mChecked[position] = checked;
                        if (mMultiListener != null) mMultiListener.onClick(dialog, position, checked);
                        return;
                    }
                    if (mItemListener != null) mItemListener.onClick(dialog, position);
                    if (mChoiceMode == ListView.CHOICE_MODE_NONE) dialog.dismiss();
                }
            });
            return list;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
