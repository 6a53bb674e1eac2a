/*
 * Runs a promotion-campaign flow on a FileLister screen. run stores the campaign id in settings
 * and posts a notification whose intent reopens FileLister with a boolean extra. showPopup asks
 * whether the user wants to join. Confirming opens a second dialog that shows the campaign
 * description and an input field. A non-empty entry is turned into a report JSON by the updater
 * and sent, and then the notify manager is called again with false.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.FeUtil;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import obbetra.filexpert.util.MessageBox;

public class FeMarketActivitiyProcess implements Runnable {
    private Context mContext;
    private FeMarketActivity marketAct;
    private EditText et;
    private static int ASK_DLG = 0;
    private static int INPUT_DLG = 1;
    public int key;

    /**
     * The lister becomes mContext; createInputDialog and run both cast it back to FileLister.
     */
    public FeMarketActivitiyProcess(FeMarketActivity act, FileLister lister) {
        marketAct = act;
        mContext = lister;
    }

    public void showPopup() {
        final MessageBox.DefineDialog defineDlg = MessageBox.showSimpleInfo(
                mContext, "文件大师推广活动", "您是否参加" + marketAct.name);

        defineDlg.setLeftButtonLst(mContext.getString(R.string.Okay),
                new View.OnClickListener() {
                    // Dismisses the question dialog before opening the input dialog, so only one
                    // is on screen.
                    @Override
                    public void onClick(View v) {
                        defineDlg.dismiss();
                        createInputDialog();
                    }
                });
        defineDlg.setRightButtonLst(mContext.getString(R.string.cancel), null);
        defineDlg.show();

    }

    private void createInputDialog() {
        final FileLister lister = ((FileLister) mContext);

        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.input_act, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_act_desc);
        // Kept in a field so that getUserInput can read it when confirm is clicked; before this
        // line runs, et is null.
        et = (EditText) v.findViewById(R.id.et_act_input);
        tv.setText(marketAct.desc);

        final MessageBox.DefineDialog defineDlg = MessageBox.showSimpleInfo(mContext);
        defineDlg.setTitle("文件大师推广活动");
        defineDlg.addExtraView(v);

        defineDlg.setRightButtonLst(mContext.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String input = getUserInput();
                        // Only the exact empty string is rejected: an entry of " " passes and is
                        // sent.
                        if (input.equals("")) {
                            FeUtil.showToast(mContext, "请输入活动信息，谢谢");
                        } else {
                            // With no updater, nothing is sent and the dialog closes straight
                            // away.
                            if (FeApp.getUpdater() != null) {
                                try {
                                    JSONObject json = FeApp.getUpdater()
                                            .generateReportJson(marketAct.id,
                                                    input);
                                    // The returned result is not used; any exception jumps to the
                                    // catch block below.
                                    FeUpdater.sendJsonAndGetResultJson(json);
                                    FeUtil.showToast(lister, "感谢您参加活动，您的信息已经提交到服务器");
                                    // Reached only when sending threw nothing. On an exception the
                                    // trace is printed, the user is told and the dialog stays open
                                    // with the entry.
                                    FeApp.getNotifyMgr()
                                            .showMarketActivityNotify(lister,
                                                    false, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FeUtil.showToast(lister, "提交失败，请检查网络后重试");
                                    return;
                                }
                            }

                            defineDlg.dismiss();
                        }
                    }
                });
        defineDlg.show();

    }

    @Override
    public void run() {
        FileLister lister = ((FileLister) mContext);
        // The id is saved before the notification is posted.
        FeApp.getSettings().setActivityId(marketAct.id);
        // The extra marks the relaunch of FileLister as coming from this notification.
        Intent updateIntent = new Intent(lister, FileLister.class);
        updateIntent.putExtra("obbetra.filexpert.updateIntent", true);
        FeApp.getNotifyMgr().showMarketActivityNotify(lister, true,
                updateIntent, marketAct);
    }

    private String getUserInput() {
        return et.getText().toString();
    }
}
