/*
 * Deletes a set of selected items from the list's current data provider in the background,
 * reporting progress through the base delete task. doInBackground picks a path by provider type.
 * The two quick-send providers hand the whole set to QuickSend and then drop the items from their
 * local data. Every other provider deletes item by item through performDelete, which recurses into
 * folders. onPostExecute then refreshes the quick-send adapters and shows a result toast, and
 * onFinished releases both clipboards and refreshes the list and toolbar.
 */
package obbetra.filexpert.task;

import android.content.ContentResolver;
import android.provider.MediaStore;

import com.valvolio.java.rijndael.AES;
import com.valvolio.quicksend.QuickSend;

import java.util.Set;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.dataprovider.recyclebin.RecycleBinDataProvider;
import obbetra.filexpert.dataprovider.safebox.SafeBoxDataProvider;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.VfsFileOperator;

public class DeleteProgressTask extends BaseDeleteProgressTask {
    private Set<?> mItems;

    public DeleteProgressTask(FileLister lister, Set<?> items) {
        super(lister);
        mItems = items;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // An empty or missing selection fails at once, before the progress maximum is set.
        if (mItems == null || mItems.size() == 0) {
            return false;
        }

        // The maximum is the item count; only the per-item branch below advances it, one step per
        // item.
        setMax(mItems.size());
        Boolean result = true;

        FeDataProvider provider = mLister.getCurrentProvider();
        // Providers other than logic-file or recycle-bin lists are refused with a false result,
        // which onPostExecute turns into the failure toast.
        if (!(provider instanceof FeLogicFileDataProvider) && !(provider instanceof RecycleBinDataProvider)) {
            //only deal with data file
            return false;
        }

        FeLogicFileDataProvider delProvider = (FeLogicFileDataProvider) provider;
        FeLogicFile file;
        if (delProvider instanceof QkSendFilesDataProvider) {
            setMessage(R.string.deleting);
            // Sent files are deleted as one batch, and the local list is trimmed only when
            // QuickSend reports success, so a failed call leaves the shown items in place.
            // Received items below follow the same rule.
            if (QuickSend.deleteSentFiles(mItems, mLister)) {
                ((QkSendFilesDataProvider) delProvider).removeFromLocalData(mItems);
                VfsFileOperator.scanSdCard(mLister);
                result = true;
            } else {
                result = false;
            }
        } else if (delProvider instanceof QkReciveFileDataProvider) {
            setMessage(R.string.deleting);
            if (QuickSend.deleteReceiveMessage(mItems, mLister)) {
                ((QkReciveFileDataProvider) delProvider).removeFromLocalData(mItems);
                VfsFileOperator.scanSdCard(mLister);
                result = true;
            } else {
                result = false;
            }
        } else {
            for (Object obj : mItems) {
                // The provider turns each selected object into a writable logic file before its
                // name is shown and it is deleted.
                file = delProvider.getWritableLogicFile(obj);

                // 设置当前删除项信息
                if (delProvider instanceof SafeBoxDataProvider) { // 解密
                    // Safe-box names are passed through AES.decode4Filename before being shown as
                    // the progress message.
                    setMessage(AES.decode4Filename("FileXpert", file.getName()));
                } else {
                    setMessage(file.getName());
                }
                performDelete(file);
                // 删除媒体数据库中数据
                if (delProvider instanceof MusicItemDataProvider) {
                    // The media-store row is matched by its DATA column against the file path; a
                    // failure here is only logged and neither stops the loop nor changes the
                    // result.
                    try {
                        ContentResolver cr = mLister.getContentResolver();
                        cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?",
                                new String[]{file.getPath()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                incrementProgressBy(1);
            }

            // After the loop the provider is told the operation is done and the media library is
            // rescanned; this path reports true even when single deletes failed.
            provider.onOperationDone(2);

            /* 刷新媒体库 */
            VfsFileOperator.scanSdCard(mLister);
            result = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // operation state toast
        if (result) {
            FeLogicFileDataProvider delProvider = (FeLogicFileDataProvider) mLister
                    .getCurrentProvider();
            if (delProvider instanceof QkSendFilesDataProvider) {
                ((QkSendFilesDataProvider) delProvider).mPageData.mFileAdapter
                        .notifyDataSetChanged();
            } else if (delProvider instanceof QkReciveFileDataProvider) {
                ((QkReciveFileDataProvider) delProvider).mPageData.mFileAdapter
                        .notifyDataSetChanged();
            }

            FeUtil.showToast(mLister, R.string.operate_ok);
        } else {
            FeUtil.showToast(mLister, R.string.operate_failed);
        }
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        // Both clipboards are released after every run, success or not, before the list and
        // toolbar are refreshed.
        FileOperator.releaseDeleteClipboard();
        FileOperator.releaseClipboard();
        refresh();
        FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
    }

    /**
     * For a type 1 entry that cannot delete itself as a folder, the children are deleted first,
     * recursively, so that the final delete call sees an empty folder.
     */
    private void performDelete(FeLogicFile target) {
        if (target.getType() == 1) { // delete content of folder
            if (!target.isSupportFolderDelete()) {
                FeLogicFile[] files = target.listFiles();
                if (files != null && files.length > 0) {
                    for (FeLogicFile file : files) {
                        performDelete(file);
                    }
                }
            }
        }

        // 如果删除失败，询问是否放弃该文件
        if (!target.delete() && !this.isApply2All()) {
            // A failed delete asks the user about this item by name unless apply-to-all is set, in
            // which case the failure passes without a prompt.
            ask4Overwrite(target.getName());
        }
    }
}
