/*
 * Silently installs a list of APK files one at a time while driving a progress dialog. work sets
 * the progress maximum to the list size and resets the counter. It then calls installOnePackage
 * for each file until cancelled. Each package is moved to a fixed temp.apk, installed from there
 * and moved back. getDirCount separately counts APK files under a directory tree.
 */
package obbetra.filexpert.batch;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.SysInfo;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class SilentPackageInstallerNew extends FeProgressWorker
{
	private List<File> appList;
	private AtomicBoolean cancelAi;

	private int max_entry ;//用于updateProgressValueMax
	private int count;    
	
	public SilentPackageInstallerNew(List<File> appList)
	{
		this.appList = appList;
		this.cancelAi = new AtomicBoolean(false);
	}
	/**
	 * Recurses into subdirectories. A directory that listFiles cannot read counts as 0. A name
	 * counts when ".apk" appears past its first character in any case, so "a.APK" counts but
	 * ".apk" does not.
	 */
	public int getDirCount(File dir)
	{
		int count = 0;
		File fs[] = dir.listFiles();
		if(fs != null && fs.length != 0)
		{
			for(File f: fs)
			{
				if(f.isDirectory())
				{
					count+=getDirCount(f);
				}
				else
				{
					if(f.getName().toLowerCase().indexOf(".apk")>0)
						count ++;
				}
			}
		}
		return count;
	}
	@Override
	public void onBackgroud() 
	{
		
	}

	@Override
	public void work(Context ctx) 
	{	
		if (appList!=null)
		{
			updateProgressText("Preparing to install...");
			max_entry= appList.size();
			updateProgressMax(max_entry);
			startUpdateProgressValue1by1();
			
			for(File f : appList)
			{
				if(isCancel())
					break;
				installOnePackage(f, ctx);			
			}
	    }
	}
	private void installOnePackage(File file, Context ctx)
	{
		FileLister lister = (FileLister)ctx;
		// Files failing the same name test are skipped without advancing progress, so the bar can
		// stop short of max_entry.
		if(file.getName().toLowerCase().indexOf(".apk")>0)
		{
			updateProgressText(file.getName());
			// The temp name is fixed, so a leftover copy is deleted first.
			File f = new File(FeUtil.getTempDirName(), "temp.apk");
			if(f.exists())
				f.delete();
			// On a failed move the original is untouched; the failure is shown, progress still
			// advances, and the next file is tried.
			if(!file.renameTo(f))
			{
				FeUtil.showToastSafeWay(file.getPath()+" "+FileLister.getInstance().getString(R.string.install_fail));
				updateProgressValue();
				return;
			}
			if(!installPackage(f.getPath(), lister))
				FeUtil.showToastSafeWay(file.getPath()+" "+FileLister.getInstance().getString(R.string.install_fail));
			// If the file cannot be moved back, the batch stops so the next package does not replace it.
			if(!f.renameTo(file))
				cancelAi.set(true);
	
			updateProgressValue();
		}
	}
	
	private boolean installPackage(String fullpath, FileLister lister)
	{
		boolean result = true;
		// The setting is matched against localized labels: auto gives 3, sdcard 1, flash 2, and
		// anything else 3. Below SDK 8, 3 is always used.
		String loc = FeApp.getSettings().getDefaultApkInstallLocation();
		int iLoc;
		if (SysInfo.getSDKVersion() >= 8)
		{
			if(loc.compareTo(lister.getString(R.string.apk_auto))==0)
				iLoc = 3;
			else if(loc.compareTo(lister.getString(R.string.apk_sdcard))==0)
				iLoc = 1;
			else if(loc.compareTo(lister.getString(R.string.apk_flash))==0)
				iLoc = 2;
			else
				iLoc = 3;
			
			if(!FePackage.installPackageSlient(fullpath, lister, iLoc))
				result = false;
		}
		else if (!FePackage.installPackageSlient(fullpath, lister,3))
			result = false;
		
		return result; 
	}	
	public boolean isCancel()
	{
		return cancelAi.get();
	}

	@Override
	public void onCancel() 
	{
		cancelAi.set(true);
	}

	@Override
	public void onFinish() {
		cancelAi = null;
	}


	@Override
	public void updateProgressText(String text)
	{
		super.updateProgressText(text);
	}

	@Override
	public void updateProgressValue(int value)
	{
		super.updateProgressValue(value);
	}
	/**
	 * Call before the first updateProgressValue(), so the first handled package shows as 1.
	 */
	public void startUpdateProgressValue1by1()
	{
		count = 0;
	}
	/**
	 * Advances the shared counter by one per handled APK and pushes it as the absolute value.
	 */
	public void updateProgressValue()
	{
		count ++;
		updateProgressValue(count);
	}
	/**
	 * Jumps the bar straight to the list size recorded in work.
	 */
	public void updateProgressValueMax()
	{
		updateProgressValue(max_entry);
	}

	@Override
	public void updateProgressMax(int i) 
	{
		super.updateProgressMax(i);
	}

}
