/*
 * A custom-skinned AlertDialog. Each constructor stores a title and message, given either as text
 * or as a string resource id, and then calls init. init inflates the title and content layouts,
 * fills them in, colors them through SkinUtil, and installs them as the dialog's custom title and
 * body. Builder wraps one instance that is created in its constructor. Its setters write straight
 * into the views already built, so create only hands back that same dialog.
 */
package obbetra.filexpert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.skin.SkinUtil;

public class FEAlertDialog extends AlertDialog {
    private TextView titleV;
    private TextView msgV;
    private Context context;
    private String tittleText;
    private String contentText;
    /**
     * Resource ids that are read only when the matching text field is null; 0 means no id.
     */
    private int tittleId, contentId;

    public FEAlertDialog(Context context, int tittleId, int msg) {
        super(context);
        // Touching outside does not dismiss the dialog. Every constructor assigns its fields
        // before calling init, because init reads them to fill the views.
        this.setCanceledOnTouchOutside(false);
        this.tittleId = tittleId;
        this.contentId = msg;
        this.context = context;
        init();
    }

    public FEAlertDialog(Context context, int theme, String tittleText,
            String contentText) {
        // This is the only constructor that passes a theme on to AlertDialog; the others use the
        // default theme.
        super(context, theme);
        this.setCanceledOnTouchOutside(false);
        this.tittleText = tittleText;
        this.contentText = contentText;
        this.context = context;
        init();
    }

    /**
     * With only a title, contentText stays null and contentId stays 0, so init leaves the message
     * view empty.
     */
    public FEAlertDialog(Context context, String tittleText) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        this.tittleText = tittleText;
        this.context = context;
        init();
    }

    public FEAlertDialog(Context context, String tittleText, String contentText) {
        super(context);
        this.setCanceledOnTouchOutside(false);
        this.tittleText = tittleText;
        this.contentText = contentText;
        this.context = context;
        init();
    }

    /**
     * Changes the shown message directly and leaves contentText and contentId as they were.
     */
    public void updateMsg(String msg) {
        msgV.setText(msg);
    }

    /**
     * Runs once per instance. Later calls to the text or id setters change only the fields, not
     * the views built here.
     */
    private void init() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout ll_titl = (LinearLayout) li.inflate(R.layout.dlg_title,
                null);

        ll_titl.setBackgroundDrawable(SkinUtil
                .getDrawable(R.drawable.alert_dlg_title_bg));

        titleV = (TextView) ll_titl.findViewById(R.id.tv_dlg_title);

        // Text wins over the id: with tittleText "Copy" and tittleId nonzero, the title shows
        // "Copy". If both are unset, the title stays blank.
        if (tittleText != null) {
            titleV.setText(tittleText);
        } else if (tittleId != 0) {
            titleV.setText(getContext().getString(tittleId));
        }

        // Color.parseColor throws IllegalArgumentException if the skin returns a string it cannot
        // parse.
        titleV.setTextColor(Color.parseColor(SkinUtil
                .getColor("alertDlgTitleText")));

        // Replaces AlertDialog's standard title area with the inflated layout.
        setCustomTitle(ll_titl);

        LinearLayout ll_cnt = (LinearLayout) li.inflate(R.layout.dlg_content,
                null);

        ll_cnt.setBackgroundDrawable(SkinUtil
                .getDrawable(R.drawable.alert_dlg_content_bg));

        msgV = (TextView) ll_cnt.findViewById(R.id.tv_dlg_content);

        if (contentText != null) {
            msgV.setText(contentText);
        } else if (contentId != 0) {
            msgV.setText(getContext().getString(contentId));
        }

        msgV.setTextColor(Color.parseColor(SkinUtil
                .getColor("alertDlgContentTextColor")));

        // Zero spacing lets the skinned content background fill the dialog body edge to edge.
        setView(ll_cnt, 0, 0, 0, 0);
    }

    @Override
    public void show() {
        super.show();
    }

    public String getTittleText() {
        return tittleText;
    }

    /**
     * Clearing the id keeps text and id from both being set at once. The shown title is not
     * refreshed.
     */
    public void setTittleText(String tittleText) {
        this.tittleText = tittleText;
        tittleId = 0;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        contentId = 0;
    }

    public int getTittleId() {
        return tittleId;
    }

    public void setTittleId(int tittleId) {
        this.tittleId = tittleId;
        tittleText = null;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
        contentText = null;
    }

    public TextView getTitleV() {
        return titleV;
    }

    public void setTitleV(TextView titleV) {
        this.titleV = titleV;
    }

    public TextView getMsgV() {
        return msgV;
    }

    public void setMsgV(TextView msgV) {
        this.msgV = msgV;
    }

    /**
     * Registers the button through AlertDialog's own handling; the Builder's positive, neutral and
     * negative methods all come here.
     */
    @Override
    public void setButton(final int whichButton, final CharSequence text,
            final OnClickListener listener) {
        super.setButton(whichButton, text, listener);
        final Button btn = new Button(context);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
    }

    /**
     * Holds exactly one dialog, made when the Builder is constructed. Repeated create calls return
     * the same instance, and show works without calling create first.
     */
    public static class Builder {

        private FEAlertDialog dlg;

        public Builder(Context c) {
            // Both nulls can only match the (Context, String, String) constructor, since null
            // cannot be an int. The title and message therefore start empty.
            dlg = new FEAlertDialog(c, null, null);
        }

        public Builder(Context context, String tittleText, String contentText) {
            dlg = new FEAlertDialog(context, tittleText, contentText);
        }

        public Builder(Context context, String tittleText) {
            dlg = new FEAlertDialog(context, tittleText);
        }

        public Builder(Context context, int title, int msg) {
            dlg = new FEAlertDialog(context, title, msg);
        }

        public Builder setPositiveButton(CharSequence text,
                OnClickListener listener) {
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text,
                OnClickListener listener) {
            dlg.setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text,
                OnClickListener listener) {
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public FEAlertDialog create() {
            return dlg;
        }

        public FEAlertDialog show() {
            dlg.show();
            return dlg;
        }

        /**
         * Writes to the title view only; tittleText is not updated, so getTittleText still returns
         * the constructor's value.
         */
        public void setTitle(CharSequence charSequence) {
            dlg.getTitleV().setText(charSequence);
        }

        public void setTitle(String title) {
            dlg.getTitleV().setText(title);
        }

        /**
         * Replaces the skinned content layout from init with v, again with zero spacing.
         */
        public void setView(View v) {
            dlg.setView(v, 0, 0, 0, 0);
        }

        public Builder setTitle(int tittleid) {
            dlg.getTitleV().setText(tittleid);
            return this;
        }

        /**
         * This String version re-applies the skin text color; the int version keeps the color that
         * init set.
         */
        public Builder setMessage(String msg) {
            dlg.getMsgV().setText(msg);
            dlg.getMsgV().setTextColor(
                    Color.parseColor(SkinUtil
                            .getColor("alertDlgContentTextColor")));
            return this;
        }

        public Builder setMessage(int msgid) {
            dlg.getMsgV().setText(msgid);
            return this;
        }

        public void setCancelable(boolean b) {
            dlg.setCancelable(b);
        }

        public void setOnKeyListener(OnKeyListener onKeyListener) {
            dlg.setOnKeyListener(onKeyListener);
        }

        public Dialog getDlg() {
            return dlg;
        }

        /**
         * These resource-id variants resolve the string through the dialog's context and delegate
         * to the CharSequence versions. They return void, so they cannot be chained.
         */
        public void setPositiveButton(int resId, OnClickListener listener) {
            setPositiveButton(dlg.getContext().getString(resId), listener);
        }

        public void setNegativeButton(int resId, OnClickListener listener) {
            setNegativeButton(dlg.getContext().getString(resId), listener);
        }

        public void setNeutralButton(int resId, OnClickListener listener) {
            setNeutralButton(dlg.getContext().getString(resId), listener);
        }
    }
}
