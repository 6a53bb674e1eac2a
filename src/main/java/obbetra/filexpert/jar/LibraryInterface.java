package obbetra.filexpert.jar;

import android.content.Context;

public interface LibraryInterface {
	public void getInstance(Context context);
	public String getJarVersion();
	public void showAwesomeToast(Context context, String tip);	    // 显示提示框
}
