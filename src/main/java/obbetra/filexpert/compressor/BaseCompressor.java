/*
 * Holds the per-task state that a compression job shares with the overwrite-confirmation screen:
 * the skip, apply-to-all, cancel, overwrite and waiting flags, plus a notification id.
 * ask4Overwrite sets the waiting flag and starts OverwriteActivity with the file path and the
 * current notification id. setNotifictionId stores that id and also registers this instance in
 * NotificationTaskRegistry.tasks, so it should run before ask4Overwrite; otherwise the intent
 * carries 0. The context and data provider are static, so each new instance replaces them for
 * every instance. The mode, path, list and index getters return -1, null or 0 here, and the batch
 * methods do nothing.
 */
package obbetra.filexpert.compressor;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.notificationbar.NotificationTaskRegistry;

public class BaseCompressor {
  /**
   * Static and shared by every instance; only the two-argument constructor replaces it.
   */
  public static FeDataProvider mFeDataProvider;
  /**
   * Static, so the activity of the most recently built instance is used by all instances,
   * including for ask4Overwrite.
   */
  public static Activity mContext;

  private int mNotifictionId;

  /**
   * Starts as true, so isSkip reports skip until setSkip changes it.
   */
  private boolean mSkip = true;
  private boolean mApply2All = false;
  private boolean mCancel = false;
  private boolean mOverwrite = false;
  private boolean mLastDialog = false;
  private boolean mFileLister = true;
  private boolean mFileExist = false;
  private boolean mWaitingForOverwrite = false;

  /**
   * Leaves mFeDataProvider as an earlier constructor set it, or null if none did.
   */
  public BaseCompressor(Activity context) {
    mContext = context;
  }

  public BaseCompressor(Activity context, FeDataProvider feDataProvider) {
    mContext = context;
    mFeDataProvider = feDataProvider;
  }

  public void ask4Overwrite(String curFilePath) {
    // The flag is raised before the screen starts, so polling code sees the wait at once.
    setWaitingForOverwrite(true);
    Intent mIntent = new Intent(mContext, OverwriteActivity.class);
    Bundle mBundle = new Bundle();
    mBundle.putString("curfilepath", curFilePath);

    mBundle.putInt("notifictionid", getNotifictionId());
    mIntent.putExtras(mBundle);
    mContext.startActivity(mIntent);
  }

  public void setSkip(boolean isskip) {
    mSkip = isskip;

  }

  public boolean isSkip() {
    return mSkip;

  }

  public void setApplyAll(boolean isliastdlg) {
    mApply2All = isliastdlg;
  }

  public boolean isApplyAll() {
    return mApply2All;
  }

  public void setCancel(boolean cancel) {
    mCancel = cancel;
  }

  public boolean isCanceled() {
    return mCancel;
  }

  public void setOverwrite(boolean over) {
    mOverwrite = over;
  }

  public boolean isOverwrite() {
    return mOverwrite;
  }

  public void setLastDialog(boolean islldlg) {
    mLastDialog = islldlg;
  }

  public boolean isLastDialog() {
    return mLastDialog;
  }

  public void setFileLister(boolean fileLister) {
    mFileLister = fileLister;
  }

  public boolean isFileLister() {
    return mFileLister;
  }

  /**
   * True from ask4Overwrite until the overwrite screen answers or closes.
   */
  public void setWaitingForOverwrite(boolean waiting) {
    mWaitingForOverwrite = waiting;
  }

  public boolean isWaitingForOverwrite() {
    return mWaitingForOverwrite;
  }

  public void setFileExist(boolean fileexist) {
    mFileExist = fileexist;
  }

  public boolean isFileExist() {
    return mFileExist;
  }

  public void setNotifictionId(int notid) {
    mNotifictionId = notid;
    // Each call adds this instance under the new id; any entry under an earlier id stays in the
    // registry.
    NotificationTaskRegistry.tasks.put(notid, this);
  }

  public int getNotifictionId() {
    return mNotifictionId;
  }

  public int getCompressorMode() {
    return -1;

  }

  public String getTargetPath() {
    return null;
  }

  public int getBatchZipMode() {
    return -1;
  }

  public List<String> getSelectedFileList() {
    return null;
  }

  public static FeDataProvider getFeDataProvider() {
    return mFeDataProvider;
  }

  public int getIndex() {

    return 0;
  }

  public void bacthEachZip(int i) {

    return;
  }

  public void batchZip() {
  }

  public String getZipFileName(String compressedFileName) {
    return null;
  }

  public String getNameEdtValue() {
    return null;
  }

  public String getPathEdtValue() {
    return null;
  }

}
