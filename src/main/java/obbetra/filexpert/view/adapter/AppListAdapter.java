/*
 * Shows a list of resolved activities as rows with an icon, a label and a check mark, and reports
 * row clicks through OnAppSelectedListener. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to createAppViewHolder and bindAppItem. Icons come from the
 * shared ThumbnailCache when present. Otherwise they are loaded on an io thread, stored in the
 * cache and set on the main thread. The selected row is found by comparing each bound position
 * with selectedPosition, which the adapter changes only through setSelectedPosition.
 */
package obbetra.filexpert.view.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * Receives the clicked position. It is called without a null check, so it must be set before
     * any row can be clicked.
     */
    private OnAppSelectedListener listener;
    /**
     * Raw list whose elements are cast to ResolveInfo on every access. The adapter keeps the
     * caller's list reference, so the item count and binding follow changes made to that list.
     */
    private List resolveInfos;
    private Context context;
    private PackageManager packageManager;
    /**
     * -1 means no selection. In that case getSelectedInfo returns null and no row shows the check
     * mark.
     */
    private int selectedPosition = -1;
    private boolean showCheck = false;

    public AppListAdapter(List list, Context context) {
        this.resolveInfos = list;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.cw, null);
        return new AppViewHolder(view);
    }

    public void setOnAppSelectedListener(OnAppSelectedListener listener) {
        this.listener = listener;
    }

    public void bindAppItem(final AppViewHolder holder, final int position) {
        final String packageName = ((ResolveInfo) this.resolveInfos.get(position)).activityInfo.packageName;
        try {
            final String appLabel = ((ResolveInfo) this.resolveInfos.get(position)).activityInfo.loadLabel(this.packageManager).toString();
            // The key joins label and position, e.g. label "Camera" at position 3 gives "Camera3",
            // so the same label at another position is cached separately.
            final String cacheKey = ((String) appLabel) + position;
            final Bitmap cachedBitmap = ThumbnailCache.getInstance().getThumbnail(cacheKey);
            if (cachedBitmap == null) {
                // getApplicationInfo runs eagerly on the binding thread while Observable.just is
                // built. If it throws, the outer catch skips the label, the selection state and
                // the click listener for this row. Only the icon lookup inside map runs on the io
                // scheduler.
                Observable.just(this.packageManager.getApplicationInfo(packageName, 0)).observeOn(Schedulers.io()).map(new Func1() {
                    public Bitmap loadIcon(ApplicationInfo info) {
                        Bitmap iconBitmap = null;
                        try {
                            // A NameNotFoundException here leaves iconBitmap null; nothing is
                            // cached and showIcon ignores it.
                            Drawable activityIcon = packageManager.getActivityIcon(new ComponentName(packageName, ((ResolveInfo) resolveInfos.get(position)).activityInfo.name));
                            // Falls back to the application icon when the activity has none.
                            // Either icon is drawn into a bitmap unless it already is one.
                            iconBitmap = ThumbnailLoader.toBitmap(activityIcon == null ? packageManager.getApplicationIcon(info) : activityIcon);
                            ThumbnailCache.getInstance().putThumbnail(cacheKey, iconBitmap);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        return iconBitmap;
                    }

                    @Override
                    public Object call(Object o) {
                        return loadIcon((ApplicationInfo) o);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    public void showIcon(Bitmap bitmap) {
                        // The holder may have been recycled for another row while the icon loaded.
                        // The position check keeps a late icon off the wrong row.
                        if (bitmap != null && holder.getAdapterPosition() == position) {
                            holder.getIconView().setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void call(Object o) {
                        showIcon((Bitmap) o);
                    }
                });
            } else {
                holder.getIconView().setImageBitmap(cachedBitmap);
            }
            holder.getLabelView().setText(appLabel);
            // Every row that is not selected is reset to GONE and R.color.fc, so a recycled holder
            // loses an old highlight.
            if (position == this.selectedPosition) {
                holder.getCheckView().setVisibility(View.VISIBLE);
                holder.getRootView().setBackgroundResource(ThemeHelper.getThemeColor(this.context));
            } else {
                holder.getCheckView().setVisibility(View.GONE);
                holder.getRootView().setBackgroundResource(R.color.fc);
            }
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time. The adapter does not record the
                    // selection itself. notifyDataSetChanged rebinds all rows after the listener
                    // returns, so a setSelectedPosition call made inside the listener shows at
                    // once.
                    AppListAdapter.this.listener.onAppSelected(position);
                    AppListAdapter.this.notifyDataSetChanged();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean isShowCheck() {
        return this.showCheck;
    }

    public ResolveInfo getSelectedInfo() {
        if (this.selectedPosition != -1) {
            return (ResolveInfo) this.resolveInfos.get(this.selectedPosition);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return this.resolveInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppItem((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    public interface OnAppSelectedListener {
        void onAppSelected(int position);
    }

    /**
     * Holds the row's root view and its icon, label and check-mark views, looked up once so
     * binding does not search the layout again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView labelView;
        private ImageView checkView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.da);
            this.labelView = (TextView) itemView.findViewById(R.id.oq);
            this.checkView = (ImageView) itemView.findViewById(R.id.or);
        }

        public ImageView getIconView() {
            return this.iconView;
        }

        public TextView getLabelView() {
            return this.labelView;
        }

        public View getRootView() {
            return this.rootView;
        }

        public ImageView getCheckView() {
            return this.checkView;
        }
    }
}
