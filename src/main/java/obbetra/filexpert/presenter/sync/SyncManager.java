/*
 * Keeps the sync state for each pair in static fields and database tables. It holds a registry of
 * SyncTask objects and maps of pending paths, both keyed by a sync flag. It also holds each pair's
 * settings and per-file sync rows in DAO tables, and battery and power flags fed by a broadcast
 * receiver. Settings go through setIntSetting, setLongSetting and setStringSetting, and a few
 * setters also copy them into preferences, which the ...Pref getters and runPeriodTask read. Tasks
 * are built from stored settings by createTask, loadTask and initAutoSync, then handed to
 * SyncCommands to start runs, timers and retries. isSyncAllowed gates auto sync on network and
 * battery, and onFileProcessed counts finished files until the run can close.
 */
package obbetra.filexpert.presenter.sync;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.util.ArrayMap;

import com.orhanobut.logger.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.NetworkUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.orm.dao.SyncHistory;
import obbetra.filexpert.orm.dao.SyncInfo;
import obbetra.filexpert.orm.dao.SyncSettingEntity;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.SyncSettingQuery;
import obbetra.filexpert.presenter.sync.command.SyncCommands;
import obbetra.filexpert.receiver.BatteryReceiver;

public class SyncManager
{
	/**
	 * Guards initAutoSync. Only setAutoSyncInitialized changes it, so initAutoSync rescans the
	 * settings on every call until that setter runs with true.
	 */
	private static boolean autoSyncInitialized;
	private static boolean batteryCharging;
	/**
	 * Set while external power is connected. isSyncAllowed then skips the battery test.
	 */
	private static boolean batteryIgnored;
	private static boolean batteryLow;
	/**
	 * Last battery level reported through registerBatteryReceiver. It is -1 until the first
	 * report, and isSyncAllowed skips the battery test while it is -1.
	 */
	private static int batteryThreshold;
	/**
	 * Per-flag maps of paths still pending in a run. onFileProcessed removes each path as it
	 * finishes.
	 */
	private static ArrayMap subMaps;
	/**
	 * The live SyncTask for each sync flag, under Integer keys. Lookups pass the int flag, which
	 * autoboxes to the same key.
	 */
	private static ArrayMap syncTasks;

	static 
	{
		batteryLow = false;
		batteryCharging = false;
		batteryThreshold = -1;
		batteryIgnored = false;
		subMaps = new ArrayMap();
		syncTasks = new ArrayMap();
	}

	/**
	 * Derives the sync flag that keys every settings row, per-file row, preference and task of a
	 * pair. For example, dataId 3 and accountId 7 give flag 10.
	 */
	public static int addIds(int dataId, int accountId)
	{
		return dataId + accountId;
	}

	public static void addRecent(int syncFlag, String insidePath, String checksum, String value)
	{
		DaoManager.getRecentDao().addRecent(syncFlag, insidePath, checksum, value);
	}

	/**
	 * Builds a fresh task in state 104 with network 1 and registers it under the flag. Callers
	 * that must keep a task already held for the flag use findOrCreateTask or getOrLoadTask
	 * instead.
	 */
	public static SyncTask createTask(int dataId, int accountId, String localFile, String netUri, int syncFlag)
	{
		SyncTask task = new SyncTask();
		task.setNetwork(1);
		task.setState(104);
		task.setDataId(dataId);
		task.setAccountId(accountId);
		task.setLocalFile(localFile);
		task.setNetUri(netUri);
		task.setStartMillis(DateUtils.currentTimeMillis());
		// This replaces any task already stored under syncFlag. startTime is not set here, only
		// startMillis.
		getSyncTasks().put(Integer.valueOf(syncFlag), task);
		return task;
	}

	public static void deleteRecent(int syncFlag)
	{
		DaoManager.getRecentDao().deleteBySyncId(syncFlag);
	}

	public static void deleteSyncInfo(int syncFlag, String key)
	{
		DaoManager.getRecentDao().deleteByKey(syncFlag, key);
	}

	public static SyncTask findOrCreateTask(int dataId, int accountId, String localFile, String netUri, int syncFlag)
	{
		SyncTask task = (SyncTask)getSyncTasks().get(syncFlag);
		if (task == null)
			task = createTask(dataId, accountId, localFile, netUri, syncFlag);
		return task;
	}

	public static SyncInfo findSyncInfo(int syncFlag, String key)
	{
		return DaoManager.getRecentDao().findByKey(syncFlag, key);
	}

	/** True when the path was synced before (its row is marked existed), so a side missing it lost it. */
	public static boolean isMarked(int syncFlag, String path)
	{
		return DaoManager.getRecentDao().isMarked(syncFlag, path);
	}

	/**
	 * Wires battery broadcasts into the static flags: each level change becomes batteryThreshold,
	 * and plugging or unplugging power sets or clears batteryIgnored. The receiver is returned so
	 * the caller can later pass it to unregisterReceiver.
	 */
	public static BatteryReceiver registerBatteryReceiver(Context context)
	{
		BatteryReceiver.BatteryListener listener = new BatteryReceiver.BatteryListener()
		{
			@Override
			public void onBatteryLevelChanged(int level)
			{
				SyncManager.setBatteryThreshold(level);
			}

			@Override
			public void onPowerConnected()
			{
				SyncManager.setBatteryIgnored(true);
			}

			@Override
			public void onPowerDisconnected()
			{
				SyncManager.setBatteryIgnored(false);
			}
		};
		BatteryReceiver receiver = new BatteryReceiver(listener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		context.registerReceiver(receiver, filter);
		return receiver;
	}

	/**
	 * Deletes the stored data of a flag: per-file rows, the history rows written by saveHistory,
	 * and the settings rows. After this, getSyncState reports STATE_OFF for the pair unless a task
	 * for the flag is still held in memory.
	 */
	public static void removeSyncData(int syncFlag)
	{
		deleteRecent(syncFlag);
		DaoManager.getTagDao().deleteBySyncId(syncFlag);
		DaoManager.getServerDao().deleteBySyncId(syncFlag);
	}

	public static boolean removeSyncInfo(int syncFlag, String key)
	{
		// True when a row for the key was there to remove.
		List rows = DaoManager.getRecentDao().listByKey(syncFlag, key);
		DaoManager.getRecentDao().deleteByKey(syncFlag, key);
		return (rows != null) && (rows.size() > 0);
	}

	/**
	 * The stop commands go out while the flag's settings still exist, because removeSyncData at
	 * the end deletes them, including the immediatelyUpload value read here.
	 */
	public static void removeSync(int dataId, int accountId)
	{
		int syncFlag = addIds(dataId, accountId);
		if (isAutoSyncEnabled(syncFlag))
		{
			SyncCommands.startAssistSync(syncFlag);
			if (isImmediatelyUpload(syncFlag))
				SyncCommands.startAssistRetry(syncFlag);
		}
		removeSyncData(addIds(dataId, accountId));
	}

	/**
	 * runPeriodTask measures elapsed time from this value. There, -1 marks a period not yet
	 * started.
	 */
	public static void resetPeriodStart(int syncFlag)
	{
		setLongSetting(syncFlag, "periodStartTime", DateUtils.currentTimeMillis());
	}

	/**
	 * Runs one scheduled sync for a flag. It reads the enable state and interval from the
	 * preference copies, not from the settings table.
	 */
	public static void runPeriodTask(int syncFlag)
	{
		if (isAutoSyncEnabledPref(syncFlag))
		{
			long now = DateUtils.currentTimeMillis();
			long periodStart = DaoManager.getServerDao().getOrCreateLong(syncFlag, "periodStartTime", -1L);
			// A flag with no stored start (the -1 default) starts its period now, so its first
			// elapsed value logs as 0.
			if (periodStart == -1L)
			{
				setLongSetting(syncFlag, "periodStartTime", now);
				periodStart = now;
			}
			long elapsed = now - periodStart;
			// The interval is looked up by the duration index from preferences, which defaults to
			// 3.
			long period = ((Long)SyncUtils.getIntervals().get(getAutoSyncDurationPref(syncFlag))).longValue();
			Logger.d("PeriodTask " + DateUtils.formatTime(now, "yyyy-MM-dd HH:mm:ss") + " duration = " + elapsed + " period = " + period);
			// The period start moves to now on every run, so the next run's elapsed time counts
			// from this one.
			setLongSetting(syncFlag, "periodStartTime", now);
			SyncTask task = (SyncTask)getSyncTasks().get(syncFlag);
			if (task == null)
				task = loadTask(syncFlag);
			// Scheduled runs use network 0, while tasks built by createTask start with 1.
			task.setNetwork(0);
			SyncCommands.startSyncPair(task.getLocalFile(), task.getNetUri(), task.getNetwork(), syncFlag);
		}
	}

	/**
	 * Writes one history row from a task. Its status is 2 for a task in state 101 and otherwise
	 * the task's network value.
	 */
	public static void saveHistory(int syncFlag, SyncTask task)
	{
		SyncHistory history = new SyncHistory();
		history.setSyncId(Integer.valueOf(syncFlag));
		history.setStartTime(Long.valueOf(task.getStartTime()));
		history.setTotalBytes(Long.valueOf(task.getTotalBytes()));
		history.setStatus(Integer.valueOf(task.getState() == 101 ? 2 : task.getNetwork()));
		// errorCount is not part of the total. For example, 3 uploads, 1 cloud delete, 2 downloads
		// and 0 local deletes give 6.
		history.setCount(Integer.valueOf(task.getLocalDeleteFiles() + task.getCloudDeleteFiles() + task.getDownloadFiles() + task.getUploadFiles()));
		DaoManager.getTagDao().insert(history);
	}

	/**
	 * Sets the synced flag on the first row for the path relative to the local root. When no row
	 * is stored, it inserts one with size 0, empty hashes, existed false and the given synced
	 * value.
	 */
	public static void saveSyncInfoFlag(int syncFlag, String path, boolean synced)
	{
		// The stored root is quoted, so replaceFirst matches its characters literally. An empty
		// root matches at the start and leaves the path
		// unchanged.
		String key = path.replaceFirst(Pattern.quote(getLocalFileSetting(syncFlag)), "");
		// For example, with root /sdcard/Sync the path /sdcard/Sync/a/b.txt becomes the key
		// /a/b.txt.
		List rows = DaoManager.getRecentDao().listByKey(syncFlag, key);
		if ((rows != null) && (rows.size() > 0))
		{
			SyncInfo info = (SyncInfo)rows.get(0);
			info.setSynced(Boolean.valueOf(synced));
			DaoManager.getRecentDao().update(info);
		}
		else
		{
			DaoManager.getRecentDao().insert(new SyncInfo(null, Integer.valueOf(syncFlag), key, Long.valueOf(0L), "", "", Boolean.valueOf(false), Boolean.valueOf(synced)));
		}
	}

	/**
	 * Writes the duration both to the settings table, read by getAutoSyncDuration, and to
	 * preferences, read by getAutoSyncDurationPref; both default to 3.
	 */
	public static void setAutoSyncDuration(int syncFlag, int duration)
	{
		setLongSetting(syncFlag, "autoSyncDuration", duration);
		PreferenceUtils.putInt2(syncFlag + "autoSyncDuration", duration);
	}

	/**
	 * The preference key is the flag number followed by the setting name, for example
	 * 10autosSyncEnable for flag 10, which isAutoSyncEnabledPref reads.
	 */
	public static void setAutoSyncEnabled(int syncFlag, boolean enabled)
	{
		setIntSetting(syncFlag, "autosSyncEnable", enabled ? 1 : 0);
		PreferenceUtils.putBoolean2(syncFlag + "autosSyncEnable", enabled);
	}

	public static void setAutoSyncInitialized(boolean initialized)
	{
		autoSyncInitialized = initialized;
	}

	/**
	 * Writes the enable flag first, then immediatelyUpload. Only the enable flag is copied to
	 * preferences.
	 */
	public static void setAutoSyncWithUpload(int syncFlag, boolean enabled, boolean immediatelyUpload)
	{
		setAutoSyncEnabled(syncFlag, enabled);
		setImmediatelyUpload(syncFlag, immediatelyUpload);
	}

	public static void setBatteryCharging(boolean charging)
	{
		batteryCharging = charging;
	}

	public static void setBatteryIgnored(boolean ignored)
	{
		batteryIgnored = ignored;
	}

	public static void setBatteryLow(boolean low)
	{
		batteryLow = low;
	}

	public static void setBatteryThreshold(int level)
	{
		batteryThreshold = level;
	}

	public static void setCueSyncTime(int dataId, int accountId)
	{
		setLongSetting(addIds(dataId, accountId), "cueSyncTime", DateUtils.currentTimeMillis());
	}

	public static void setFirstComplete(int syncFlag)
	{
		setIntSetting(syncFlag, "syncFirstComplete", 1);
	}

	public static void setFirstSelect(int syncFlag, int value)
	{
		setIntSetting(syncFlag, "syncFirstSelect", value);
	}

	public static void setImmediatelyUpload(int syncFlag, boolean immediatelyUpload)
	{
		setIntSetting(syncFlag, "immediatelyUpload", immediatelyUpload ? 1 : 0);
	}

	/**
	 * Values are stored as decimal strings, so true becomes "1". initAutoSync parses them back
	 * with Integer.valueOf.
	 */
	public static void setIntSetting(int syncFlag, String name, int value)
	{
		SyncSettingEntity setting = new SyncSettingEntity(null, Integer.valueOf(syncFlag), name, String.valueOf(value));
		DaoManager.getServerDao().insertOrReplace(setting);
	}

	/**
	 * The table copy is what getLocalFileSetting, saveSyncInfoFlag and getSyncState read;
	 * getLocalFilePref reads the preference copy.
	 */
	public static void setLocalFile(int syncFlag, String localFile)
	{
		setStringSetting(syncFlag, "syncLocalFile", localFile);
		PreferenceUtils.putString2(syncFlag + "syncLocalFile", localFile);
	}

	public static void setLogType(int syncFlag, boolean value)
	{
		setIntSetting(syncFlag, "logType", value ? 1 : 0);
	}

	public static void setLongSetting(int syncFlag, String name, long value)
	{
		SyncSettingEntity setting = new SyncSettingEntity(null, Integer.valueOf(syncFlag), name, String.valueOf(value));
		DaoManager.getServerDao().insertOrReplace(setting);
	}

	public static void setNetUri(int syncFlag, String netUri)
	{
		setStringSetting(syncFlag, "syncNetUri", netUri);
		PreferenceUtils.putString2(syncFlag + "syncNetUri", netUri);
	}

	public static void setSkipHideFile(int syncFlag, boolean skip)
	{
		setIntSetting(syncFlag, "skipHideFile", skip ? 1 : 0);
		PreferenceUtils.putBoolean2(syncFlag + "skipHideFile", skip);
	}

	public static void setStringSetting(int syncFlag, String name, String value)
	{
		SyncSettingEntity setting = new SyncSettingEntity(null, Integer.valueOf(syncFlag), name, value);
		DaoManager.getServerDao().insertOrReplace(setting);
	}

	public static void setSyncErrorNotify(int syncFlag, boolean notify)
	{
		setIntSetting(syncFlag, "syncErrorNotify", notify ? 1 : 0);
	}

	public static void setSyncHistory(int syncFlag, int count)
	{
		setIntSetting(syncFlag, "syncHistory", count);
	}

	public static void setSyncNetwork(int syncFlag, int network)
	{
		setIntSetting(syncFlag, "syncNetwork", network);
	}

	public static void setSyncNotify(int syncFlag, boolean notify)
	{
		setIntSetting(syncFlag, "syncNotify", notify ? 1 : 0);
	}

	public static void setSyncPower(int syncFlag, int power)
	{
		setIntSetting(syncFlag, "syncPower", power);
	}

	public static void setTimerType(int syncFlag, boolean value)
	{
		setIntSetting(syncFlag, "timerType", value ? 1 : 0);
	}

	// Switches auto sync on or off and starts or cancels its periodic job accordingly.
	public static void toggleAutoSync(int dataId, int accountId)
	{
		int syncFlag = addIds(dataId, accountId);
		boolean enabled = isAutoSyncEnabled(syncFlag);
		if (enabled)
			SyncCommands.startAssistSync(syncFlag);
		else
			SyncCommands.startAssistPeriod(getAutoSyncDuration(syncFlag), syncFlag);
		setAutoSyncEnabled(syncFlag, !enabled);
	}

	/**
	 * Renames a per-file row. Any row already stored at newPath is deleted first, so only the
	 * renamed row holds that key; when no row exists at oldPath, only the delete happens.
	 */
	public static void updateSyncInfo(int syncFlag, String oldPath, String newPath)
	{
		deleteSyncInfo(syncFlag, newPath);
		SyncInfo info = findSyncInfo(syncFlag, oldPath);
		if (info != null)
		{
			info.setInsidePath(newPath);
			DaoManager.getRecentDao().update(info);
		}
	}

	// Stores the new sync time for the file and returns its previous flag.
	public static boolean updateSyncTimeAndCheck(int syncFlag, String path, long time)
	{
		String key = path.replaceFirst(Pattern.quote(getLocalFileSetting(syncFlag)), "");
		SyncInfo info = DaoManager.getRecentDao().findByKey(syncFlag, key);
		// A missing row or a null flag reads as false, so the first sync of a path returns false.
		boolean wasSynced = (info != null) && Boolean.TRUE.equals(info.getSynced());
		List rows = DaoManager.getRecentDao().listByKey(syncFlag, key);
		// The first listed row takes synced true and the new time. With no row, one is inserted
		// with that time, existed false and synced true.
		if ((rows != null) && (rows.size() > 0))
		{
			SyncInfo row = (SyncInfo)rows.get(0);
			row.setSynced(Boolean.valueOf(true));
			row.setTime(Long.valueOf(time));
			DaoManager.getRecentDao().update(row);
		}
		else
		{
			DaoManager.getRecentDao().insert(new SyncInfo(null, Integer.valueOf(syncFlag), key, Long.valueOf(time), "", "", Boolean.valueOf(false), Boolean.valueOf(true)));
		}
		return wasSynced;
	}

	// Checks the network and battery conditions configured for auto sync.
	public static boolean isSyncAllowed(Context context, int syncFlag)
	{
		boolean allowed = true;
		// With auto sync off, both checks are skipped and the result is true.
		if (isAutoSyncEnabled(syncFlag))
		{
			int network = getSyncNetwork(syncFlag);
			// Network setting 0 needs Wi-Fi, 1 needs any connection, and any other value passes.
			// The default from getSyncNetwork is 0.
			boolean networkOk = network == 0 ? NetworkUtils.isWifiConnected(context) : network == 1 ? obbetra.filexpert.util.NetworkUtils.isNetworkConnected(context) : true;
			boolean powerOk;
			// The battery test runs only after a level has arrived and while power is unplugged.
			// The power setting (default 1) picks a required percentage from SyncUtils, and the
			// level must be strictly above it: with 20 required, a level of 20 fails and 21
			// passes. An index with no entry fails.
			if ((batteryThreshold != -1) && (!batteryIgnored))
			{
				Integer requiredLevel = (Integer)SyncUtils.getPercentLevels().get(getSyncPower(syncFlag));
				powerOk = (requiredLevel != null) && (requiredLevel.intValue() < batteryThreshold);
			}
			else
			{
				powerOk = true;
			}
			if ((!networkOk) || (!powerOk))
				allowed = false;
		}
		return allowed;
	}

	public static boolean isAutoSyncEnabled(int syncFlag)
	{
		return getIntSetting(syncFlag, "autosSyncEnable", 0) == 1;
	}

	public static boolean isAutoSyncEnabledFor(int dataId, int accountId)
	{
		return isAutoSyncEnabled(addIds(dataId, accountId));
	}

	public static boolean isAutoSyncEnabledPref(int syncFlag)
	{
		return PreferenceUtils.getBoolean2(syncFlag + "autosSyncEnable", false);
	}

	public static boolean isBatteryCharging()
	{
		return batteryCharging;
	}

	public static boolean isBatteryLow()
	{
		return batteryLow;
	}

	// Due when no time was stored yet or more than seven days have passed.
	public static boolean isCueSyncDue(int dataId, int accountId)
	{
		long now = DateUtils.currentTimeMillis();
		// The default passed is the same now value, so getting it back marks a flag with no stored
		// time. Otherwise at least 604800001 ms must have passed.
		long cueTime = getOrCreateLongSetting(addIds(dataId, accountId), "cueSyncTime", now);
		return (cueTime == now) || (now - cueTime > 604800000L);
	}

	public static boolean isFirstSelect(int syncFlag)
	{
		return getIntSetting(syncFlag, "syncFirstSelect", 1) == 1;
	}

	public static boolean isImmediatelyUpload(int syncFlag)
	{
		return getIntSetting(syncFlag, "immediatelyUpload", 1) == 1;
	}

	/**
	 * A limit of 0 falls back to the user level's limit, and a negative limit means no limit. For
	 * example, at level 1 with limit 0, size 10485761 is over and 10485760 is not.
	 */
	public static boolean isSizeOverLimit(long size, long limit)
	{
		if (limit == 0L)
			limit = getSizeLimit();
		return (limit > 0L) && (limit < size);
	}

	public static boolean isSkipHideFile(int syncFlag)
	{
		return getIntSetting(syncFlag, "skipHideFile", 1) == 1;
	}

	public static boolean isSkipHideFilePref(int syncFlag)
	{
		return PreferenceUtils.getBoolean2(syncFlag + "skipHideFile", true);
	}

	public static boolean isSyncErrorNotify(int syncFlag)
	{
		return getIntSetting(syncFlag, "syncErrorNotify", 1) == 1;
	}

	public static boolean isSyncNotify(int syncFlag)
	{
		return getIntSetting(syncFlag, "syncNotify", 1) == 1;
	}

	/**
	 * Fills identity and paths from the settings only when dataId is 0, which marks a task never
	 * loaded. A filled task is left unchanged.
	 */
	public static void loadTaskFields(SyncTask task, int syncFlag)
	{
		if (task.getDataId() == 0)
		{
			SyncSettingQuery settings = DaoManager.getServerDao();
			int dataId = settings.getInt(syncFlag, "data_id");
			int accountId = settings.getInt(syncFlag, "account_id");
			String localFile = settings.getString(syncFlag, "syncLocalFile");
			String netUri = settings.getString(syncFlag, "syncNetUri");
			task.setDataId(dataId);
			task.setAccountId(accountId);
			task.setLocalFile(localFile);
			task.setNetUri(netUri);
		}
	}

	/**
	 * Builds a task from the stored data_id, account_id and both paths. Through createTask it is
	 * also registered, replacing any task held for the flag.
	 */
	public static SyncTask loadTask(int syncFlag)
	{
		SyncSettingQuery settings = DaoManager.getServerDao();
		int dataId = settings.getInt(syncFlag, "data_id");
		int accountId = settings.getInt(syncFlag, "account_id");
		return createTask(dataId, accountId, settings.getString(syncFlag, "syncLocalFile"), settings.getString(syncFlag, "syncNetUri"), syncFlag);
	}

	public static SyncTask getOrLoadTask(int syncFlag)
	{
		SyncTask task = (SyncTask)getSyncTasks().get(syncFlag);
		if (task == null)
		{
			task = loadTask(syncFlag);
			syncTasks.put(Integer.valueOf(syncFlag), task);
		}
		return task;
	}

	public static ArrayMap getSubMap(int syncFlag)
	{
		if (subMaps == null)
			subMaps = new ArrayMap();
		// Returns null when no map was put for the flag.
		return (ArrayMap)subMaps.get(syncFlag);
	}

	public static void putSubMap(int syncFlag, ArrayMap subMap)
	{
		if (subMaps == null)
			subMaps = new ArrayMap();
		// A null map is ignored, so an earlier map for the flag stays.
		if (subMap != null)
			subMaps.put(Integer.valueOf(syncFlag), subMap);
	}

	// Removes the file from the task's pending map and finishes the sync once every file is processed.
	public static void onFileProcessed(int syncFlag, String path, SyncTask task)
	{
		// The path is removed before counting, so when the retry starts the map holds only files
		// that are still waiting.
		getSubMap(syncFlag).remove(path);
		task.incrementFailed();
		// failedCount counts processed commands and doneCount queued ones (CheckTask), so the sync
		// ends once the last queued command is processed, never while the check still runs
		// (finished is set during it) or for a task in state 106.
		if ((!task.isFinished()) && (task.getFailedCount() == task.getDoneCount()) && (task.getState() != 106))
			SyncCommands.startSyncRetry(syncFlag);
	}

	public static ArrayMap getSyncTasks()
	{
		if (syncTasks == null)
			syncTasks = new ArrayMap();
		return syncTasks;
	}

	public static boolean hasSyncTask(int syncFlag)
	{
		return (syncTasks != null) && (syncTasks.get(syncFlag) != null);
	}

	/**
	 * For each settings row named autosSyncEnable with value 1, rebuilds that flag's task from its
	 * stored settings with network 0 and restarts its period timer at the stored duration. A flag
	 * whose immediatelyUpload is 1 also gets startAssistStop.
	 */
	public static void initAutoSync(boolean force)
	{
		if ((!autoSyncInitialized) || (force))
		{
			SyncSettingQuery settings = DaoManager.getServerDao();
			Iterator iterator = settings.listByName("autosSyncEnable").iterator();
			while (iterator.hasNext())
			{
				SyncSettingEntity setting = (SyncSettingEntity)iterator.next();
				if (Integer.valueOf(setting.getValue()).intValue() == 1)
				{
					int syncFlag = setting.getSyncId();
					int dataId = settings.getInt(syncFlag, "data_id");
					int accountId = settings.getInt(syncFlag, "account_id");
					String localFile = settings.getString(syncFlag, "syncLocalFile");
					String netUri = settings.getString(syncFlag, "syncNetUri");
					createTask(dataId, accountId, localFile, netUri, syncFlag).setNetwork(0);
					SyncCommands.startAssistPeriod(getAutoSyncDuration(syncFlag), syncFlag);
					if (settings.getInt(syncFlag, "immediatelyUpload") == 1)
						SyncCommands.startAssistStop(syncFlag);
				}
			}
		}
	}

	public static int offsetId(int id)
	{
		return id + 10;
	}

	public static long getOrCreateLongSetting(int syncFlag, String name, long defaultValue)
	{
		return DaoManager.getServerDao().getOrCreateLong(syncFlag, name, defaultValue);
	}

	public static String getOrCreateStringSetting(int syncFlag, String name, String defaultValue)
	{
		return DaoManager.getServerDao().getOrCreateString(syncFlag, name, defaultValue);
	}

	/**
	 * Joins without adding a separator, so the child must start with one: /sdcard and /a give
	 * /sdcard/a, while the parent / returns /a as it is.
	 */
	public static String joinPath(String parent, String child)
	{
		return !parent.equals("/") ? parent.concat(child) : child;
	}

	/**
	 * Stores a per-file row with its size and both hashes, existed true and synced false, through
	 * insertOrReplace.
	 */
	public static void insertSyncInfo(int syncFlag, String insidePath, long size, String md5, String checksum)
	{
		SyncInfo info = new SyncInfo(null, Integer.valueOf(syncFlag), insidePath, Long.valueOf(size), md5, checksum, Boolean.valueOf(true), Boolean.valueOf(false));
		DaoManager.getRecentDao().insertOrReplace(info);
	}

	/**
	 * The getters below read the settings table, each with its own default: duration 3, history
	 * count 2, network 0 and power 1.
	 */
	public static int getAutoSyncDuration(int syncFlag)
	{
		return getIntSetting(syncFlag, "autoSyncDuration", 3);
	}

	public static int getAutoSyncDurationPref(int syncFlag)
	{
		return PreferenceUtils.getInt2(syncFlag + "autoSyncDuration", 3);
	}

	public static int getIntSetting(int syncFlag, String name, int defaultValue)
	{
		return DaoManager.getServerDao().getOrCreateInt(syncFlag, name, defaultValue);
	}

	public static String getLocalFilePref(int syncFlag)
	{
		return PreferenceUtils.getString2(syncFlag + "syncLocalFile", "");
	}

	public static String getLocalFileSetting(int syncFlag)
	{
		return getOrCreateStringSetting(syncFlag, "syncLocalFile", "");
	}

	public static String getNetUriPref(int syncFlag)
	{
		return PreferenceUtils.getString2(syncFlag + "syncNetUri", "");
	}

	public static String getNetUriSetting(int syncFlag)
	{
		return getOrCreateStringSetting(syncFlag, "syncNetUri", "");
	}

	public static int getSyncHistoryCount(int syncFlag)
	{
		return getIntSetting(syncFlag, "syncHistory", 2);
	}

	public static int getSyncNetwork(int syncFlag)
	{
		return getIntSetting(syncFlag, "syncNetwork", 0);
	}

	public static int getSyncPower(int syncFlag)
	{
		return getIntSetting(syncFlag, "syncPower", 1);
	}

	/**
	 * The byte limit per user level: 10485760 (10 MiB) for level 1 and 104857600 (100 MiB) for
	 * level 4. Any other level gets -1, which isSizeOverLimit treats as no limit; getSizeLimitText
	 * gives the matching labels.
	 */
	public static long getSizeLimit()
	{
		long limit;
		switch (ProFeatureManager.getUserLevel())
		{
		case 1:
			limit = 10485760L;
			break;
		case 4:
			limit = 104857600L;
			break;
		default:
			limit = -1L;
			break;
		}
		return limit;
	}

	public static String getSizeLimitText()
	{
		String text;
		switch (ProFeatureManager.getUserLevel())
		{
		case 1:
			text = "10MB";
			break;
		case 4:
			text = "100MB";
			break;
		default:
			text = "";
			break;
		}
		return text;
	}

	/** No pair is set for the account (no local folder chosen); the other states are SyncTask's. */
	public static final int STATE_OFF = 0;
	/** The state a task holds while it runs. */
	public static final int STATE_RUNNING = 102;
	/** The state the service keeps running for after the stop timer: the sync goes on later. */
	public static final int STATE_WAITING = 101;

	/** The state of the pair (dataId, accountId): its task's state, or STATE_OFF when no pair is set. */
	public static int getSyncState(int dataId, int accountId)
	{
		int syncFlag = addIds(dataId, accountId);
		SyncTask task = (SyncTask)getSyncTasks().get(syncFlag);
		if (task != null)
			return task.getState();
		// Without a task, a pair with a local folder reports 104, the state a new task starts in.
		return getLocalFileSetting(syncFlag).length() == 0 ? STATE_OFF : 104;
	}

	public static int resolveSyncState(int dataId, int accountId)
	{
		return getSyncState(dataId, accountId);
	}

	public static int queryStatus(int dataId, int accountId)
	{
		return getSyncState(dataId, accountId);
	}

	public static boolean isSyncOff(int state)
	{
		return state == STATE_OFF;
	}

	public static boolean isSyncRunning(int state)
	{
		return state == STATE_RUNNING;
	}

	public static boolean isSyncPending(int state)
	{
		return state == STATE_WAITING;
	}

	public static boolean isSyncWaiting(int state)
	{
		return isSyncPending(state);
	}

	public static boolean isSyncEnabled(int dataId, int accountId)
	{
		return isAutoSyncEnabledFor(dataId, accountId);
	}

	/** The sync cue for (dataId, position) shows when it is due (see isCueSyncDue). */
	public static boolean shouldShowCue(int dataId, int position)
	{
		return isCueSyncDue(dataId, position);
	}

	/** Puts the pair's task back to idle (SyncTask.reset: a running task keeps its counters). */
	public static void resetSyncState(int syncFlag)
	{
		getOrLoadTask(syncFlag).reset();
	}

	/** Set while SyncService runs a sync, so that no second one starts until its stop-timer command. */
	private static boolean paused;

	public static boolean isPaused()
	{
		return paused;
	}

	public static void setPaused(boolean pause)
	{
		paused = pause;
	}

	/** True while any task is in STATE_RUNNING. */
	public static boolean isRunning()
	{
		// Scans the held tasks by index. A flag with no task counts as not running.
		ArrayMap tasks = getSyncTasks();
		for (int i = 0; i < tasks.size(); i++)
			if (((SyncTask)tasks.valueAt(i)).getState() == STATE_RUNNING)
				return true;
		return false;
	}
}
