/*
 * Builds and handles the FTP server settings screen on top of SettingActivity. initData fills
 * mDataList with two groups of SettingItems read from preferences, and onChildClick dispatches on
 * the item id stored in the clicked row's tag. The two switches toggle a stored boolean directly,
 * while the port, user and encoding entries open dialogs that validate input and write the
 * preference. The port and encoding dialogs also push the new value into the matching SettingItem
 * so the list shows it. Handlers read the current value from PrefsHelper rather than from the
 * items, and EncodeAdapter does the same when it marks the selected encoding.
 */
package obbetra.filexpert.view.activity.ftpserver.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.analytics.Statistics;
import obbetra.filexpert.view.activity.setting.SettingGroup;
import obbetra.filexpert.view.activity.setting.SettingActivity;
import obbetra.filexpert.view.activity.setting.SettingItem;
import obbetra.filexpert.view.customview.dialog.DialogHelper;
import obbetra.filexpert.view.widget.dialog.CustomDialog;
import obbetra.filexpert.view.widget.dialog.DialogBuilder;
import obbetra.filexpert.view.widget.dialog.DialogClickListener;

public class FtpSettingActivity extends SettingActivity
{

    /**
     * Holds the anonymous preference as it was read in initData. The switch handler in
     * onChildClick reads the preference again and does not use this field.
     */
    private boolean isAnonymous;

    private SettingItem noSleepItem;
    /**
     * Package-private so the port dialog's listener and EncodeAdapter can update the shown value
     * after a change.
     */
    SettingItem portItem;
    SettingItem encodeItem;
    private SettingItem anonymousItem;
    private SettingItem userItem;

    @Override
    public String getToolbarTitle()
    {
        return getString(R.string.hg);
    }

    @Override
    public void initData()
    {
        mDataList = new ArrayList<>();
        ArrayList<SettingItem> list = new ArrayList<>();
        // The first constructor argument is the id that onChildClick switches on (1 to 5 here).
        // Items built with the trailing true are the two that onChildClick updates through
        // notifyCheckbox.
        noSleepItem = new SettingItem(1, getString(R.string.hm), getString(R.string.hn), true);
        // Defaults here (true, 2211, "UTF-8") are repeated in onChildClick, showPortDlg and
        // EncodeAdapter. All copies must agree, or an unset preference shows
        // differently in different places.
        noSleepItem.setChecked(PrefsHelper.getBoolean(this, "ftp_wakelock", true));
        list.add(noSleepItem);
        int port = PrefsHelper.getInt(this, "ftp_port", 2211);
        String encode = PrefsHelper.getString(this, "ftp_encoding", "UTF-8");
        portItem = new SettingItem(4, getString(R.string.h8), null);
        // The port is stored as an int but shown as text, so it is converted to a string here.
        portItem.setValue("" + port);
        encodeItem = new SettingItem(5, getString(R.string.hi), null);
        encodeItem.setValue(encode);
        list.add(portItem);
        list.add(encodeItem);
        // Both group titles are empty. The first group holds the ftp_wakelock switch, the port and
        // the encoding, and the second holds the anonymous switch and the user entry.
        mDataList.add(new SettingGroup("", list));

        list = new ArrayList<>();
        isAnonymous = PrefsHelper.getBoolean(this, "ftpAnonymous", true);
        anonymousItem = new SettingItem(2, getString(R.string.hh), null, true);
        anonymousItem.setChecked(isAnonymous);
        userItem = new SettingItem(3, getString(R.string.hj), null);
        list.add(anonymousItem);
        list.add(userItem);
        mDataList.add(new SettingGroup("", list));
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l)
    {
        // The tag under R.id.s must hold the row's Integer item id, because a missing tag throws
        // when it is unboxed. Ids without a case do nothing.
        switch ((Integer) view.getTag(R.id.s))
        {
            case 1://后台保存
                // Negates the stored value, not the item's checked state. For example, an unset
                // key reads as true, so the first tap stores false.
                boolean isbackground = PrefsHelper.getBoolean(this, "ftp_wakelock", true);
                PrefsHelper.putBoolean(this, "ftp_wakelock", !isbackground);
                notifyCheckbox(view, !isbackground, noSleepItem);
                Statistics.onEvent(1202);
                break;
            case 2://匿名连接
                Statistics.onEvent(1203);
                boolean isbackground1 = PrefsHelper.getBoolean(this, "ftpAnonymous", true);
                PrefsHelper.putBoolean(this, "ftpAnonymous", !isbackground1);
                notifyCheckbox(view, !isbackground1, anonymousItem);
                break;
            case 3:
                Statistics.onEvent(1203);
                showUserDlg();
                break;
            case 4://端口号
                showPortDlg();
                break;
            case 5:
                Statistics.onEvent(1204);
                // The row's value TextView is passed in so the chosen encoding can be shown there
                // directly.
                showEncodeDialog((TextView) view.findViewById(R.id.pm));
                break;
        }
        // Returning false reports the click to ExpandableListView as not handled.
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        llLayout.setPadding(0, 0, 0, 0);
        mAdlayout.setVisibility(View.GONE);
    }


    public void showEncodeDialog(TextView tv)
    {
        View layout = View.inflate(this, R.layout.ag, null);
        TextView title = (TextView) layout.findViewById(R.id.fs);
        title.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.ft);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        EncodeAdapter encodeAdapter = new EncodeAdapter(this, tv);
        recyclerView.setAdapter(encodeAdapter);
        recyclerView.setOnClickListener(encodeAdapter);
        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(R.string.hi);
        builder.setView(layout);
        // Sizes the dialog to fit its list: 48 dp per entry of R.array.e, the same array
        // EncodeAdapter shows, plus 54 dp. For example, 4 entries give dpToPx(48) * 4 +
        // dpToPx(54).
        int height = getResources().getStringArray(R.array.e).length * DensityUtils.dpToPx(48) + DensityUtils.dpToPx(54);
        DialogHelper.showDialog(this, builder.create(), true, height);
    }


    public void showPortDlg()
    {
        View layout = View.inflate(this, R.layout.at, null);
        // Prefills the field with the stored port, or 2211 if none is stored, and selects all of
        // it so that typing replaces it.
        int port = PrefsHelper.getInt(this, "ftp_port", 2211);
        final EditText portEdit = (EditText) layout.findViewById(R.id.h4);
        portEdit.setText(port + "");
        // Numeric input limits the keyboard, but the positive button's listener still guards the
        // parse.
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        portEdit.setSelection(0, (port + "").length());

        DialogBuilder mBuilder = new DialogBuilder(this);
        mBuilder.setTitle(R.string.h8).setView(layout).setNegativeButton(R.string.c4, new DialogClickListener()
                {
                    // Only hides the keyboard, so the stored port stays unchanged.
                    @Override
                    public void onClick(CustomDialog customdialog, int i)
                    {
                        DialogHelper.hideKeyboard(FtpSettingActivity.this, portEdit);
                    }
                })
                .setPositiveButton(R.string.kq, new DialogClickListener()
                {
                    // Stores the port only when it parses and lies in the accepted range.
                    @Override
                    public void onClick(CustomDialog customdialog, int i)
                    {
                        // An empty field gets the R.string.h9 error, and a non-number or
                        // out-of-range value gets R.string.ie. For example, 80 is rejected as
                        // below 1024, while 2121 is stored.
                        if (!TextUtils.isEmpty(portEdit.getText()))
                        {
                            String portnum = portEdit.getText().toString().trim();
                            int portInt;
                            try
                            {
                                // parseInt can still fail on digits beyond the int range, such as
                                // 99999999999, which is why the parse sits in a try block.
                                portInt = Integer.parseInt(portnum);
                            } catch (Exception e)
                            {
                                portEdit.setError(getString(R.string.ie));
                                return;
                            }
                            if (portInt < 1024 || portInt > 65535)
                            {
                                portEdit.setError(getString(R.string.ie));
                            } else
                            {
                                PrefsHelper.putInt(FtpSettingActivity.this, "ftp_port", portInt);
                                // The shown value is updated before refresh() so the list redraws
                                // with the new port.
                                portItem.setValue((new StringBuilder()).append(portInt).toString());
                                refresh();
                                DialogHelper.hideKeyboard(FtpSettingActivity.this, portEdit);
                            }
                        } else
                        {
                            portEdit.setError(getString(R.string.h9));
                        }
                    }
                });
        DialogHelper.showDialog(FtpSettingActivity.this,mBuilder.create());
        DialogHelper.showKeyboard(portEdit);
    }

    public void showUserDlg()
    {
        View layout = View.inflate(this, R.layout.c6, null);
        final EditText fileNameEdit = (EditText) layout.findViewById(R.id.h4);
        final EditText passwordEdit = (EditText) layout.findViewById(R.id.m7);
        // Both fields start from the stored values, and each uses admin when nothing has been
        // stored.
        String userName = PrefsHelper.getString(this, "ftp_user_name", "admin");
        String pwd = PrefsHelper.getString(this, "ftp_password", "admin");

        fileNameEdit.setText(userName);
        passwordEdit.setText(pwd);
        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(R.string.hj).setView(layout).setNegativeButton(R.string.c4, new DialogClickListener()
                {
                    // Stores nothing, so the saved name and password stay as they were.
                    @Override
                    public void onClick(CustomDialog customdialog, int i)
                    {
                        DialogHelper.hideKeyboard(FtpSettingActivity.this, fileNameEdit);
                    }
                })
                .setPositiveButton(R.string.kq, new DialogClickListener()
                {
                    // Stores the name and password only when both are filled in.
                    @Override
                    public void onClick(CustomDialog customdialog, int i)
                    {
                        // Emptiness is checked after trimming, so input made only of spaces
                        // counts as empty.
                        if (!TextUtils.isEmpty(fileNameEdit.getText().toString().trim()) && !TextUtils.isEmpty(passwordEdit.getText().toString().trim()))
                        {
                            // The trimmed text is what gets stored, so leading or trailing spaces
                            // in the name or password are dropped.
                            PrefsHelper.putString(FtpSettingActivity.this, "ftp_user_name", fileNameEdit.getText().toString().trim());
                            PrefsHelper.putString(FtpSettingActivity.this, "ftp_password", passwordEdit.getText().toString().trim());
                            DialogHelper.hideKeyboard(FtpSettingActivity.this, fileNameEdit);
                            refresh();
                        } else
                        {
                            // The error appears on the password field whichever of the two fields
                            // was empty.
                            passwordEdit.setError(getString(R.string.k2));
                        }
                    }
                });
        DialogHelper.showDialog(FtpSettingActivity.this,builder.create());
        DialogHelper.showKeyboard(fileNameEdit);
    }

    /**
     * Lists the encodings from R.array.e and marks the one that is stored. A tap stores the chosen
     * encoding and updates both the passed-in TextView and the activity's encodeItem, which is
     * reachable because this is an inner class.
     */
    public class EncodeAdapter extends RecyclerView.Adapter implements View.OnClickListener
    {
        private String[] mcodeArray;
        private Context mContext;
        private TextView mTvEnd;

        class MenuHolder extends RecyclerView.ViewHolder
        {
            private RelativeLayout item;

            TextView name;
            ImageView img;

            public MenuHolder(View view, View.OnClickListener onclicklistener)
            {
                super(view);
                RelativeLayout relativelayout;
                relativelayout = (RelativeLayout) view.findViewById(R.id.gb);
                relativelayout.setVisibility(View.GONE);
                item = (RelativeLayout) view.findViewById(R.id.gc);
                name = (TextView) view.findViewById(R.id.gd);
                img = (ImageView) view.findViewById(R.id.ge);
                item.setOnClickListener(onclicklistener);
                // Tagging the row with this holder lets EncodeAdapter.onClick reach the name and
                // icon from the clicked view.
                item.setTag(this);
            }
        }

        public EncodeAdapter(Context context, TextView textview)
        {
            super();
            mContext = context;
            mTvEnd = textview;
            // The array is read once, and getItemCount and onBindViewHolder both index into this
            // same copy.
            mcodeArray = mContext.getResources().getStringArray(R.array.e);
        }

        @Override
        public int getItemCount()
        {
            return mcodeArray.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
        {
            // RecyclerView passes the raw ViewHolder. The cast holds because onCreateViewHolder
            // only ever creates MenuHolder.
            onBindViewHolder((MenuHolder) viewHolder, i);
        }

        public void onBindViewHolder(MenuHolder holder, int i)
        {
            holder.name.setText(mcodeArray[i]);
            // The stored encoding, or UTF-8 by default, is read for each bound row. The icon shows
            // only where the row text equals it exactly, so a difference in letter case marks no
            // row.
            String ftpC = PrefsHelper.getString(FtpSettingActivity.this, "ftp_encoding", "UTF-8");
            if (mcodeArray[i].equals(ftpC))
            {
                holder.img.setVisibility(View.VISIBLE);
            } else
            {
                // The icon is set to GONE explicitly because a recycled holder may still show it
                // from an earlier row.
                holder.img.setVisibility(View.GONE);
            }
        }

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup viewgroup, int i)
        {
            // Inflated with a null parent, so layout params from the row's root element are not
            // applied.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.ao, null);
            MenuHolder menuholder = new MenuHolder(view, this);
            return menuholder;
        }

        @Override
        public void onClick(View view)
        {
            MenuHolder menuholder = (MenuHolder) view.getTag();
            ImageView img = menuholder.img;
            img.setVisibility(View.VISIBLE);
            String s = menuholder.name.getText().toString();
            // Stores the encoding and then updates the row's TextView and encodeItem, so the
            // settings list shows the choice without reading preferences again.
            PrefsHelper.putString(mContext, "ftp_encoding", s);
            mTvEnd.setText(s);
            encodeItem.setValue(s);
            DialogHelper.getInstance().getDialog().dismiss();
        }
    }
}
