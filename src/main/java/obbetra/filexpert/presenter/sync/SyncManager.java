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
	private static boolean autoSyncInitialized;
	private static boolean batteryCharging;
	private static boolean batteryIgnored;
	private static boolean batteryLow;
	private static int batteryThreshold;
	private static ArrayMap subMaps;
	private static ArrayMap syncTasks;

	static 
	{
		batteryLow = false;
		batteryCharging = false;
		// -1 means no battery level has been reported yet.
		batteryThreshold = -1;
		batteryIgnored = false;
		subMaps = new ArrayMap();
		syncTasks = new ArrayMap();
	}

	public static int addIds(int paramInt1, int paramInt2)
	{
		// The sync id is the sum of the two ids, so 3 and 5 give 8.
		return paramInt1 + paramInt2;
	}

	public static void addRecent(int paramInt, String paramString1, String paramString2, String paramString3)
	{
		DaoManager.getRecentDao().addRecent(paramInt, paramString1, paramString2, paramString3);
	}

	public static SyncTask createTask(int paramInt1, int paramInt2, String paramString1, String paramString2, int paramInt3)
	{
		SyncTask localSyncTask = new SyncTask();
		localSyncTask.setNetwork(1);
		localSyncTask.setState(104);
		localSyncTask.setDataId(paramInt1);
		localSyncTask.setAccountId(paramInt2);
		localSyncTask.setLocalFile(paramString1);
		localSyncTask.setNetUri(paramString2);
		localSyncTask.setStartMillis(DateUtils.currentTimeMillis());
		// This replaces any task already stored under paramInt3. startTime is not set here, only
		// startMillis.
		getSyncTasks().put(Integer.valueOf(paramInt3), localSyncTask);
		return localSyncTask;
	}

	public static void deleteRecent(int paramInt)
	{
		DaoManager.getRecentDao().deleteBySyncId(paramInt);
	}

	public static void deleteSyncInfo(int paramInt, String paramString)
	{
		DaoManager.getRecentDao().deleteByKey(paramInt, paramString);
	}

	public static SyncTask findOrCreateTask(int paramInt1, int paramInt2, String paramString1, String paramString2, int paramInt3)
	{
		// An existing task comes back unchanged, and the other arguments are ignored.
		SyncTask localSyncTask = (SyncTask)getSyncTasks().get(paramInt3);
		if (localSyncTask == null)
			localSyncTask = createTask(paramInt1, paramInt2, paramString1, paramString2, paramInt3);
		return localSyncTask;
	}

	public static SyncInfo findSyncInfo(int paramInt, String paramString)
	{
		return DaoManager.getRecentDao().findByKey(paramInt, paramString);
	}

	/** True when the path was synced before (its row is marked existed), so a side missing it lost it. */
	public static boolean isMarked(int paramInt, String paramString)
	{
		return DaoManager.getRecentDao().isMarked(paramInt, paramString);
	}

	public static BatteryReceiver registerBatteryReceiver(Context paramContext)
	{
		BatteryReceiver.BatteryListener local1 = new BatteryReceiver.BatteryListener()
		{
			@Override
			public void onBatteryLevelChanged(int paramInt)
			{
				// The reported level is stored as batteryThreshold, which isSyncAllowed compares
				// with the configured power level.
				SyncManager.setBatteryThreshold(paramInt);
			}

			@Override
			public void onPowerConnected()
			{
				// While a charger is connected, isSyncAllowed skips the power check.
				SyncManager.setBatteryIgnored(true);
			}

			@Override
			public void onPowerDisconnected()
			{
				SyncManager.setBatteryIgnored(false);
			}
		};
		BatteryReceiver localBatteryReceiver = new BatteryReceiver(local1);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.BATTERY_CHANGED");
		localIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		localIntentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		// The caller keeps the returned receiver and must unregister it from the same context.
		paramContext.registerReceiver(localBatteryReceiver, localIntentFilter);
		return localBatteryReceiver;
	}

	public static void removeSyncData(int paramInt)
	{
		deleteRecent(paramInt);
		DaoManager.getTagDao().deleteBySyncId(paramInt);
		DaoManager.getServerDao().deleteBySyncId(paramInt);
	}

	public static boolean removeSyncInfo(int paramInt, String paramString)
	{
		// True when a row for the key was there to remove.
		List localList = DaoManager.getRecentDao().listByKey(paramInt, paramString);
		DaoManager.getRecentDao().deleteByKey(paramInt, paramString);
		return (localList != null) && (localList.size() > 0);
	}

	public static void removeSync(int paramInt1, int paramInt2)
	{
		// The cancels must run before removeSyncData, because they read the enable and upload
		// settings that it deletes.
		int i = addIds(paramInt1, paramInt2);
		if (isAutoSyncEnabled(i))
		{
			SyncCommands.startAssistSync(i);
			if (isImmediatelyUpload(i))
				SyncCommands.startAssistRetry(i);
		}
		removeSyncData(addIds(paramInt1, paramInt2));
	}

	public static void resetPeriodStart(int paramInt)
	{
		setLongSetting(paramInt, "periodStartTime", DateUtils.currentTimeMillis());
	}

	public static void runPeriodTask(int paramInt)
	{
		// This reads the preference copy of the enable flag, not the database setting, so both
		// stores must be written together.
		if (isAutoSyncEnabledPref(paramInt))
		{
			long l1 = DateUtils.currentTimeMillis();
			long l2 = DaoManager.getServerDao().getOrCreateLong(paramInt, "periodStartTime", -1L);
			// -1 marks a missing start time. The first run then treats the start as now, which
			// gives a duration of 0.
			if (l2 == -1L)
			{
				setLongSetting(paramInt, "periodStartTime", l1);
				l2 = l1;
			}
			long l3 = l1 - l2;
			long l4 = ((Long)SyncUtils.getIntervals().get(getAutoSyncDurationPref(paramInt))).longValue();
			Logger.d("PeriodTask " + DateUtils.formatTime(l1, "yyyy-MM-dd HH:mm:ss") + " duration = " + l3 + " period = " + l4);
			// Duration and period are only logged. The task starts on every call, and the start
			// time always moves to now.
			setLongSetting(paramInt, "periodStartTime", l1);
			SyncTask localSyncTask = (SyncTask)getSyncTasks().get(paramInt);
			if (localSyncTask == null)
				localSyncTask = loadTask(paramInt);
			// Periodic runs always force network 0 before starting the pair.
			localSyncTask.setNetwork(0);
			SyncCommands.startSyncPair(localSyncTask.getLocalFile(), localSyncTask.getNetUri(), localSyncTask.getNetwork(), paramInt);
		}
	}

	public static void saveHistory(int paramInt, SyncTask paramSyncTask)
	{
		SyncHistory localSyncHistory = new SyncHistory();
		localSyncHistory.setSyncId(Integer.valueOf(paramInt));
		localSyncHistory.setStartTime(Long.valueOf(paramSyncTask.getStartTime()));
		localSyncHistory.setTotalBytes(Long.valueOf(paramSyncTask.getTotalBytes()));
		// A task in state 101 is recorded as status 2. Any other task records its network value.
		localSyncHistory.setStatus(Integer.valueOf(paramSyncTask.getState() == 101 ? 2 : paramSyncTask.getNetwork()));
		// errorCount is not part of the total. For example, 3 uploads, 1 cloud delete, 2 downloads
		// and 0 local deletes give 6.
		localSyncHistory.setCount(Integer.valueOf(paramSyncTask.getLocalDeleteFiles() + paramSyncTask.getCloudDeleteFiles() + paramSyncTask.getDownloadFiles() + paramSyncTask.getUploadFiles()));
		DaoManager.getTagDao().insert(localSyncHistory);
	}

	public static void saveSyncInfoFlag(int paramInt, String paramString, boolean paramBoolean)
	{
		// The stored root is quoted, so replaceFirst matches its characters literally. An empty
		// root matches at the start and leaves the path
		// unchanged.
		String str1 = paramString.replaceFirst(Pattern.quote(getLocalFileSetting(paramInt)), "");
		List localList = DaoManager.getRecentDao().listByKey(paramInt, str1);
		if ((localList != null) && (localList.size() > 0))
		{
			SyncInfo localSyncInfo = (SyncInfo)localList.get(0);
			localSyncInfo.setSynced(Boolean.valueOf(paramBoolean));
			DaoManager.getRecentDao().update(localSyncInfo);
		}
		else
		{
			DaoManager.getRecentDao().insert(new SyncInfo(null, Integer.valueOf(paramInt), str1, Long.valueOf(0L), "", "", Boolean.valueOf(false), Boolean.valueOf(paramBoolean)));
		}
	}

	public static void setAutoSyncDuration(int paramInt1, int paramInt2)
	{
		setLongSetting(paramInt1, "autoSyncDuration", paramInt2);
		// The preference key is the id followed by the name, so id 8 gives "8autoSyncDuration".
		// Each setting written to both stores must keep the two copies equal.
		PreferenceUtils.putInt2(paramInt1 + "autoSyncDuration", paramInt2);
	}

	public static void setAutoSyncEnabled(int paramInt, boolean paramBoolean)
	{
		setIntSetting(paramInt, "autosSyncEnable", paramBoolean ? 1 : 0);
		// The key is spelled "autosSyncEnable" here, in isAutoSyncEnabled and in initAutoSync's
		// listByName. All of them must change together.
		PreferenceUtils.putBoolean2(paramInt + "autosSyncEnable", paramBoolean);
	}

	public static void setAutoSyncInitialized(boolean paramBoolean)
	{
		autoSyncInitialized = paramBoolean;
	}

	public static void setAutoSyncWithUpload(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
	{
		setAutoSyncEnabled(paramInt, paramBoolean1);
		setImmediatelyUpload(paramInt, paramBoolean2);
	}

	public static void setBatteryCharging(boolean paramBoolean)
	{
		batteryCharging = paramBoolean;
	}

	public static void setBatteryIgnored(boolean paramBoolean)
	{
		batteryIgnored = paramBoolean;
	}

	public static void setBatteryLow(boolean paramBoolean)
	{
		batteryLow = paramBoolean;
	}

	public static void setBatteryThreshold(int paramInt)
	{
		batteryThreshold = paramInt;
	}

	public static void setCueSyncTime(int paramInt1, int paramInt2)
	{
		setLongSetting(addIds(paramInt1, paramInt2), "cueSyncTime", DateUtils.currentTimeMillis());
	}

	public static void setFirstComplete(int paramInt)
	{
		setIntSetting(paramInt, "syncFirstComplete", 1);
	}

	public static void setFirstSelect(int paramInt1, int paramInt2)
	{
		setIntSetting(paramInt1, "syncFirstSelect", paramInt2);
	}

	public static void setImmediatelyUpload(int paramInt, boolean paramBoolean)
	{
		setIntSetting(paramInt, "immediatelyUpload", paramBoolean ? 1 : 0);
	}

	public static void setIntSetting(int paramInt1, String paramString, int paramInt2)
	{
		SyncSettingEntity localSyncSettingEntity = new SyncSettingEntity(null, Integer.valueOf(paramInt1), paramString, String.valueOf(paramInt2));
		DaoManager.getServerDao().insertOrReplace(localSyncSettingEntity);
	}

	public static void setLocalFile(int paramInt, String paramString)
	{
		setStringSetting(paramInt, "syncLocalFile", paramString);
		PreferenceUtils.putString2(paramInt + "syncLocalFile", paramString);
	}

	public static void setLogType(int paramInt, boolean paramBoolean)
	{
		setIntSetting(paramInt, "logType", paramBoolean ? 1 : 0);
	}

	public static void setLongSetting(int paramInt, String paramString, long paramLong)
	{
		SyncSettingEntity localSyncSettingEntity = new SyncSettingEntity(null, Integer.valueOf(paramInt), paramString, String.valueOf(paramLong));
		DaoManager.getServerDao().insertOrReplace(localSyncSettingEntity);
	}

	public static void setNetUri(int paramInt, String paramString)
	{
		setStringSetting(paramInt, "syncNetUri", paramString);
		PreferenceUtils.putString2(paramInt + "syncNetUri", paramString);
	}

	public static void setSkipHideFile(int paramInt, boolean paramBoolean)
	{
		setIntSetting(paramInt, "skipHideFile", paramBoolean ? 1 : 0);
		PreferenceUtils.putBoolean2(paramInt + "skipHideFile", paramBoolean);
	}

	public static void setStringSetting(int paramInt, String paramString1, String paramString2)
	{
		SyncSettingEntity localSyncSettingEntity = new SyncSettingEntity(null, Integer.valueOf(paramInt), paramString1, paramString2);
		DaoManager.getServerDao().insertOrReplace(localSyncSettingEntity);
	}

	public static void setSyncErrorNotify(int paramInt, boolean paramBoolean)
	{
		setIntSetting(paramInt, "syncErrorNotify", paramBoolean ? 1 : 0);
	}

	public static void setSyncHistory(int paramInt1, int paramInt2)
	{
		setIntSetting(paramInt1, "syncHistory", paramInt2);
	}

	public static void setSyncNetwork(int paramInt1, int paramInt2)
	{
		setIntSetting(paramInt1, "syncNetwork", paramInt2);
	}

	public static void setSyncNotify(int paramInt, boolean paramBoolean)
	{
		setIntSetting(paramInt, "syncNotify", paramBoolean ? 1 : 0);
	}

	public static void setSyncPower(int paramInt1, int paramInt2)
	{
		setIntSetting(paramInt1, "syncPower", paramInt2);
	}

	public static void setTimerType(int paramInt, boolean paramBoolean)
	{
		setIntSetting(paramInt, "timerType", paramBoolean ? 1 : 0);
	}

	// Switches auto sync on or off and starts or cancels its periodic job accordingly.
	public static void toggleAutoSync(int paramInt1, int paramInt2)
	{
		int i = addIds(paramInt1, paramInt2);
		boolean bool = isAutoSyncEnabled(i);
		// Only the periodic job is started or cancelled here. The immediate-upload stop job is
		// left as it is.
		if (bool)
			SyncCommands.startAssistSync(i);
		else
			SyncCommands.startAssistPeriod(getAutoSyncDuration(i), i);
		setAutoSyncEnabled(i, !bool);
	}

	public static void updateSyncInfo(int paramInt, String paramString1, String paramString2)
	{
		// Any row already under the new key is deleted first, so renaming the old row into that
		// key leaves one row. If the old row is missing, only the delete happens.
		deleteSyncInfo(paramInt, paramString2);
		SyncInfo localSyncInfo = findSyncInfo(paramInt, paramString1);
		if (localSyncInfo != null)
		{
			localSyncInfo.setInsidePath(paramString2);
			DaoManager.getRecentDao().update(localSyncInfo);
		}
	}

	// Stores the new sync time for the file and returns its previous flag.
	public static boolean updateSyncTimeAndCheck(int paramInt, String paramString, long paramLong)
	{
		// The key is the path relative to the sync root, the same key saveSyncInfoFlag uses.
		String str1 = paramString.replaceFirst(Pattern.quote(getLocalFileSetting(paramInt)), "");
		SyncInfo localSyncInfo1 = DaoManager.getRecentDao().findByKey(paramInt, str1);
		// The flag is read before the update below sets it to true. A file with no row returns
		// false.
		boolean bool = (localSyncInfo1 != null) && Boolean.TRUE.equals(localSyncInfo1.getSynced());
		List localList = DaoManager.getRecentDao().listByKey(paramInt, str1);
		if ((localList != null) && (localList.size() > 0))
		{
			SyncInfo localSyncInfo2 = (SyncInfo)localList.get(0);
			localSyncInfo2.setSynced(Boolean.valueOf(true));
			localSyncInfo2.setTime(Long.valueOf(paramLong));
			DaoManager.getRecentDao().update(localSyncInfo2);
		}
		else
		{
			DaoManager.getRecentDao().insert(new SyncInfo(null, Integer.valueOf(paramInt), str1, Long.valueOf(paramLong), "", "", Boolean.valueOf(false), Boolean.valueOf(true)));
		}
		return bool;
	}

	// Checks the network and battery conditions configured for auto sync.
	public static boolean isSyncAllowed(Context paramContext, int paramInt)
	{
		boolean bool = true;
		if (isAutoSyncEnabled(paramInt))
		{
			int i = getSyncNetwork(paramInt);
			// Network setting 0 requires Wi-Fi, 1 accepts any connection, and any other value
			// skips the network check.
			boolean networkOk = i == 0 ? NetworkUtils.isWifiConnected(paramContext) : i == 1 ? obbetra.filexpert.util.NetworkUtils.isNetworkConnected(paramContext) : true;
			boolean powerOk;
			// The power check runs only after a battery level has arrived (threshold leaves -1)
			// and while no charger is connected.
			if ((batteryThreshold != -1) && (!batteryIgnored))
			{
				Integer localInteger = (Integer)SyncUtils.getPercentLevels().get(getSyncPower(paramInt));
				// Sync is allowed only when the configured level is strictly below the current
				// level: with a required 20, a battery at 20 blocks and 21 passes. A missing table
				// entry also blocks.
				powerOk = (localInteger != null) && (localInteger.intValue() < batteryThreshold);
			}
			else
			{
				powerOk = true;
			}
			if ((!networkOk) || (!powerOk))
				bool = false;
		}
		return bool;
	}

	public static boolean isAutoSyncEnabled(int paramInt)
	{
		return getIntSetting(paramInt, "autosSyncEnable", 0) == 1;
	}

	public static boolean isAutoSyncEnabledFor(int paramInt1, int paramInt2)
	{
		return isAutoSyncEnabled(addIds(paramInt1, paramInt2));
	}

	public static boolean isAutoSyncEnabledPref(int paramInt)
	{
		return PreferenceUtils.getBoolean2(paramInt + "autosSyncEnable", false);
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
	public static boolean isCueSyncDue(int paramInt1, int paramInt2)
	{
		long l1 = DateUtils.currentTimeMillis();
		// The first call stores the current time and gets it back, so it counts as due. Later
		// calls are due only after 604800000 ms, which is 7 * 24 * 3600 * 1000, has passed since
		// the stored time.
		long l2 = getOrCreateLongSetting(addIds(paramInt1, paramInt2), "cueSyncTime", l1);
		return (l2 == l1) || (l1 - l2 > 604800000L);
	}

	public static boolean isFirstSelect(int paramInt)
	{
		return getIntSetting(paramInt, "syncFirstSelect", 1) == 1;
	}

	public static boolean isImmediatelyUpload(int paramInt)
	{
		return getIntSetting(paramInt, "immediatelyUpload", 1) == 1;
	}

	public static boolean isSizeOverLimit(long paramLong1, long paramLong2)
	{
		// A limit of 0 means the user-level limit is used. A negative limit never counts as over,
		// and a file exactly at the limit is not over.
		if (paramLong2 == 0L)
			paramLong2 = getSizeLimit();
		return (paramLong2 > 0L) && (paramLong2 < paramLong1);
	}

	public static boolean isSkipHideFile(int paramInt)
	{
		return getIntSetting(paramInt, "skipHideFile", 1) == 1;
	}

	public static boolean isSkipHideFilePref(int paramInt)
	{
		return PreferenceUtils.getBoolean2(paramInt + "skipHideFile", true);
	}

	public static boolean isSyncErrorNotify(int paramInt)
	{
		return getIntSetting(paramInt, "syncErrorNotify", 1) == 1;
	}

	public static boolean isSyncNotify(int paramInt)
	{
		return getIntSetting(paramInt, "syncNotify", 1) == 1;
	}

	public static void loadTaskFields(SyncTask paramSyncTask, int paramInt)
	{
		// dataId 0 is taken to mean the fields were never loaded. A loaded task keeps its values.
		if (paramSyncTask.getDataId() == 0)
		{
			SyncSettingQuery localSyncSettingQuery = DaoManager.getServerDao();
			int i = localSyncSettingQuery.getInt(paramInt, "data_id");
			int j = localSyncSettingQuery.getInt(paramInt, "account_id");
			String str1 = localSyncSettingQuery.getString(paramInt, "syncLocalFile");
			String str2 = localSyncSettingQuery.getString(paramInt, "syncNetUri");
			paramSyncTask.setDataId(i);
			paramSyncTask.setAccountId(j);
			paramSyncTask.setLocalFile(str1);
			paramSyncTask.setNetUri(str2);
		}
	}

	public static SyncTask loadTask(int paramInt)
	{
		SyncSettingQuery localSyncSettingQuery = DaoManager.getServerDao();
		int i = localSyncSettingQuery.getInt(paramInt, "data_id");
		int j = localSyncSettingQuery.getInt(paramInt, "account_id");
		return createTask(i, j, localSyncSettingQuery.getString(paramInt, "syncLocalFile"), localSyncSettingQuery.getString(paramInt, "syncNetUri"), paramInt);
	}

	public static SyncTask getOrLoadTask(int paramInt)
	{
		SyncTask localSyncTask = (SyncTask)getSyncTasks().get(paramInt);
		if (localSyncTask == null)
		{
			localSyncTask = loadTask(paramInt);
			// loadTask has already stored this task through createTask, so this stores the same
			// object again.
			syncTasks.put(Integer.valueOf(paramInt), localSyncTask);
		}
		return localSyncTask;
	}

	public static ArrayMap getSubMap(int paramInt)
	{
		if (subMaps == null)
			subMaps = new ArrayMap();
		return (ArrayMap)subMaps.get(paramInt);
	}

	public static void putSubMap(int paramInt, ArrayMap paramMap)
	{
		if (subMaps == null)
			subMaps = new ArrayMap();
		// A null argument is ignored, so any existing entry stays.
		if (paramMap != null)
			subMaps.put(Integer.valueOf(paramInt), paramMap);
	}

	// Removes the file from the task's pending map and finishes the sync once every file is processed.
	public static void onFileProcessed(int paramInt, String paramString, SyncTask paramSyncTask)
	{
		getSubMap(paramInt).remove(paramString);
		paramSyncTask.incrementFailed();
		// failedCount counts processed commands and doneCount queued ones (CheckTask), so the sync
		// ends once the last queued command is processed, never while the check still runs
		// (finished is set during it) or for a task in state 106.
		if ((!paramSyncTask.isFinished()) && (paramSyncTask.getFailedCount() == paramSyncTask.getDoneCount()) && (paramSyncTask.getState() != 106))
			SyncCommands.startSyncRetry(paramInt);
	}

	public static ArrayMap getSyncTasks()
	{
		if (syncTasks == null)
			syncTasks = new ArrayMap();
		return syncTasks;
	}

	public static boolean hasSyncTask(int paramInt)
	{
		return (syncTasks != null) && (syncTasks.get(paramInt) != null);
	}

	public static void initAutoSync(boolean paramBoolean)
	{
		// This runs once per process unless forced, and forcing it rebuilds every enabled task.
		if ((!autoSyncInitialized) || (paramBoolean))
		{
			SyncSettingQuery localSyncSettingQuery = DaoManager.getServerDao();
			Iterator localIterator = localSyncSettingQuery.listByName("autosSyncEnable").iterator();
			while (localIterator.hasNext())
			{
				SyncSettingEntity localSyncSettingEntity = (SyncSettingEntity)localIterator.next();
				// Values written by setIntSetting are decimal integers, so the parse succeeds for
				// them.
				if (Integer.valueOf(localSyncSettingEntity.getValue()).intValue() == 1)
				{
					int i = localSyncSettingEntity.getSyncId();
					int j = localSyncSettingQuery.getInt(i, "data_id");
					int k = localSyncSettingQuery.getInt(i, "account_id");
					String str1 = localSyncSettingQuery.getString(i, "syncLocalFile");
					String str2 = localSyncSettingQuery.getString(i, "syncNetUri");
					// Each enabled pair gets a fresh task on network 0 and its periodic job. The
					// stop job starts only when immediatelyUpload is stored as 1.
					createTask(j, k, str1, str2, i).setNetwork(0);
					SyncCommands.startAssistPeriod(getAutoSyncDuration(i), i);
					if (localSyncSettingQuery.getInt(i, "immediatelyUpload") == 1)
						SyncCommands.startAssistStop(i);
				}
			}
		}
	}

	public static int offsetId(int paramInt)
	{
		// For example, 5 gives 15.
		return paramInt + 10;
	}

	public static long getOrCreateLongSetting(int paramInt, String paramString, long paramLong)
	{
		return DaoManager.getServerDao().getOrCreateLong(paramInt, paramString, paramLong);
	}

	public static String getOrCreateStringSetting(int paramInt, String paramString1, String paramString2)
	{
		return DaoManager.getServerDao().getOrCreateString(paramInt, paramString1, paramString2);
	}

	public static String joinPath(String paramString1, String paramString2)
	{
		// A root of "/" is replaced rather than prefixed, to avoid "//". Other parents are joined
		// with no separator, so "/sdcard" + "/a" gives "/sdcard/a".
		return !paramString1.equals("/") ? paramString1.concat(paramString2) : paramString2;
	}

	public static void insertSyncInfo(int paramInt, String paramString1, long paramLong, String paramString2, String paramString3)
	{
		// The row is written with its last flag false, while updateSyncTimeAndCheck sets it to
		// true.
		SyncInfo localSyncInfo = new SyncInfo(null, Integer.valueOf(paramInt), paramString1, Long.valueOf(paramLong), paramString2, paramString3, Boolean.valueOf(true), Boolean.valueOf(false));
		DaoManager.getRecentDao().insertOrReplace(localSyncInfo);
	}

	public static int getAutoSyncDuration(int paramInt)
	{
		// The default 3 is an index into SyncUtils.getIntervals(), not a time span.
		return getIntSetting(paramInt, "autoSyncDuration", 3);
	}

	public static int getAutoSyncDurationPref(int paramInt)
	{
		return PreferenceUtils.getInt2(paramInt + "autoSyncDuration", 3);
	}

	public static int getIntSetting(int paramInt1, String paramString, int paramInt2)
	{
		// Reading a missing setting creates it with the default, so every getter here can write a
		// row.
		return DaoManager.getServerDao().getOrCreateInt(paramInt1, paramString, paramInt2);
	}

	public static String getLocalFilePref(int paramInt)
	{
		return PreferenceUtils.getString2(paramInt + "syncLocalFile", "");
	}

	public static String getLocalFileSetting(int paramInt)
	{
		return getOrCreateStringSetting(paramInt, "syncLocalFile", "");
	}

	public static String getNetUriPref(int paramInt)
	{
		return PreferenceUtils.getString2(paramInt + "syncNetUri", "");
	}

	public static String getNetUriSetting(int paramInt)
	{
		return getOrCreateStringSetting(paramInt, "syncNetUri", "");
	}

	public static int getSyncHistoryCount(int paramInt)
	{
		return getIntSetting(paramInt, "syncHistory", 2);
	}

	public static int getSyncNetwork(int paramInt)
	{
		return getIntSetting(paramInt, "syncNetwork", 0);
	}

	public static int getSyncPower(int paramInt)
	{
		return getIntSetting(paramInt, "syncPower", 1);
	}

	public static long getSizeLimit()
	{
		long l;
		switch (ProFeatureManager.getUserLevel())
		{
		case 1:
			// 10485760 is 10 * 1024 * 1024 bytes, and 104857600 is 100 MiB. -1 means no limit.
			// getSizeLimitText must list the same levels.
			l = 10485760L;
			break;
		case 4:
			l = 104857600L;
			break;
		default:
			l = -1L;
			break;
		}
		return l;
	}

	public static String getSizeLimitText()
	{
		String str;
		switch (ProFeatureManager.getUserLevel())
		{
		case 1:
			str = "10MB";
			break;
		case 4:
			str = "100MB";
			break;
		default:
			str = "";
			break;
		}
		return str;
	}

	/** No pair is set for the account (no local folder chosen); the other states are SyncTask's. */
	public static final int STATE_OFF = 0;
	/** The state a task holds while it runs. */
	public static final int STATE_RUNNING = 102;
	/** The state the service keeps running for after the stop timer: the sync goes on later. */
	public static final int STATE_WAITING = 101;

	/** The state of the pair (dataId, accountId): its task's state, or STATE_OFF when no pair is set. */
	public static int getSyncState(int paramInt1, int paramInt2)
	{
		int i = addIds(paramInt1, paramInt2);
		SyncTask localSyncTask = (SyncTask)getSyncTasks().get(i);
		if (localSyncTask != null)
			return localSyncTask.getState();
		return getLocalFileSetting(i).length() == 0 ? STATE_OFF : 104;
	}

	public static int resolveSyncState(int paramInt1, int paramInt2)
	{
		return getSyncState(paramInt1, paramInt2);
	}

	public static int queryStatus(int paramInt1, int paramInt2)
	{
		return getSyncState(paramInt1, paramInt2);
	}

	public static boolean isSyncOff(int paramInt)
	{
		return paramInt == STATE_OFF;
	}

	public static boolean isSyncRunning(int paramInt)
	{
		return paramInt == STATE_RUNNING;
	}

	public static boolean isSyncPending(int paramInt)
	{
		return paramInt == STATE_WAITING;
	}

	public static boolean isSyncWaiting(int paramInt)
	{
		return isSyncPending(paramInt);
	}

	public static boolean isSyncEnabled(int paramInt1, int paramInt2)
	{
		return isAutoSyncEnabledFor(paramInt1, paramInt2);
	}

	/** The sync cue for (dataId, position) shows when it is due (see isCueSyncDue). */
	public static boolean shouldShowCue(int paramInt1, int paramInt2)
	{
		return isCueSyncDue(paramInt1, paramInt2);
	}

	/** Puts the pair's task back to idle (SyncTask.reset: a running task keeps its counters). */
	public static void resetSyncState(int paramInt)
	{
		getOrLoadTask(paramInt).reset();
	}

	/** Set while SyncService runs a sync, so that no second one starts until its stop-timer command. */
	private static boolean paused;

	public static boolean isPaused()
	{
		return paused;
	}

	public static void setPaused(boolean paramBoolean)
	{
		paused = paramBoolean;
	}

	/** True while any task is in STATE_RUNNING. */
	public static boolean isRunning()
	{
		ArrayMap localArrayMap = getSyncTasks();
		for (int i = 0; i < localArrayMap.size(); i++)
			if (((SyncTask)localArrayMap.valueAt(i)).getState() == STATE_RUNNING)
				return true;
		return false;
	}
}
