/*
 * Backs the quick-send email picker page. gotoDir loads contact entries from QuickSend into
 * emailList, the view reads each entry's label and last-send time by position, and a click writes
 * the chosen address into the send page's email text and goes back to that page. The static fields
 * fileList, objects and send_type are shared by every instance and hold whatever was last passed
 * to setFileList or setFileSet. The selection and paste methods hand out the stored EmailInfo
 * entries rather than strings.
 */
package obbetra.filexpert.dataprovider.quicksend.recentemail;

import android.view.View;
import android.widget.AdapterView;

import com.valvolio.quicksend.QuickSend;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.QkEmailToolbarClient;

public class EmailListDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider {
    /**
     * Starts empty. gotoDir replaces it with QuickSend's result, which may be null, so every
     * reader below checks for null and emptiness before indexing.
     */
    private List<EmailInfo> emailList = new LinkedList<EmailInfo>();
    public static List<FeLogicFile> fileList;
    public static Set<Object> objects;
    public static int send_type;

    public EmailListDataProvider(LegacyPageData<?> pageData,
                                 DataViewProvider dataView) {
        super(pageData, (LegacyDataViewProviderBase) dataView);
        init();
    }

    private void init() {
        setToolbarClient(new QkEmailToolbarClient(this));
    }

    @Override
    public int gotoDir(String same_hash, DIR_ENTER_MODE mode) {
        // The return value is the entry count, so an empty contact list gives 0 and a null result
        // gives -1.
        emailList = QuickSend.getContactList(getLister());
        if (emailList == null) {
            return -1;
        } else
            return emailList.size();
    }

    @Override
    public boolean backProcess() {
        // Leaves the picker by popping its page data off the owning fragment.
        mPageData.getFragment().popPageData();
        return false;
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public int getHandleMode() {
        return Mode.QUICK_SEND_EMAIL_LIST_MODE;
    }

    @Override
    public List<String> getContentsNames() {
        // Returns null, not an empty list, when there are no entries.
        if (emailList == null || emailList.size() <= 0) {
            return null;
        }
        List<String> list = new LinkedList<String>();
        for (int i = 0; i < emailList.size(); i++) {
            list.add(emailList.get(i).getEmail());
        }
        return list;
    }

    /**
     * Static setters overwrite the shared values for all instances; send_type is replaced by
     * whichever setter runs last.
     */
    public static void setFileList(List<FeLogicFile> files, int type) {
        fileList = files;
        send_type = type;
    }

    public static void setFileSet(Set<Object> objs, int type) {
        objects = objs;
        send_type = type;
    }

    @Override
    public String getName(int position) {
        if (emailList == null || emailList.size() <= 0) {
            return null;
        } else {
            // A null or empty nickname shows the address alone; otherwise the label is
            // "nickname(address)", e.g. nickname "Ann" with address E gives "Ann(E)".
            if (emailList.get(position).getNickName() == null
                    || "".equals(emailList.get(position).getNickName())) {
                return emailList.get(position).getEmail();
            } else {
                return emailList.get(position).getNickName() + "("
                        + emailList.get(position).getEmail() + ")";
            }
        }
    }

    public long getLastSendTime(int position) {
        // Zero and negative times are reported as 0, which the view takes to mean there is no time
        // to show.
        if (emailList == null || emailList.size() <= 0
                || emailList.get(position).getLastSendTime() <= 0) {
            return 0;
        } else {
            return emailList.get(position).getLastSendTime();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        if (emailList == null || emailList.size() <= 0) {
            return;
        }
        // A trailing ";" follows the address; a null address clears the send page's email text
        // instead.
        String emailstr = emailList.get(index).getEmail();
        if (emailstr != null) {
            QkHandleSendPageData.setEmailText(emailstr + ";");
        } else {
            QkHandleSendPageData.setEmailText("");
        }
        // Returns to the send page first, then refreshes the fragment after the email text has
        // been set.
        mPageData.getFragment().backProcess();// 回退到发送页面
        if (mPageData.getFragment() != null) {
            mPageData.getFragment().refresh();
        }
        return;
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        if (emailList == null || emailList.size() <= 0) {
            return null;
        }
        Set<Object> set = new HashSet<Object>();
        // Each index in the multi-select result is used directly as a position in emailList.
        Set<Integer> indexs = this.getMulResult();
        for (Integer i : indexs) {
            set.add(emailList.get(i));
        }
        return set;
    }

    @Override
    public Object getSinglePasteDataCopy(int position) {
        if (emailList == null || emailList.size() <= 0) {
            return null;
        }
        // Hands back the stored EmailInfo entry itself for pasting.
        return emailList.get(position);
    }

    @Override
    public String getWaitMessage() {
        return getLister().getString(R.string.quick_send_email_wait_message);
    }
}
