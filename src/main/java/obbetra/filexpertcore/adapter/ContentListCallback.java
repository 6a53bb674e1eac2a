package obbetra.filexpertcore.adapter;

import android.net.Uri;

import obbetra.filexpertcore.ContentManager;

/** What a list's adapter tells the list it fills, and asks of it. */
public interface ContentListCallback {
	void setCountText(String text);

	void setCountValue(int value);

	void showEmptyView();

	void showSwipeView();

	void updateRefreshState();

	void pushPath(String path);

	ContentManager getDataManager();

	void startLoader(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	String getCurrentPathUri();
}
