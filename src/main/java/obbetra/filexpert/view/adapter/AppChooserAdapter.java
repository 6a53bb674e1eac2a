/*
 * Lists the apps that can handle an action in a bottom sheet. On a tap it closes the sheet and
 * starts the chosen activity. Each row pairs a package name with the ResolveInfo at the same
 * index. bindHolder sets the label, takes the icon from ThumbnailCache or loads it on an io
 * thread, and wires the click. When an intent was given, that intent is sent to the chosen
 * component; when it is null, a new plain-text share intent is built instead.
 */
package obbetra.filexpert.view.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetDialog;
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

public class AppChooserAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Package names set the row count and are read by position alongside resolveInfos, so both
     * lists must have the same length and order.
     */
    private List packageNames;
    private List resolveInfos;
    private PackageManager packageManager;
    private BottomSheetDialog dialog;
    /**
     * Intent to forward to the chosen app; when it is null, a click sends the share text instead.
     */
    private Intent intent;

    public AppChooserAdapter(Intent intent, BottomSheetDialog dialog, List info, Context context, List packageNames) {
        this.resolveInfos = info;
        this.context = context;
        this.packageNames = packageNames;
        this.packageManager = context.getPackageManager();
        this.dialog = dialog;
        this.intent = intent;
    }

    /**
     * Points an intent at the chosen activity's component and package and starts it with the given
     * context. In the share case a fresh ACTION_SEND intent carries the text of R.string.s0.
     * Otherwise the adapter's own intent is changed in place, so each launch overwrites the
     * component set by the one before.
     */
    private void launchApp(Context context, String packageName, ResolveInfo resolveInfo, boolean isShare) {
        if (isShare) {
            Intent shareIntent = new Intent();
            shareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", this.context.getString(R.string.s0));
            shareIntent.setPackage(packageName);
            context.startActivity(shareIntent);
        } else {
            intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
            intent.setPackage(packageName);
            context.startActivity(intent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return packageNames.size();
    }

    public AppHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cy, null);
        return new AppHolder(view);
    }

    public void bindHolder(final AppHolder holder, final int position) {
        final String packageName = (String) packageNames.get(position);
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed.
            // The catch at the end then prints the trace, and this call leaves the row's label,
            // icon and click listener unset.
            final ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            CharSequence label = ((ResolveInfo) resolveInfos.get(position)).loadLabel(packageManager).toString();
            if (label == null) {
                label = packageManager.getApplicationLabel(appInfo);
            }
            // The cache key is the label followed by the position. For example, label "Mail" at
            // position 3 gives "Mail3", so the same app at another position is cached separately.
            final String key = label + "" + position;
            Bitmap thumbnail = ThumbnailCache.getInstance().getThumbnail(key);
            // Tagging the icon with the key before any async work lets the later callback tell
            // whether this holder has since been rebound to another row.
            holder.getIcon().setTag(key);
            if (thumbnail == null) {
                // Clears the image so a recycled row does not show the previous app's icon while
                // the new one loads.
                holder.getIcon().setImageDrawable(null);
                // load the icon off the main thread and cache it
                Observable.just(1).observeOn(Schedulers.io()).map(new Func1<Integer, Bitmap>() {
                    @Override
                    public Bitmap call(Integer integer) {
                        Bitmap bimap = null;
                        try {
                            // Asks for the icon of the exact activity first and falls back to the
                            // application icon when that returns null.
                            Drawable drawable = packageManager.getActivityIcon(new ComponentName(packageName,
                                    ((ResolveInfo) resolveInfos.get(position)).activityInfo.name));
                            if (drawable == null) {
                                drawable = packageManager.getApplicationIcon(appInfo);
                            }
                            // an adaptive or other icon is drawn into a bitmap
                            bimap = ThumbnailLoader.toBitmap(drawable);
                            ThumbnailCache.getInstance().putThumbnail(key, bimap);
                        } catch (PackageManager.NameNotFoundException e) {
                            // On failure null is returned, which the subscriber ignores, and
                            // nothing is cached.
                            e.printStackTrace();
                        }
                        return bimap;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // Applies the bitmap only while the holder's tag still equals this key. A
                        // holder rebound during the load carries another key, so the stale icon is
                        // dropped.
                        if (bitmap != null && key.equals(holder.getIcon().getTag())) {
                            holder.getIcon().setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                holder.getIcon().setImageBitmap(thumbnail);
            }
            holder.getLabel().setText(label);
            holder.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the activity starts.
                    dialog.dismiss();
                    // Whether to forward or share is decided at click time from the adapter's
                    // intent field.
                    if (AppChooserAdapter.this.intent != null) {
                        launchApp(context, packageName, (ResolveInfo) resolveInfos.get(position), false);
                    } else {
                        launchApp(context, packageName, (ResolveInfo) resolveInfos.get(position), true);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the row's root view, which is the click target, plus the icon and label views found in
     * it once at creation.
     */
    public class AppHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;
        private View root;

        public AppHolder(View itemView) {
            super(itemView);
            root = itemView;
            icon = (ImageView) itemView.findViewById(R.id.da);
            label = (TextView) itemView.findViewById(R.id.oq);
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getLabel() {
            return label;
        }

        public View getRoot() {
            return root;
        }
    }
}
