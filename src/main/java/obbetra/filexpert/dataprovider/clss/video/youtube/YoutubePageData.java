/*
 * Shows YouTube search results and playlists in a grid, loading each list from an XML feed on a
 * background task and parsing it into YoutubeLogicFile entries. onCreateView builds the views and
 * starts the default search, the search button starts a new one, and tapping a playlist entry
 * fetches that playlist's content URL. Each successful load in getPlayList's onPostExecute sets
 * listFile and pushes it onto stackList, and backProcess pops the stack to restore the previous
 * list. The adapter reads listFile directly, so any change to listFile must be followed by
 * refreshView or a new adapter.
 */
package obbetra.filexpert.dataprovider.clss.video.youtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvolio.java.task.FeAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.TextView;
import org.xml.sax.SAXException;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.clss.video.youtube.saxutil.YouTubeUtil;
import obbetra.filexpert.dataprovider.clss.video.youtube.saxutil.YoutubeContentsXmlHandler;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class YoutubePageData extends AbstractPageData {
	/**
	 * The list now on screen, shared with YouTubeAdapter; after a load or a back step it is the
	 * same object as the top of stackList.
	 */
	private List<YoutubeLogicFile> listFile;
	private RelativeLayout load_progress;
	private FrameLayout outermost;
	
	private EditText edt_search;
	private ImageView img_search;
	private GridView gv;
	private FileLister fileLister;
	private TextView mTvMessage;
	/**
	 * Directory on external storage that YouTubeUtil.getImageURI is given for thumbnail files;
	 * onCreateView creates it if absent.
	 */
	private File cache;
	private YouTubeAdapter adapter;

	private String defaultStrForSearch = "Most Popular";/*default search condition */

	private String searchSerAddress = "https://gdata.youtube.com/feeds/api/playlists/snippets";
	/**
	 * The most recent fetch; each getPlayList call replaces it, and backProcess cancels it.
	 */
	private FeAsyncTask<Void, Void, List<YoutubeLogicFile>> youtubeAsyncTask;
	/**
	 * One entry per successful load, oldest at the bottom; for example a search followed by
	 * opening a playlist gives [search results, playlist items].
	 */
	private Stack<List<YoutubeLogicFile>> stackList = new Stack<List<YoutubeLogicFile>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fileLister = getLister();
		
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.youtube_page_layout, null);
		initOutermost(inflater, view);

		gv = (GridView) view.findViewById(R.id.gridview);
		gv.setOnItemClickListener(YoutubePageData.this);
		edt_search = (EditText) view.findViewById(R.id.et_search);
		
		img_search = (ImageView) view.findViewById(R.id.iv_search_button);
		img_search.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_toolbar_search_icon));
		img_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = edt_search.getText().toString();
				// An empty field only shows a toast and no request is made.
				if(str == null || "".equals(str)){
					FeUtil.showToastSafeWay(R.string.search_can_not_empty);
				}else{
					// The field is cleared before the fetch starts, so the query is taken from
					// str, not from the view.
					edt_search.setText("");
					getPlayList(getSearchUrl(str));
				}
			}
		});
		
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		
		// When the view is rebuilt after a list was already loaded, the list is kept and only the
		// adapter is attached, so no second request is made.
		if(listFile == null || listFile.size() <= 0){
			getPlayList(getSearchUrl(defaultStrForSearch));
		}else{
			if(gv.getAdapter() == null){
				adapter = new YouTubeAdapter(getLister());
				gv.setAdapter(adapter);
			}
		}
		
		return view;
	}
	
	/**
	 * Inflates the loading overlay into parent; load_progress is shown during a fetch, and
	 * outermost is made clickable so taps do not reach the grid beneath it.
	 */
	private void initOutermost(LayoutInflater inflater, RelativeLayout parent) {
		inflater.inflate(R.layout.outermost, parent);
		outermost = (FrameLayout) parent.findViewById(R.id.outermost);
		load_progress = (RelativeLayout) outermost.findViewById(R.id.load_progress_linearlayout);
		if (load_progress != null) {
			mTvMessage = (TextView) outermost.findViewById(R.id.load_progress_textview);
			mTvMessage.setText(R.string.connecting);
		}
	}
	
	/**
	 * Builds the feed query for a free-text search; the text is URL-encoded, so spaces in the
	 * default "Most Popular" do not break the query string.
	 */
	private String getSearchUrl(String content){
		// start-index=1 with max-results=10 asks the feed for entries 1 to 10, one page of ten.
		String url = searchSerAddress + "?" + "q=" + NetworkUtil.urlEncode(content) + "&start-index=1" + "&max-results=10" + "&v=2";
		return url;
	}

	public void refreshView(){
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		if(listFile != null){
			// position indexes listFile directly, matching getItemId in the adapter; a playlist
			// entry loads only when both its playlist id and content URL are non-null.
			if(listFile.get(position).getType() == FeLogicFile.TYPE_DIR){
				String playId = listFile.get(position).getPlayListId();
				String selfString = listFile.get(position).getContentUrl();
				if(playId != null && selfString != null){
					getPlayList(selfString);
				}
			}else{
				// Any entry whose type is not TYPE_DIR is handled as a video and opened full
				// screen, but only if it has a video id.
				String videoId = listFile.get(position).getVideoId();
				if(videoId != null){
					Intent intent = new Intent();
					intent.setClass(FileLister.getInstance(), FullscreenDemoActivity.class);
					intent.putExtra("videoId", videoId);
					FileLister.getInstance().startActivity(intent);
				}
			}
		}
	}

	/**
	 * Has no copy of its own: getCount and getView read the outer listFile on every call.
	 */
	class YouTubeAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater;

		public YouTubeAdapter(Context c){
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return listFile == null ? 0 : listFile.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer rather than the entry; callers that need the
			// entry must index listFile.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			// Reuses the recycled row if one is given; every field is set again below, so old
			// content does not carry over.
			if(convertView==null)
				layout=(RelativeLayout)inflater.inflate(R.layout.youtube_list_item, null);
			else
				layout=(RelativeLayout)convertView;

			TextView tv_author = (TextView) layout.findViewById(R.id.tv_author);
			tv_author.setText(listFile.get(position).getName());
			TextView tv_publishTime = (TextView) layout.findViewById(R.id.tv_publishedTime);
			tv_publishTime.setText(listFile.get(position).getPublishTime());
			ImageView img = (ImageView) layout.findViewById(R.id.img_thumbnail);
			// A placeholder icon is set first, so a recycled row never keeps the previous entry's
			// thumbnail while the new one loads.
			img.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_local_video_icon));
			asyncloadImage(img, listFile.get(position).getThumbnail());
			
			ImageView img_author = (ImageView) layout.findViewById(R.id.img_author);
			img_author.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_video_author));
			ImageView img_publishTime = (ImageView) layout.findViewById(R.id.img_publishedTime);
			img_publishTime.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_video_publishtime));
			return layout;
		}

		private void asyncloadImage(final ImageView iv_header, String path) {
			// The tag marks which URL this view expects; if the row is rebound before the task
			// ends, the tag changes and the stale image is dropped.
			iv_header.setTag(path);
			AsyncImageTask task = new AsyncImageTask(iv_header);
			task.execute(path);
		}

		private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
			private ImageView iv_header;
			private String path;
 
			public AsyncImageTask(ImageView iv_header) {
				this.iv_header = iv_header;
			}

			@Override
			protected Uri doInBackground(String... params) {
				Uri imageURI = null;
				path = params[0];
				try {
					// A failure here leaves imageURI null, so onPostExecute keeps the placeholder.
					imageURI = YouTubeUtil.getImageURI(params[0], cache);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return imageURI;
			}

			@Override
			protected void onPostExecute(Uri result) {
				super.onPostExecute(result);
				// The tag is compared by reference with the exact String object this task
				// received, not by content.
				if (iv_header != null && result != null && iv_header.getTag() == path) {
					iv_header.setImageURI(result);
				}
			}
		}
	}

	/**
	 * Returns true only if a list remains after popping. For example, with [search, playlist] back
	 * pops the playlist, shows the search results again and returns true; with only [search] it
	 * pops the last entry, leaves listFile shown and returns false, and with an empty stack it
	 * just hides the overlay and cancels the fetch.
	 */
	@Override
	public boolean backProcess() {
		boolean backRet = false;
		if(stackList != null && stackList.size() > 0){
			stackList.pop();
			
			if(stackList != null && stackList.size() > 0){
				listFile = stackList.peek();
				load_progress.setVisibility(View.GONE);
				outermost.setClickable(false);
				// A task that is already cancelled is not cancelled a second time.
				if (youtubeAsyncTask.isCancelled() == false) {
					youtubeAsyncTask.cancel();
				}
				backRet = true;
				refreshView();
			}
		}else{
			load_progress.setVisibility(View.GONE);
			outermost.setClickable(false);
			if (youtubeAsyncTask.isCancelled() == false) {
				youtubeAsyncTask.cancel();
			}
		}
		return backRet;
	}
	
	/**
	 * Starts a fetch for url without cancelling a previous one; only the reference in
	 * youtubeAsyncTask is replaced.
	 */
	private void getPlayList(final String url){
		youtubeAsyncTask = new FeAsyncTask<Void, Void, List<YoutubeLogicFile>>(fileLister) {

			private HttpClient client = null;
			private HttpUriRequest req = null;
			
			// The HTTP request is aborted on a new thread, so the abort call does not run on the
			// thread that called cancel.
			@Override
			public void cancel() {
				super.cancel();
				if (req != null) {
					new Thread(){
						public void run() {
							req.abort();
						};
					}.start();
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				load_progress.setVisibility(View.VISIBLE);
				outermost.setClickable(true);
			}

			@Override
			protected List<YoutubeLogicFile> doInBackground(
					Void... arg0) {
				// list stays null on any failure, and onPostExecute treats null the same as an
				// empty result.
				List<YoutubeLogicFile> list = null;
				req = new HttpGet(url);
				client = NetworkUtil.getHttpsClient();
				String result = null;
				try {
					HttpResponse resp = client.execute(req);
					// Any status other than 200 ends the task with no result, before the body is
					// read.
					if (resp.getStatusLine().getStatusCode() != 200) {
						return list;
					}

					HttpEntity e = resp.getEntity();
					try {
						result = FeUtil.convertStreamToString(e.getContent(),
								"utf-8");
					} catch (IllegalStateException e1) {
						return list;
					} catch (IOException e1) {
						return list;
					}
				} catch (Exception e) {
					return list;
				}

				if (result == null)
					return list;

				try {
					// The handler is given this page so that it can build YoutubeLogicFile
					// entries, which are inner-class instances.
					YoutubeContentsXmlHandler youtubeContentsXmlHandler = new YoutubeContentsXmlHandler(YoutubePageData.this);
					YouTubeUtil.runSaxXmlHandler(youtubeContentsXmlHandler, result);//parse XML
					list = youtubeContentsXmlHandler.getResult();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(List<YoutubeLogicFile> list) {
				super.onPostExecute(list);
				
				// A null or empty result leaves listFile and stackList unchanged, so the previous
				// list stays on screen; the toast and the overlay are the only effects.
				if(list != null && list.size() > 0){
					FeUtil.showToastSafeWay(R.string.operate_ok);
					listFile = list;
					// Pushed after listFile is set, so the top of the stack and the shown list are
					// the same object, which backProcess relies on.
					stackList.add(listFile);
					load_progress.setVisibility(View.GONE);
					outermost.setClickable(false);
					// The first successful load creates the adapter; later loads only notify it,
					// since it reads listFile directly.
					if(gv.getAdapter() == null){
						adapter = new YouTubeAdapter(getLister());
						gv.setAdapter(adapter);
					}else{
						refreshView();
					}
				}else{
					FeUtil.showToastSafeWay(R.string.not_found_data);
					load_progress.setVisibility(View.GONE);
					outermost.setClickable(false);
				}
			}
		};
		youtubeAsyncTask.setShowProgress(true).execute();
	}
	
	/**
	 * YoutubeLogicFile is a non-static inner class, so it can only be created through an instance
	 * of this page; this method provides that from outside.
	 */
	public YoutubeLogicFile createYoutubeLogicFile(String name, String playListId, String uploadTime, String thumbnail, String contentUrl, String selfUrl, String videoId, String publishTime, String title, int type){
		YoutubeLogicFile file = new YoutubeLogicFile(name, playListId, uploadTime, thumbnail, contentUrl, selfUrl, videoId, publishTime, title, type);
		return file;
	}
	
	/**
	 * Implements FeLogicFile only for name and type, which onItemClick uses to tell playlists from
	 * videos; the file operations return null, false or 0.
	 */
	public class YoutubeLogicFile implements FeLogicFile{
		private String name;
		private String playListId;
		private String uploadTime;
		private String thumbnail;
		private String selfUrl;
		private String contentUrl;
		private String videoId;
		private String publishTime;
		private String title;
		private int type;//1 is a playlist, anything else a video
		
		public YoutubeLogicFile(String name, String playListId, String uploadTime, String thumbnail, String contentUrl, String selfUrl, String videoId, String publishTime, String title, int type){
			this.name = name;
			this.playListId = playListId;
			this.uploadTime = uploadTime;
			this.thumbnail = thumbnail;
			this.type = type;
			this.contentUrl = contentUrl;
			this.selfUrl = selfUrl;
			this.videoId = videoId;
			this.publishTime = publishTime;
			this.title = title;
		}

		public String getThumbnail(){
			return this.thumbnail;
		}
		
		public String getPublishTime(){
			return this.publishTime;
		}
		
		public String getTitle(){
			return this.title;
		}
		
		public String getPlayListId(){
			// Returns playListId unchanged, including null.
			return playListId == null ? null : playListId;
		}

		public String getUploadTime(){
			return this.uploadTime;
		}
		
		public String getSelfUrl(){
			return this.selfUrl;
		}
		
		public String getContentUrl(){
			return this.contentUrl;
		}

		public String getVideoId(){
			return this.videoId;
		}

		@Override
		public InputStream getInputStream() {
			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getPath() {
			return null;
		}

		@Override
		public String getHumanReadablePath() {
			return null;
		}

		@Override
		public boolean delete() {
			return false;
		}

		@Override
		public boolean renameTo(String dst) {
			return false;
		}

		@Override
		public boolean create(String type, int mode) {
			return false;
		}

		@Override
		public boolean exists() {
			return false;
		}

		@Override
		public int getType() {
			return this.type;
		}

		@Override
		public long getSize() {
			return 0;
		}

		@Override
		public long lastModified() {
			return 0;
		}

		@Override
		public long length() {
			return 0;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean mkdir() {
			return false;
		}

		@Override
		public FeLogicFile[] listFiles() {
			return null;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile curDir, String name) {
			return null;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return null;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}

	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.video_youtube);
	}

}
