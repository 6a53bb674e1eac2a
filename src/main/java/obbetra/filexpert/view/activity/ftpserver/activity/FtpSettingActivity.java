package obbetra.filexpert.view.activity.ftpserver.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import obbetra.filexpert.view.widget.dialog.DialogBuilder;

/**
 * FTP server settings screen. Every value is read from and written to PrefsHelper, so changes
 * persist without a separate save step.
 */
public class FtpSettingActivity extends SettingActivity
{

    private boolean isAnonymous;

    private SettingItem noSleepItem;
    /**
     * Package-private so FtpSettingActivity$3 and FtpSettingActivity$EncodeAdapter can update the
     * shown value after a change.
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
        // The numbers 1 to 5 given to the items here are the same numbers onChildClick switches
        // on. They must stay in step.
        noSleepItem = new SettingItem(1, getString(R.string.hm), getString(R.string.hn), true);
        // Defaults here (true, 2211, "UTF-8") are repeated in onChildClick, showPortDlg and
        // FtpSettingActivity$EncodeAdapter. All copies must agree, or an unset preference shows
        // differently in different places.
        noSleepItem.setChecked(PrefsHelper.getBoolean(this, "ftp_wakelock", true));
        list.add(noSleepItem);
        int port = PrefsHelper.getInt(this, "ftp_port", 2211);
        String encode = PrefsHelper.getString(this, "ftp_encoding", "UTF-8");
        portItem = new SettingItem(4, getString(R.string.h8), null);
        portItem.setValue("" + port);
        encodeItem = new SettingItem(5, getString(R.string.hi), null);
        encodeItem.setValue(encode);
        list.add(portItem);
        list.add(encodeItem);
        mDataList.add(new SettingGroup("", list));

        list = new ArrayList<>();
        // Anonymous access defaults to true when nothing is stored.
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
        // Precondition: each clicked view carries an Integer under R.id.s. A missing tag makes the
        // unboxing throw.
        switch ((Integer) view.getTag(R.id.s))
        {
            case 1://后台保存
                // The stored value is read and its inverse written back, so the checkbox follows
                // the preference rather than the view's current state.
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
                showEncodeDialog((TextView) view.findViewById(R.id.pm));
                break;
        }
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
        FtpSettingActivity$EncodeAdapter encodeAdapter = new FtpSettingActivity$EncodeAdapter(this, this, tv);
        recyclerView.setAdapter(encodeAdapter);
        recyclerView.setOnClickListener(encodeAdapter);
        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(R.string.hi);
        builder.setView(layout);
        // One 48dp row per encoding entry plus 54dp. With 5 entries this gives 5 × 48 + 54 =
        // 294dp, converted to pixels.
        int height = getResources().getStringArray(R.array.e).length * DensityUtils.dpToPx(48) + DensityUtils.dpToPx(54);
        DialogHelper.showDialog(this, builder.create(), true, height);
    }


    public void showPortDlg()
    {
        View layout = View.inflate(this, R.layout.at, null);
        // Selecting the whole prefilled text lets typing replace it; for "2211" the selection is 0
        // to 4.
        int port = PrefsHelper.getInt(this, "ftp_port", 2211);
        final EditText portEdit = (EditText) layout.findViewById(R.id.h4);
        portEdit.setText(port + "");
        // Numeric input limits the keyboard, but FtpSettingActivity$3 still guards the parse.
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        portEdit.setSelection(0, (port + "").length());

        DialogBuilder mBuilder = new DialogBuilder(this);
        mBuilder.setTitle(R.string.h8).setView(layout).setNegativeButton(R.string.c4, new FtpSettingActivity$4(this, portEdit))
                .setPositiveButton(R.string.kq, new FtpSettingActivity$3(this, portEdit));
        DialogHelper.showDialog(FtpSettingActivity.this,mBuilder.create());
        DialogHelper.showKeyboard(portEdit);
    }

    public void showUserDlg()
    {
        View layout = View.inflate(this, R.layout.c6, null);
        final EditText fileNameEdit = (EditText) layout.findViewById(R.id.h4);
        final EditText passwordEdit = (EditText) layout.findViewById(R.id.m7);
        // "admin" is used for both fields only when nothing has been stored yet.
        String userName = PrefsHelper.getString(this, "ftp_user_name", "admin");
        String pwd = PrefsHelper.getString(this, "ftp_password", "admin");

        fileNameEdit.setText(userName);
        passwordEdit.setText(pwd);
        DialogBuilder builder = new DialogBuilder(this);

        // The negative button only hides the keyboard. The positive button validates and stores.
        builder.setTitle(R.string.hj).setView(layout).setNegativeButton(R.string.c4, new FtpSettingActivity$2(this, fileNameEdit))
                .setPositiveButton(R.string.kq, new FtpSettingActivity$1(this, fileNameEdit, passwordEdit));
        DialogHelper.showDialog(FtpSettingActivity.this,builder.create());
        DialogHelper.showKeyboard(fileNameEdit);
    }
}
