package obbetra.filexpert.dataprovider.clss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import java.io.File;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.pin.Pin;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util.FeUtil;

public class ClassDataViewProvider extends ThumbDataViewProviderBase {


	/**
	 * The tool and mydoc pages hide the path bar; every other path defers to the base class.
	 */
	@Override
	public boolean shouldShowPath() 
	{
		String currentPath = getDataSource().getCurrentPath();
		if ("fe://tool".equals(currentPath)||"fe://mydoc".equals(currentPath))  
		{
			return false;
		} 
		else 
		{
			return super.shouldShowPath();
		}
	}

	@Override
	public String getReadablePath() 
	{
		String currentPath = getDataSource().getCurrentPath();
		if (currentPath == null) 
		{
			return getLister().getString(R.string.file_dir);
		} 
		else  if (currentPath.equals("fe://myfile"))
		{
			return getLister().getString(R.string.file_dir);
		} 
		else if (currentPath.equals("fe://mydoc")) 
		{
			return getLister().getString(R.string.my_file);
		} 
		else if(currentPath.equals("fe://tool")) 
		{
			return getLister().getString(R.string.my_tool);
		} 
		else if(currentPath.equals("fe://sharing")) 
		{
			return getLister().getString(R.string.share_my_contents);
		} 
		else if(currentPath.equals("fe://network"))
		{
			return  getLister().getString(R.string.remote);
		}
		else
		{
			return getLister().getString(R.string.home);
		}
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder iv, int index) {
		
		// iv_new_img can be null in a holder; when present, it is always hidden for class entries.
		if (iv.iv_new_img!=null){
			iv.iv_new_img.setVisibility(View.GONE);
		}
		ClassDataProvider provider = (ClassDataProvider) getDataSource();
		String name = provider.getName(index);
		iv.tv.setText(name);
		
		// Storage entries are matched by their localized display name and show capacity for their
		// mount path; any other name hides the info line.
		if (name.equals(getLister().getString(R.string.sdcard))) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(this.getSdCardInfo());
		}
		else if (name.equals(getLister().getString(R.string.emmc))) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(this.getEMMCInfo());
		}
		else if (name.equals(getLister().getString(R.string.sdcard_ext))) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(this.getSdcardExtInfo());
		} 
		else if (name.equals(getLister().getString(R.string.usbdisk1_ext))) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(this.getUsbDiskExtInfo(1));
		} 
		else if (name.equals(getLister().getString(R.string.usbdisk2_ext))) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(this.getUsbDiskExtInfo(2));
		} 
		else if (name.equals(getLister().getString(R.string.usbdisk3_ext))) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(this.getUsbDiskExtInfo(3));
		} 
		else {
			iv.tv_file_info.setVisibility(View.GONE);
		}
		
		// On the mydoc page this block overrides the info line set above; a name not listed keeps
		// count -1 and size 0, so it shows its plain name with a formatted size of 0.
		if(mPageData.getCurrentPath().equals("fe://mydoc")){
			iv.tv_file_info.setVisibility(View.VISIBLE);
			FileExpertSettings mSetting = FeApp.getSettings();
			int count = -1;
			long size = 0;
			if (name.equals(getLister().getString(R.string.gallery))) {
				count = mSetting.getPicCount();
				size = mSetting.getPicSize();
			} else if (name.equals(getLister().getString(R.string.video))) {
				count = mSetting.getVideoCount();
				size = mSetting.getVideoSize();
			} else if (name.equals(getLister().getString(R.string.music))) {
				count = mSetting.getMicCount();
				size = mSetting.getMicSize();
			} else if (name.equals(getLister().getString(R.string.e_book))) {
				count = mSetting.getEbookCount();
				size = mSetting.getEbookSize();
			} else if (name.equals(getLister().getString(R.string.documents))) {
				count = mSetting.getDocCount();
				size = mSetting.getDocSize();
			} else if (name.equals(getLister().getString(R.string.application))) {
				count = mSetting.getAppCount();
				size = mSetting.getAppSize();
			} else if (name.equals(getLister().getString(R.string.plugin_mgr))) {
				count = mSetting.getPluginCount();
				size = mSetting.getPluginSize();
			} else if (name.equals(getLister().getString(R.string.apk_package))){
				count = mSetting.getAppFileCount();
				size = mSetting.getAppFileSize();
			} else if (name.equals(getLister().getString(R.string.compressed_package))){
				count = mSetting.getZipFileCount();
				size = mSetting.getZipFileSize();
			} else if (name.equals(getLister().getString(R.string.favourite))){
				count = mSetting.getFavFileCount();
				// Favourites have no total size; -1 hides the info line below.
				size = -1;
			}
			
			
			if (count < 0) {
				iv.tv.setText(name);
			} else {
				// The gallery never shows a count in list view; any other counted entry reads, for
				// example, "Music (12) " with a trailing space.
				if (name.equals(getLister().getString(R.string.gallery))){
					iv.tv.setText(name);
				} else {
					iv.tv.setText(name + " (" + count + ") "); 
				}
			}
			
			if(size < 0) {
				iv.tv_file_info.setVisibility(View.GONE);
			} else {
				iv.tv_file_info.setText(FeUtil.getPrettyFileSize(size));
			}
		}
		
		
		// The icon always comes from the provider here; list view does not use Pin icons.
		iv.iv.setImageDrawable(provider.getClassImageResource(index));
	}

	

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder iv, int index) {
		if (iv.iv_new_img != null){
			iv.iv_new_img.setVisibility(View.GONE);
		}
		ClassDataProvider provider = (ClassDataProvider) getDataSource();
		
		/*
		 * 软件中心icon处理
		 * 
		 */
		final int appAdModeer  =  provider.isAppAdMode(index);
		// isAppAdMode gives -1 for normal entries, else a Pin index; an index not below
		// Pin.lists.size() falls through to the provider icon.
		if(appAdModeer!=-1&&Pin.lists.size()>appAdModeer)
		{
			if(Pin.lists.get(appAdModeer).hasIcon.get())
			{
				// Decodes the cached icon file during the bind call; if decoding fails or no icon
				// is flagged, the generic app icon and this index go to processThumbnails instead.
				Bitmap bm = BitmapFactory.decodeFile(Pin.lists.get(appAdModeer).iconCachePath);
				if(bm!=null)
				{
					iv.iv.setImageBitmap(bm);
				}
				else 
				{
					processThumbnails(this.getLister().getResources().getDrawable(R.drawable.img_class_app_icon), iv.iv,index);
				}
		
			}
			else 
			{
				processThumbnails(this.getLister().getResources().getDrawable(R.drawable.img_class_app_icon), iv.iv,index);
			}		    		
		}
		else 
		{
			iv.iv.setImageDrawable(provider.getClassImageResource(index));
		}
		
		
		String name = provider.getName(index);
		iv.tv.setText(name);
		
		// The grid puts count and size into the title: a video entry with count 3 gives "Video
		// (3)", a newline and the formatted size, and favourites (size -1) give just "name (count)
		// ". Unlike the list view, the gallery gets a count too.
		if(mPageData.getCurrentPath().equals("fe://mydoc")){
			
			FileExpertSettings mSetting = FeApp.getSettings();
			int count = -1;
			long size = 0;
			if (name.equals(getLister().getString(R.string.gallery))) {
				count = mSetting.getPicCount();
				size = mSetting.getPicSize();
			} else if (name.equals(getLister().getString(R.string.video))) {
				count = mSetting.getVideoCount();
				size = mSetting.getVideoSize();
			} else if (name.equals(getLister().getString(R.string.music))) {
				count = mSetting.getMicCount();
				size = mSetting.getMicSize();
			} else if (name.equals(getLister().getString(R.string.e_book))) {
				count = mSetting.getEbookCount();
				size = mSetting.getEbookSize();
			} else if (name.equals(getLister().getString(R.string.documents))) {
				count = mSetting.getDocCount();
				size = mSetting.getDocSize();
			} else if (name.equals(getLister().getString(R.string.application))) {
				count = mSetting.getAppCount();
				size = mSetting.getAppSize();
			} else if (name.equals(getLister().getString(R.string.plugin_mgr))) {
				count = mSetting.getPluginCount();
				size = mSetting.getPluginSize();
			} else if (name.equals(getLister().getString(R.string.apk_package))){
				count = mSetting.getAppFileCount();
				size = mSetting.getAppFileSize();
			} else if (name.equals(getLister().getString(R.string.compressed_package))){
				count = mSetting.getZipFileCount();
				size = mSetting.getZipFileSize();
			} else if (name.equals(getLister().getString(R.string.favourite))){
				count = mSetting.getFavFileCount();
				size = -1;
			}
			
			if (count < 0) {
				iv.tv.setText(name);
			} else {
				if(size < 0)
				{
					iv.tv.setText(name + " (" + count + ") "); 
				} else {
					iv.tv.setText(name + " (" + count + ")\n"
							+ FeUtil.getPrettyFileSize(size)); 
				}
				
			}
		}
	}	

	/**
	 * Same path-to-title mapping as getReadablePath.
	 */
	@Override
	public String getTabName() 
	{
		String currentPath = getDataSource().getCurrentPath();
		if (currentPath == null) 
		{
			return getLister().getString(R.string.file_dir);
		} 
		else  if (currentPath.equals("fe://myfile"))
		{
			return getLister().getString(R.string.file_dir);
		} 
		else if (currentPath.equals("fe://mydoc")) 
		{
			return getLister().getString(R.string.my_file);
		} 
		else if(currentPath.equals("fe://tool")) 
		{
			return getLister().getString(R.string.my_tool);
		} 
		else if(currentPath.equals("fe://sharing")) 
		{
			return getLister().getString(R.string.share_my_contents);
		} 
		else if(currentPath.equals("fe://network"))
		{
			return  getLister().getString(R.string.remote);
		}
		else
		{
			return getLister().getString(R.string.home);
		}
	}
	/**
	 * Primary storage uses the external storage path directly, without the existence check done in
	 * getDriveInfo.
	 */
	private String getSdCardInfo() {
		String path = Environment.getExternalStorageDirectory().getPath();
		return FeUtil.getInfo(getLister(), path);
	}
	private String getEMMCInfo() {
		// Fixed mount path; when it is absent, getDriveInfo yields "" and the info line stays
		// visible but blank.
		String path = "/mnt/emmc";
		return getDriveInfo(path);
	}



	private String getSdcardExtInfo() {
		String path = ClassDataProvider.getExternalSdCardPath();
		return getDriveInfo(path);
	}

	private String getUsbDiskExtInfo(int usbDiskNum) {
		String path = ClassDataProvider.getExternalUsbDiskPath(usbDiskNum);
		return getDriveInfo(path);
	}
	
	/**
	 * Returns an empty string for a missing path rather than calling FeUtil.getInfo on it.
	 */
	private String getDriveInfo(String path) {
		File f = new File(path);
		if (f.exists()) {
			return FeUtil.getInfo(getLister(), f.getAbsolutePath()); 
		}
		else {
			return "";
		}
			
	}

	@Override
	public int getMenuBarId() {
		return 123;
	}

	/*
	 * Waits until the icon of the pin named by the tag is downloaded
	 */
	@Override
	public Drawable getThumb(String path) 
	{
		if(path!=null)
		{
			// The tag comes from getThumbTag, so "Pin_Index_4" gives index 4; a tag without this
			// prefix and a number throws here.
			String sindex = path.substring("Pin_Index_".length());
			int index = Integer.valueOf(sindex);
			
			Pin p =Pin.lists.get(index);
			
			// Polls once a second on the calling thread with no timeout, so it blocks until the
			// download flag is set; an interrupt restores the interrupt flag and returns null.
			while(!p.isIconDownloadFinished.get())
			{
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e) 
				{
					Thread.currentThread().interrupt();
					return null;
					
				}
			}
			// Null is returned when the download finished without an icon or when the cached file
			// does not decode.
			if(p.hasIcon.get())
			{
	    		Bitmap bm = BitmapFactory.decodeFile(p.iconCachePath);
	    		if(bm!=null)
	    		{
	    			return new BitmapDrawable(bm);
	    		}
			}
			
		}
		return null;
	}

	/**
	 * Only Pin-backed positions within the current Pin.lists size get a tag, the same check the
	 * grid uses; others get null.
	 */
	@Override
	public String getThumbTag(int position) 
	{
		ClassDataProvider provider = (ClassDataProvider) getDataSource();
		
		final int index =  provider.isAppAdMode(position); 
		
		if(index!=-1)
		{
			if(Pin.lists.size()>index)
			{
				return "Pin_Index_"+String.valueOf(index);
			}
		}
		return null;
	}
}
