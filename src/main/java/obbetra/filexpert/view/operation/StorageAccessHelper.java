/*
 * Probes whether external storage is writable and, if not, offers a full-screen overlay that
 * launches the system document-tree picker. checkStoragePermission writes and deletes a probe
 * file, and calls showOverlay only when some activity can handle the picker intent. showOverlay
 * keeps the overlay's inner panel in the static overlayView. applyMargin reads that field to set
 * the panel's right margin for a given orientation, and the overlay's detach listener clears it.
 */
package obbetra.filexpert.view.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.R;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.PreferenceUtils;

/**
 * 存储权限的相关帮助类
 */
public class StorageAccessHelper {
    // 存储权限提示框的内容布局
    public static RelativeLayout overlayView;

    // 适配overlay与屏幕的方向
    public static void applyMargin(int orientation, RelativeLayout rl) {
        // overlay已显示
        if (overlayView != null) {
            // Acts only while overlayView is set. The right margin becomes 40dp in landscape and
            // 12dp in any other orientation, the same values showOverlay applies at creation.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.rightMargin = DensityUtils.dpToPx(40);
            } else {
                layoutParams.rightMargin = DensityUtils.dpToPx(12);
            }
        }
    }

    /**
     * 检查对外存储的权限
     */
    public static void checkStoragePermission(Activity act) {
        // Below API 21, or when the external path is empty, no probe is made and nothing is shown.
        if (AppInfoUtils.isApi21OrAbove()) {
            String path = VolumeManager.getInstance().getExternalPath();
            if (!TextUtils.isEmpty(path)) {
                // Appending the timestamp gives each probe a fresh name.
                File target = new File(path + "/.FileExpert" + DateUtils.getTimestamp());
                try {
                    boolean ret = target.createNewFile();
                    // Both the create and the delete must succeed. Then the
                    // storage_permission_denied preference is stored as false and no overlay
                    // appears.
                    if (ret && target.delete()) {
                        PreferenceUtils.putBoolean(act, "storage_permission_denied", false);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached when createNewFile returns false, when delete fails, or when an
                // IOException is thrown. If no activity resolves the picker intent, the method
                // ends without showing anything.
                if (StorageAccessHelper.isDocumentTreeSupported(act)) {
                    StorageAccessHelper.showOverlay(act, true);
                }
            }
        }
    }

    public static void showOverlay(final Activity activity, final boolean useDocumentTree) {
        if (activity != null) {
            final RelativeLayout overlay;
            if (useDocumentTree) {
                overlay = (RelativeLayout) View.inflate(activity, R.layout.bt, null);
            } else {
                overlay = (RelativeLayout) View.inflate(activity, R.layout.bx, null);
            }
            // The overlay is sized to the full screen and added to the decor view, so it covers
            // the activity's content.
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    DensityUtils.getScreenWidth(activity), DensityUtils.getScreenHeight(activity));
            final Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.m);
            final Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.n);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted to the decor view's queue rather than done inside the
                    // animation callback, so the view tree is not changed mid-callback.
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(overlay);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            overlay.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Clears overlayView only if it still points at this overlay's panel. If a
                    // newer overlay has replaced it, the newer reference survives the older
                    // overlay's detach.
                    if (overlayView == v.findViewById(R.id.jt)) {
                        overlayView = null;
                    }
                }
            });
            // The attach and the fade-in run on the UI thread, while the lookups and listener
            // wiring below run at once on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    decorView.addView(overlay, params);
                    overlay.startAnimation(fadeInAnim);
                }
            });
            overlayView = (RelativeLayout) overlay.findViewById(R.id.jt);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                p.rightMargin = DensityUtils.dpToPx(40);
            } else {
                p.rightMargin = DensityUtils.dpToPx(12);
            }
            TextView ok = (TextView) overlay.findViewById(R.id.ju);
            TextView cancle = (TextView) overlay.findViewById(R.id.jv);
            // Confirm launches the picker for this variant and then fades out; cancel only fades
            // out. In both cases the fade-out listener removes the overlay.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (useDocumentTree) {
                        openDocumentTree(activity);
                    } else {
                        openDocumentTreeAlt(activity);
                    }
                    overlay.startAnimation(fadeOutAnim);
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlay.startAnimation(fadeOutAnim);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private static boolean isDocumentTreeSupported(Context ctx) {
        // NewApi lint is suppressed because this action needs API 21, which the caller checks
        // first. A null resolution means no installed activity handles the intent.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        PackageManager pm = ctx.getPackageManager();
        return pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static void openDocumentTree(final Activity activity) {
        if (AppInfoUtils.isApi21OrAbove()) {
            try {
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Request code 1 marks the document-tree variant. Any launch exception is printed
                // and swallowed.
                activity.startActivityForResult(i, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openDocumentTreeAlt(final Activity activity) {
        if (AppInfoUtils.isApi21OrAbove()) {
            try {
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Request code 8 lets the result handler tell this variant apart from
                // openDocumentTree's code 1.
                activity.startActivityForResult(i, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
