/*
 * Moves items into a hidden recycle-bin folder by renaming each one to a random UUID and recording
 * it through DaoRecycleBin. restore renames items back to their original paths, and shiftDelete
 * starts a DeleteProgressTask and drops their rows. The static DAO is created in the class
 * initializer from FileLister.getInstance(), so that instance must exist before this class is
 * first used. recycleBinFile is recomputed for each item from that item's own path.
 */
package obbetra.filexpert.dataprovider.recyclebin;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.task.DeleteProgressTask;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class ManagerRecycleBin {
	/**
	 * Holds the bin folder of the most recently processed item; createRcycleBinDir overwrites it
	 * before each bin path is built.
	 */
	public static String recycleBinFile = "";
	private static DaoRecycleBin daoRecycleBin = null;

	static{
		daoRecycleBin = new DaoRecycleBin(FileLister.getInstance());
	}
	
	public static void addFelogicToRecycleBin(Set<Object> clipBoard) {
		FeLogicFile file;
		File fileItem;
		boolean needShowSuccess = true; // 添加成功提示
		// Once set it stays non-null, but an item that fails always hits continue before the check
		// below, so the check is only reached after this item's own rename succeeded.
		String renameto = null;

		List<FeLogicFile> removeFiles = new ArrayList<FeLogicFile>(); // 移动到回收站后需要从当前列表中移除的文件
		for (Object obj : clipBoard) {

			if (obj instanceof FeLogicFile) {
				file = (FeLogicFile) obj;

				// One missing file turns off the success toast for the whole batch.
				if (file == null || !file.exists()) {
					needShowSuccess = false;
					continue;
				}

				// Puts the bin on the external card when the item is on it, since File.renameTo
				// generally cannot move a file across filesystems.
				createRcycleBinDir(file.getPath());

				UUID uuid = UUID.randomUUID();
				// For example, the bin folder plus "/" plus a 36-character UUID, which gives each
				// item a unique name in the bin.
				String recycleBinPath = recycleBinFile + "/" + uuid.toString();

				// 先把文件重命名为UUID，成功后再把对应的数据存储到数据库
				String filePath = file.getPath();
				String fileName = file.getName();
				int fileType = file.getType();
				file.renameTo(recycleBinPath);
				// The rename's return value is not used; success is judged by whether the target
				// now exists.
				if (!new File(recycleBinPath).exists()) {
					needShowSuccess = false;
					continue;
				}
				daoRecycleBin.add(uuid.toString(), filePath, fileName, fileType, new Date(System
						.currentTimeMillis()), recycleBinPath);

				renameto = recycleBinPath;

			} else {
				fileItem = (File) obj;

				if (fileItem == null) {
					continue;
				}

				if (!fileItem.exists()) {
					needShowSuccess = false;
					continue;
				}

				createRcycleBinDir(fileItem.getPath());

				UUID uuid = UUID.randomUUID();
				String recycleBinPath = recycleBinFile + "/" + uuid.toString();

				// Plain files are recorded as type 0 and directories as 1, the value the
				// recycle-bin view uses to choose a folder icon.
				int fileType = 0;
				if (fileItem.isDirectory()) {
					fileType = 1;
				}
				// 先把文件重命名为UUID，成功后再把对应的数据存储到数据库
				if (!fileItem.renameTo(new File(recycleBinPath))) {
					needShowSuccess = false;
					continue;
				}
				daoRecycleBin.add(uuid.toString(), fileItem.getPath(), fileItem
						.getName(), fileType, new Date(System
						.currentTimeMillis()), recycleBinPath);

				renameto = recycleBinPath;

			}

			if (renameto != null) {
				try {
					// Music items get their media entry pointed at the new location. APK items,
					// and any item while an ebook or document view is showing, are queued for
					// removal from that view. Exceptions here are swallowed so the loop carries
					// on.
					if (obj instanceof MusicItemDataProvider.LogicMusicFile) {
						CopyProgressTask.updateMusic(FileLister.getInstance(),
								(MusicItemDataProvider.LogicMusicFile) obj, new File(renameto));
					}else if(obj instanceof ApkItemDataProvider.ApkLogicFile || FileLister.getInstance().getCurrentProvider() instanceof EbookItemDataProvider 
							|| FileLister.getInstance().getCurrentProvider() instanceof DocItemDataProvider){
						removeFiles.add((FeLogicFile) obj);
					}

				} catch (Exception e) {

				}
			}
		}

		// The toast appears only if no item in the batch was missing or failed to move.
		if (needShowSuccess) {
			FeUtil.showToast(FileLister.getInstance(),
					R.string.recycleBin_add_success);
		}
		
		if (removeFiles != null && removeFiles.size() > 0) {
			try {
				// Queued items are passed to whichever category provider is current so it can drop
				// them from its list.
				if (FileLister.getInstance().getCurrentProvider() instanceof ApkItemDataProvider) {
					((ApkItemDataProvider) FileLister.getInstance()
							.getCurrentProvider()).onMoveOutDone(removeFiles);
				}else if (FileLister.getInstance().getCurrentProvider() instanceof EbookItemDataProvider) {
					((EbookItemDataProvider) FileLister.getInstance()
							.getCurrentProvider()).onMoveOutDone(removeFiles);
				}else if (FileLister.getInstance().getCurrentProvider() instanceof DocItemDataProvider) {
					((DocItemDataProvider) FileLister.getInstance()
							.getCurrentProvider()).onMoveOutDone(removeFiles);
				}

			} catch (Exception e) {

			}
		}

		FileOperator.releaseDeleteClipboard();
		FileLister.getInstance().refresh();
	}

	public static void restore(RecycleBinDataProvider provider) {
		// The snapshot holds the VORecycleBin objects of the selected rows.
		Set<Object> fileObjs = provider.getSelectedDataSnapshot();
		VORecycleBin data = null;
		File binFile = null;
		boolean allRestored = true;
		for (Object obj : fileObjs) {
			data = (VORecycleBin) obj;
			if (data == null) {
				continue;
			}
			
			binFile = new File(data.getRecycleBinPath());
			if (!binFile.exists()) {
				allRestored = false;
				continue;
			}
			
			// The row is removed only after a successful rename, so an item that fails to restore
			// stays listed in the bin.
			boolean result = binFile.renameTo(new File(data.getFilePath()));
			if(result){
				daoRecycleBin.delete(data);
			} else {
				allRestored = false;
			}
		}
		
		if (allRestored) {
			FeUtil.showToast(FileLister.getInstance(),
					R.string.recycleBin_restore_success);
		}
	}
	
	public static void shiftDelete(RecycleBinDataProvider provider){
		Set<Object> fileObjs = provider.getSelectedDataSnapshot();
		
		// The rows are deleted and the success toast is shown right after execute() returns,
		// without reading any result from the task.
		DeleteProgressTask delTask = new DeleteProgressTask(provider.getLister(),fileObjs);
		delTask.execute();
		
		VORecycleBin data = null;
		for (Object obj : fileObjs) {
			data = (VORecycleBin) obj;
			if (data == null) {
				continue;
			}
			daoRecycleBin.delete(data);
		}
		FeUtil.showToast(FileLister.getInstance(),
				R.string.recycleBin_delete_success);
	}
	
	private static void createRcycleBinDir(String parentPath) {
		String sdCardPath = ClassDataProvider.getExternalSdCardPath();
		// This is a plain prefix test on the path string.
		if (sdCardPath != null && parentPath.startsWith(sdCardPath)) {
			recycleBinFile = sdCardPath + File.separator + ".FileExpert"
					+ File.separator + ".rcycleBin";
		} else {
			recycleBinFile = FeUtil.getTempDirName() + File.separator
					+ ".rcycleBin";
		}

		File recycleBinDir = new File(recycleBinFile);
		if (!recycleBinDir.exists()) {
			recycleBinDir.mkdirs();
		}
	}

}
