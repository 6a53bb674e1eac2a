package obbetra.filexpert.dialog.FunctionDialog.copy2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the page views of the copy-to dialog, one per tab.
 */
public class CopyToPagerAdapter extends PagerAdapter {
    private final FileCopyToActivity activity;

    public CopyToPagerAdapter(FileCopyToActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.pageViews.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
