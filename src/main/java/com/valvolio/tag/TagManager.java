/*
 * Static entry point that routes tag actions either to dialogs or to two storage objects, one for
 * tags and one for tag-to-file links. The static initializer builds both storage objects around
 * the shared FileLister instance when the class loads, so every method uses that same lister. The
 * dialog methods first check stored state: adding files falls back to the create-tag dialog while
 * no tags exist, and creating a tag is blocked once a positive count limit is reached. Creating a
 * tag then moves on to the add-file flow, so a new tag can be used straight away.
 */
package com.valvolio.tag;

import android.app.Activity;
import android.text.TextUtils;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import java.io.File;
import java.util.ArrayList;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;

public class TagManager {
    public static final int SHOWNEWTAGDIALOG = 0;	//显示创建标签对话框
    public static final int SHOWADDFILETOTAGDIALOG = 1;	//显示添加文件到标签对话框
    public static final int SHOWUPDATETAGDIALOG = 2;  //显示更新标签对话框
    private static DAOTag daoTag;	//标签数据存储接口
    private static DAOTagFiles daoTagFiles; //标签文件数据存储接口
    static {	//静态语句初始化
        // Both storage objects receive the same lister, which is fetched once at class load.
        FileLister lister = FileLister.getInstance();
        daoTag = new DAOTag(lister);
        daoTagFiles = new DAOTagFiles(lister);
    }
    /*
	 * 显示添加文件到Tag的对话框;首先判断标签库里有没有Tag;如果有Tag则显示Tag列表；否则显示创建Tag的对话框
	 */
    public static void showAddFileToTagDialog(Activity activity, ArrayList<String> path) {
        ArrayList<VOTag> tags = getAllTags();
        // An empty tag store always opens the create dialog, even when path is null; with tags
        // present and a null path, no dialog is shown.
        if (tags.size() == 0) { //标签库里没标签数据则显示创建Tag的对话框
            TagDialogs.showNewTagDialog(activity, path);
        } else if (path != null) { //标签库里已经有Tag则创建Tag列表对话框
            TagDialogs.showTagListDialog(activity, path);
        }
    }

    public static ArrayList<VOTagFiles> getTagFilesByTagId(int tagId) {
        return daoTagFiles.getTagFilesByTagId(tagId);
    }

    public static ArrayList<VOTag> getAllTags() {
        return daoTag.getAllTags();
    }

    public static boolean isFileHasTag(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return daoTagFiles.isExist(path);
        }
    }

    /*
     * 显示新建Tag的对话框
     */
    public static void showNewTagDialog(Activity activity, ArrayList<String> path){
        // 判断创建tag个数
        ArrayList<VOTag> tags = daoTag.getAllTags();
        final int tagsCount = tags.size();
        final int tagLimitNums = FeFunctionSwitch.getLimitTagNums(activity);
        // A limit of zero or less means unlimited. For example, with a limit of 3 and 3 stored
        // tags, 3 >= 3 holds and the purchase dialog opens instead of the create dialog.
        if (tagLimitNums > 0 && tagsCount >= tagLimitNums) {
            int errorTip = R.string.fe_tag_tip;
            // Any limit other than 3 switches the message to the professional tip string.
            if (tagLimitNums != 3) {
                errorTip = R.string.fe__professional_tag_tip;
            }
            FeDialog.showPurchaseTagDialog(FileLister.getInstance().getCurrentPageData(),
                    FileLister.getInstance(), errorTip, tagLimitNums);
        } else {
            TagDialogs.showNewTagDialog(activity, path);
        }
    }

    public static void showUpdateDialog(Activity activity, String name) {
        TagDialogs.showUpdataTagDialog(activity, name);
    }

    public static void showDeleteTagDialog(Activity activity, ArrayList<VOTag> deleteTag) {
        TagDialogs.showDeleteTagDialog(activity, deleteTag);
    }

    public static void showDeleteTagFilesDialog(Activity activity, ArrayList<VOTagFiles> vtfs) {
        TagDialogs.showDeleteTagFilesDialog(activity, vtfs);
    }

    /*
     * 添加Tag到标签数据库；并且添加文件到标签列表
     */
    public static void addNewTagToDB(String tagName, Activity activity, ArrayList<String> filePath, int color) {
        daoTag.addTagToDB(tagName, color);
        // Once the insert has stored a tag, the store is no longer empty, so a non-null filePath
        // leads to the tag list dialog rather than back to creation.
        showAddFileToTagDialog(activity, filePath);
    }

    public static void updateTagByName(String oldTagName, String newTagName, int color) {
        daoTag.updateTagByName(oldTagName, newTagName, color);
    }

    public static void deleteTagByTagId(int tagId) {
        // The tag's file links are removed before the tag row itself, so no file entries are left
        // pointing at the deleted id.
        daoTagFiles.deleteTagFilesByTagId(tagId);
        daoTag.deleteTagById(tagId);
    }

    public static void addFileToDB(int tagId, String fileName, String filePath, int fileType) {
        // Files whose path is null, empty or absent on disk are skipped silently, with no toast.
        if (checkFilePath(filePath)) {
            daoTagFiles.addFileToTag(fileName, filePath, fileType, tagId);
            FeUtil.showToastSafeWay(R.string.tag_success);
        }
    }

    public static void deleteFilesByPath(String path) {
        daoTagFiles.deleteTagFilesByTagFilesPath(path);
    }

    // 1: 本地文件; 2: 其他位置的文件
    public static int getTagFileType(String path) {
        int type;
        if (path.startsWith("/") || path.startsWith("file://")) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }


    /*
     * 检查添加到标签中的文件是否已存在
     */
    public static boolean checkTagFilesName(String filesName, String filesPath, int filesType, int tagId, Activity activity) {
        boolean isNew = true;
        // The result is true only when no entry matches all four of name, path, type and tag id.
        if (daoTagFiles.isExist(filesName, filesPath, filesType, tagId)) {
            isNew = false;
        }
        return isNew;
    }

    /*
     * 检查Tag命名是否重复
     */
    public static boolean checkTagName(String name, Activity activity) {
        boolean valid = true;
        if ("".equals(name)) {
            valid = false;
            FeUtil.showToast(activity, R.string.input_correct_value, true);
        }
        // This check runs even after the empty-name check fails, so both toasts can appear for one
        // call.
        if (daoTag.isExist(name)) {
            valid = false;
            FeUtil.showToast(activity, R.string.tag_repeat, true);
        }
        return valid;
    }

    private static boolean checkFilePath(String path) {
        boolean valid = true;
        if (path == null) {
            valid = false;
        } else {
            if ("".equals(path)) {
                valid = false;
            }
            // An empty path still reaches this check, but it already yields false.
            File file = new File(path);
            if (!file.exists()) {
                valid = false;
            }
        }
        return valid;
    }

    public static String getFileNameByFilePath(String path) {
        File file = new File(path);
        // This returns only the last path segment; for example, "/sdcard/dir/a.txt" gives "a.txt".
        return file.getName();
    }
}
