/*
 * Backs a ListView of recommended apps: models pile up in a Vector through addRecommends, and
 * getView fills each row with the name, a price and download-count line, a rating, and one button
 * that either opens or downloads the app. Each row asks a SyncImageLoader for its icon. The icon
 * ImageView is tagged with the row's Integer position so that the load listener can find it again
 * with findViewWithTag. The scroll listener set in the constructor calls lock on the loader while
 * the list is dragged or flung. Once the list is idle, loadImage passes the visible range as the
 * load limit and calls unlock.
 */
package obbetra.filexpert.pagertab.pagedata.recommend.mode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ContentAdapter extends BaseAdapter {
	/**
	 * Only addRecommends adds to it and only clean empties it. Neither calls notifyDataSetChanged,
	 * so callers must do that for the list to redraw.
	 */
	private Vector<Recommend> mModels = new Vector<Recommend>();
	
	private SyncImageLoader syncImageLoader;
	private LayoutInflater   mInflater;
	private ListView         mListView;
	private Context          context;
	private PackageManager   pm;
	
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener()
	{

		@Override
		public void onImageLoad(Integer position, Drawable drawable) {
			// This finds the icon ImageView itself, because getView tags that view with the
			// position. A null result means no view currently carries this position, so the image
			// is dropped.
			View view         = mListView.findViewWithTag(position);
			if(view != null)
			{
			    // findViewById also checks the view's own id, so on the tagged icon this returns
			    // the same view.
			    ImageView iv  = (ImageView) view.findViewById(R.id.iv_icon);
			    iv.setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer position) {
			
			// icon views are tagged with their position
			View view         = mListView.findViewWithTag(position);
			if(view != null)
			{
			    ImageView iv  = (ImageView) view.findViewById(R.id.iv_icon);
			    // On failure a default background resource is set, not an image drawable.
			    iv.setBackgroundResource(R.drawable.app);
			}
			
		}

		@Override
		public void onImageLoad(ImageView imageView, Bitmap bitmap) {}

		@Override
		public void onError(ImageView imageView) {
			
		}
		
	};
	
	/**
	 * 当有滑动的时候先lock()
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {			
			switch (scrollState) 
			{
			// Fling and touch scroll both lock the loader. Only SCROLL_STATE_IDLE unlocks it,
			// through loadImage.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
				/**
				 * 开始缓存图片
				 */
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			default:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			

		}

	};
	
	
	
	/**
	 * Appends in order with no duplicate check. A null list throws NullPointerException in the
	 * loop.
	 */
	public void addRecommends(List<Recommend> newList)
	{
		for (Recommend recommend : newList)
		{
		    mModels.add(recommend);
		}
	}
	
	public void clean()
	{
		mModels.clear();
	}
	
	public ContentAdapter(Context context, ListView listView)
	{
		this.context     = context;
		this.pm          = context.getPackageManager();
		mListView        = listView;
		syncImageLoader  = new SyncImageLoader();
        mInflater        = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This replaces any scroll listener already set on the list.
        mListView.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public int getCount() {
		return mModels != null ? mModels.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null, but a negative position reaches Vector.get and
		// throws.
		return position >= getCount() ? null : mModels.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position; 
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	
    	ViewHolder vh;
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.new_element_list, null);

            vh  = new ViewHolder();
              
            // The row's tag holds the holder, while the icon child gets the position tag further
            // down.
            convertView.setTag(vh);
        }
        else
        {
        	vh = (ViewHolder)convertView.getTag();
        }

        // init only looks up views on a holder's first call, so recycled rows skip findViewById.
        vh.init(convertView);

        final Recommend recommends  = mModels.get(position);

        vh.tv_file_name.setText(recommends.name);
        String price = "免费";
        // This is an exact float comparison: 0.99f shows as "$0.99", while 0.0f keeps the default
        // label.
        if(recommends.price != 0.0f)
        {
        	price = "$" + String.valueOf(recommends.price) ;
        }
        vh.tv_file_info.setText("资费：" + price + "\t下载数：" + recommends.downloadCount + "+");
        vh.ratingBar.setRating(recommends.star);
        
    	// Install state is read at bind time and captured by the click listener, so it goes stale
    	// if the app changes before the row is bound again.
    	final boolean installed = FePackage.isPackageInstalled(recommends.packageName, pm);
        if (installed)
        {
        	vh.opea_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.opea_icon_select));
        	
        }
        else
        {
        	vh.opea_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.opea_down_select));
        }
        
        vh.opea_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FileLister ff = FileLister.getInstance();
				
				try
				{
					if (installed) 
					{
						// getApplicationInfo throws NameNotFoundException if the package was
						// removed after binding; the catch below logs it.
						FePackage.runApplication(ff, pm.getApplicationInfo(recommends.packageName, 0));
					} 
					else 
					{
						RecommendManager.alertDownload(ff, recommends);
					}
				}
				catch(Exception e){ Log.w("ContentAdapter", "Could not open recommended app " + recommends.packageName, e); }
			}
		});

        // This must happen before loadImage so that callbacks for this position can find the view.
        vh.iv_icon.setTag(position);
        syncImageLoader.loadImage(position, recommends.iconUrl, imageLoadListener);
        
        return convertView;
    }

	/** 加载图片 */
	public void loadImage() 
	{
		/**
		 * 开始和结束的控制条目
		 */
		int start = mListView.getFirstVisiblePosition();
		int end   = mListView.getLastVisiblePosition();
		
		// Clamps to the last item: with 5 items and the last visible position 7, end becomes 4. An
		// empty list gives -1.
		end = end >= getCount() ? getCount() - 1 : end;

		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	    
	}
	class ViewHolder
	{
		boolean init = false;
		
		TextView tv_file_name;
		TextView tv_file_info;
		ImageView iv_icon;
		ImageView opea_icon;
		RatingBar ratingBar;
		
		void init(View view)
		{
			if (!init) 
			{
				tv_file_name = (TextView) view.findViewById(R.id.tv_list_file_name);
				tv_file_info = (TextView) view.findViewById(R.id.tv_list_file_info);
				iv_icon      = (ImageView) view.findViewById(R.id.iv_icon);
				opea_icon    = (ImageView) view.findViewById(R.id.opea_icon);
				ratingBar    = (RatingBar) view.findViewById(R.id.ratingBar);
				init         = true;
			}
		}
	};
}
