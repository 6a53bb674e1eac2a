/*
 * A dialog body built as a LinearLayout: it inflates a layout holding a title bar, a content
 * container and a panel of up to three text buttons, and offers setters that fill or hide each
 * part. The content container holds one view at a time, so setMessageText, setItems and setView
 * each replace what was there. Builder collects strings, views and listeners, then create() makes
 * a new DialogView and applies them in a fixed order, copying list mode and checked state into the
 * dialog before setItems reads them. Button clicks, list taps and the back key report to listeners
 * declared in OperationDialog.
 */
package obbetra.filexpert.view.operation.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.dialog.ItemAdapter;
import obbetra.filexpert.view.customview.dialog.MultiChoiceAdapter;
import obbetra.filexpert.view.customview.dialog.SingleChoiceAdapter;

/**
 * Description:自定义dialog
 */
public class DialogView extends LinearLayout implements OperationDialog {
    /**
     * Used for resource lookup and inflation; dismiss sets it to null.
     */
    private Context context;
    private TextView titleView;
    private LinearLayout contentContainer;
    private RelativeLayout buttonPanel;
    private TextView positiveButton;
    private TextView neutralButton;
    private TextView negativeButton;
    private RelativeLayout titleBar;
    /**
     * When set, dispatchKeyEvent routes the back key to it instead of the normal dispatch.
     */
    private OnCancelListener cancelListener;
    private View progressBar;
    /**
     * Picks the adapter in setItems: ListView.CHOICE_MODE_SINGLE or CHOICE_MODE_MULTIPLE, and any
     * other value uses ItemAdapter. Builder.create copies it in before setItems runs.
     */
    private int listMode;
    /**
     * Selected row for single-choice lists; the boolean array below holds per-row flags for the
     * other modes. Both are handed to the adapters when setItems runs.
     */
    private int checkedItem;
    private boolean[] checkedItems;

    public DialogView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void dismiss() {
        // Only drops the context reference; the view is not removed from any parent here.
        // setMessageRes and the inflation and adapter steps in setMessageText and setItems read
        // context, so they must run before this.
        context = null;
    }

    private void initViews() {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.ew, this);
        titleView = (TextView) findViewById(R.id.vh);
        contentContainer = (LinearLayout) findViewById(R.id.jf);
        buttonPanel = (RelativeLayout) findViewById(R.id.jg);
        positiveButton = (TextView) findViewById(R.id.in);
        neutralButton = (TextView) findViewById(R.id.io);
        negativeButton = (TextView) findViewById(R.id.im);
        titleBar = (RelativeLayout) findViewById(R.id.vg);
        progressBar = findViewById(R.id.vi);
    }

    public void hideDialog() {

    }

    /**
     * Description:hide progressbar
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Description:set button information
     *
     * @param which    buttonType -2[negative] -1[positive] -3[neutral]
     * @param text     button text
     * @param listener button listener
     */
    public void setButton(int which, CharSequence text, final OnButtonClickListener listener) {
        TextView buttonView;
        final int clickWhich;
        //选择定义按钮
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                buttonView = positiveButton;
                clickWhich = DialogInterface.BUTTON_POSITIVE;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                buttonView = neutralButton;
                clickWhich = DialogInterface.BUTTON_NEUTRAL;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                buttonView = negativeButton;
                clickWhich = DialogInterface.BUTTON_NEGATIVE;
                break;
            default:
                buttonView = negativeButton;
                clickWhich = DialogInterface.BUTTON_POSITIVE;
        }

        if (text == null) { //if text is null, hide specific button
            buttonView.setVisibility(View.GONE);
            //if all buttons are invisible, hide button panel
            if (positiveButton.getVisibility() == View.GONE &&
                    negativeButton.getVisibility() == View.GONE &&
                    neutralButton.getVisibility() == View.GONE)
                buttonPanel.setVisibility(View.GONE);
        } else {
            // Any visible button needs the panel, so it is shown again even if an earlier null
            // text had hidden it.
            buttonPanel.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(text);
            // Replaces the listener from any earlier call for this button, so calling setButton
            // twice keeps only the latest listener.
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //negative button dismisses the dialog, the others only hide it
                    if (clickWhich == DialogInterface.BUTTON_NEGATIVE)
                        DialogView.this.dismiss();
                    else hideDialog();
                    // For the negative button this runs after dismiss, so by then this view's
                    // context field is already null.
                    if (listener != null) listener.onClick(DialogView.this, clickWhich);
                }
            });
        }
    }

    public void setMessageRes(int messageType, boolean linkify) {
        // Resolves the resource id with the dialog's context as a CharSequence, keeping any
        // styling in the resource, then shows it as the message.
        setMessageText(context.getText(messageType), linkify);
    }

    /**
     * Description:set message
     *
     * @param text    message text
     * @param linkify linkify
     */
    public void setMessageText(CharSequence text, boolean linkify) {
        //if text is null, do not show any message,remove view
        if (text == null) {
            contentContainer.removeAllViews();
        } else {
            // Reuses a message view already in the container, so repeated calls update one
            // TextView instead of stacking new ones; setView below removes it and adds it back.
            View contentView = contentContainer.findViewById(R.id.jl);
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.bn, null);
            }
            TextView messageView = (TextView) contentView.findViewById(R.id.jm);
            // Only turns auto-linking on; passing false does not clear a mask set by an earlier
            // call on the same reused view.
            if (linkify) messageView.setAutoLinkMask(Linkify.ALL);
            // Lets the message scroll inside its TextView when it is taller than the space it is
            // given.
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageView.setText(text);
            setView(contentView);
        }
    }

    public void setItems(final CharSequence[] items, final OnButtonClickListener listener) {
        //if items is null, do not show any items,remove view
        if (items == null) {
            contentContainer.removeAllViews();
        } else {
            // Searches the whole dialog, not just the container, for a list from an earlier call
            // and reuses it with a fresh adapter and click listener.
            ListView view = (ListView) findViewById(R.id.jp);
            if (view == null) {
                view = (ListView) View.inflate(context, R.layout.bq, null);
            }
            switch (listMode) {
                case ListView.CHOICE_MODE_SINGLE:
                    final SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, checkedItem);
                    view.setAdapter(adapter);
                    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // The adapter tracks the checked row, and notifyDataSetChanged redraws
                            // the rows so the earlier check is cleared before the listener hears
                            // the position.
                            adapter.setCheckedPosition(position);
                            adapter.notifyDataSetChanged();
                            if (listener != null)
                                listener.onClick(DialogView.this, position);
                        }
                    });
                    break;
                case ListView.CHOICE_MODE_MULTIPLE:
                    view.setAdapter(new MultiChoiceAdapter(context, items, checkedItems));
                    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // Flips the checked state of the tapped row's view directly; the
                            // listener gets only the position, not the new state.
                            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.jr);
                            checkedTextView.setChecked(!checkedTextView.isChecked());
                            if (listener != null) listener.onClick(DialogView.this, position);
                        }
                    });
                    break;
                default:
                    view.setAdapter(new ItemAdapter(context, items, checkedItems));
                    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            if (listener != null)
                                listener.onClick(DialogView.this, position);
                        }
                    });
            }
            // Putting the list in the container removes any message or custom view shown before.
            setView(view);
        }
    }

    public TextView getmPositiveButton() {
        return positiveButton;
    }


    public void setCanceledOnTouchOutside(boolean b) {
        // No action required...
    }


    public void setMessage(int message) {
        setMessageRes(message, false);
    }

    /**
     * Description:set dialog message info
     *
     * @param message message text
     */
    public void setMessage(CharSequence message) {
        setMessageText(message, false);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        boolean handled = false;
        // With a cancel listener, the back key goes to it and is not passed to the superclass.
        // Without one, the event is dispatched normally. With one, the back key is reported as
        // handled and the listener runs once, on key up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && cancelListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) cancelListener.onCancel(this);
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }


    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setTitle(CharSequence title) {
        // A null title hides both the text and the whole title bar; any non-null title shows both
        // again.
        if (title == null) {
            titleView.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setView(View view) {
        // Clears first, so a null view leaves the content area empty; otherwise the new view fills
        // the width and wraps its height.
        contentContainer.removeAllViews();
        if (view != null) {
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            contentContainer.addView(view, params);
        }
    }


    /**
     * Holds dialog settings until create(); each setter returns this for chaining. String resource
     * ids are resolved at once with the builder's context, so Context.getString throws
     * Resources.NotFoundException for an unknown id when the setter is called.
     */
    public static class Builder implements Serializable {
        private Context context;
        private String title;
        private String message;
        private String[] items;
        private View customView;
        private boolean messageLinkify;
        private int listMode;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private int checkedItem;
        private boolean[] checkedItems;
        /**
         * Last dialog made by create(); each call builds a new DialogView and overwrites this.
         */
        private DialogView dialog;
        private OnButtonClickListener positiveListener;
        private OnButtonClickListener neutralListener;
        private OnButtonClickListener negativeListener;
        private OnButtonClickListener itemListener;
        private OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Description:Set dialog title from resource id
         *
         * @param textId resource id from string
         */
        public Builder setTitleRes(int textId) {
            this.title = context.getString(textId);
            return this;
        }

        /**
         * Description:Set positive button resource id and listener
         *
         * @param textId   resource id form string
         * @param listener onclick listener
         */
        public Builder setPositiveButtonRes(int textId, OnButtonClickListener listener) {
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Description:Set dialog content from resource id
         *
         * @param textId   resource id from string
         * @param linkify  whether to linkify the text
         */
        public Builder setMessageRes(int textId, boolean linkify) {
            this.message = context.getString(textId);
            this.messageLinkify = linkify;
            return this;
        }

        /**
         * Description:Set dialog custom view
         * @param view  custom view
         */
        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        /**
         * Description:Set dialog title from string
         *
         * @param title title text
         */
        public Builder setTitle3(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnButtonClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Description:Set dialog message
         *
         * @param message message text
         * @param linkify whether to linkify the text
         */
        public Builder setMessage2(String message, boolean linkify) {
            this.message = message;
            this.messageLinkify = linkify;
            return this;
        }

        public Builder setItems(String[] items, OnButtonClickListener itemListener) {
            try {
                this.items = items;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            this.itemListener = itemListener;
            return this;
        }

        public DialogView create() {
            // A new view on each call, so one Builder can produce several separate dialogs.
            dialog = new DialogView(context);

            // Copied first because setItems reads listMode to pick the adapter.
            dialog.listMode = this.listMode;

            if (title != null)
                dialog.setTitle(title);

            // Message, custom view and items each go through a method that clears the content
            // container, so the last one applied wins: with both a message and items set, only the
            // list stays.
            if (message != null)
                dialog.setMessageText(message, messageLinkify);

            if (customView != null)
                dialog.setView(customView);

            if (items != null) {
                // Checked state must reach the dialog before setItems, which hands it to the
                // adapters.
                dialog.checkedItem = this.checkedItem;
                dialog.checkedItems = this.checkedItems;
                dialog.setItems(items, itemListener);
            }

            // Buttons without text are not touched here and keep whatever visibility the inflated
            // layout gives them.
            if (positiveText != null)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);

            if (negativeText != null)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);

            if (neutralText != null)
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);

            if (cancelListener != null)
                dialog.setOnCancelListener(cancelListener);

            return dialog;
        }

        public DialogView build() {
            // Same as create(); each call still makes a new dialog.
            return create();
        }

        public Builder setCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setMessageResOnly(int textId) {
            // Resource-id message with auto-linking off.
            setMessageRes(textId, false);
            return this;
        }

        public Builder setNegativeButtonRes(int textId, OnButtonClickListener listener) {
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setMessageOnly(String message) {
            setMessage2(message, false);
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnButtonClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, OnButtonClickListener neutralListener) {
            this.neutralText = neutralText;
            this.neutralListener = neutralListener;
            return this;
        }

        public Builder setNeutralButtonRes(int textId, OnButtonClickListener listener) {
            this.neutralText = context.getString(textId);
            this.neutralListener = listener;
            return this;
        }

        /**
         * These overloads only forward to the named setters, picking the resource-id or string
         * form by argument type.
         */
        public Builder setTitle(int textId) {
            return setTitleRes(textId);
        }

        public Builder setTitle(String title) {
            return setTitle3(title);
        }

        public Builder setView(View view) {
            return setCustomView(view);
        }

        public Builder setMessage(int textId) {
            return setMessageResOnly(textId);
        }

        public Builder setPositiveButton(int textId, OnButtonClickListener listener) {
            return setPositiveButtonRes(textId, listener);
        }

        public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
            return setNegativeButtonRes(textId, listener);
        }

        public Builder setNeutralButton(int textId, OnButtonClickListener listener) {
            return setNeutralButtonRes(textId, listener);
        }
    }
}
