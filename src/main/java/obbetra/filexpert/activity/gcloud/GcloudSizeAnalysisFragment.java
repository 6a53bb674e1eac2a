/*
 * Shows cloud storage usage as a circular gauge, with free and used sizes and a tip chosen by the
 * used share. onAttach stores the host activity and settings store, which onCreateView needs. The
 * view first shows the stored sizes without animation. startAnalysis then waits one second behind
 * a progress dialog and redraws on the UI thread with an animated gauge. Usage is expressed per
 * mille, 0 to 1000, and that value drives both the gauge and the tip.
 */
package obbetra.filexpert.activity.gcloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.diskanalysis.CircleProgressBarView;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpertcore.feprogress.FeProgressDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

public class GcloudSizeAnalysisFragment extends ToolbarFragmentBase{
    private TextView tipText;
    private TextView sizeLeftText;
    private TextView sizeUsedText;
    private ImageView arrowImage;

    private CircleProgressBarView progressView;
    SettingsStore settingsStore;

    /**
     * These start at 0 and serve as the fallbacks when the settings hold no stored sizes.
     */
    long totalSize = 0;
    long usedSize = 0;
    private long freeSize = 0;

    Activity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        settingsStore = SettingsStore.getInstance(hostActivity);
    }

    // 初始化页面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.gcloud_size_analysis_layout, container, false);
        progressView = (CircleProgressBarView) view.findViewById(R.id.gcloud_progressbar);
        sizeLeftText = (TextView) view.findViewById(R.id.tv_left_size);
        sizeUsedText =(TextView) view.findViewById(R.id.tv_used_size);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        arrowImage = (ImageView) view.findViewById(R.id.img_up_down_anim);
        // The views are looked up before these calls because all three write to them.
        startArrowAnimation();
        // Passing false loads the stored sizes before anything is drawn.
        refreshSizes(false);
        startAnalysis();
        return view;
    }

    private void startAnalysis(){
        final FeProgressDialog progressDialog = new FeProgressDialog(hostActivity);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000);
                Looper.prepare();
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing true skips the settings reload and animates the gauge to the
                        // values already loaded.
                        refreshSizes(true);
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    private void refreshSizes(boolean updateGcloudInfo){
        if (!updateGcloudInfo) {
            // The current field value is the fallback, so on the first load a missing setting
            // leaves 0.
            totalSize = settingsStore.getLong("gcloudAllSize", totalSize);
            usedSize = settingsStore.getLong("gcloudUsedSize", usedSize);
        }

        freeSize = totalSize - usedSize;
        progressView.setCustomText(hostActivity.getString(R.string.gcloud) + " "
                + CommonUtils.formatSize(totalSize,true));
        // Per-mille share: 3 used out of 10 total gives 0.3 * 1000 = 300. The float cast avoids
        // the integer division that would give 0.
        long percent = (long) ((usedSize/ (float) totalSize) * 1000);
        if (updateGcloudInfo) {
            // The animation time works out to 1000 ms.
            animateProgress(progressView, percent, (long) (2 * 500));
        }
        sizeLeftText.setText(CommonUtils.formatSize(freeSize, true));
        sizeUsedText.setText(CommonUtils.formatSize(usedSize, true));
        updateTip(percent);
    }

    /**
     * Examples: 800 gives gcloud_size4, 600 gives gcloud_size3, 300 gives gcloud_size2 and 100
     * gives gcloud_size1.
     */
    private void updateTip(long nPercentage) {
        if (nPercentage < 760 || nPercentage > 1000) {
            if (nPercentage >= 510 && nPercentage <= 750) {
                tipText.setText(R.string.gcloud_size3);
            } else if (nPercentage < 260 || nPercentage > 500) {
                tipText.setText(R.string.gcloud_size1);
            } else {
                tipText.setText(R.string.gcloud_size2);
            }
        } else {
            tipText.setText(R.string.gcloud_size4);
        }
    }

    private void animateProgress(final CircleProgressBarView progressbarObj,
                                final long nPercentage, final long nAnimTime) {
        // Zero usage starts no animation, which also keeps the divisor below nonzero.
        if (nPercentage > 0) {
            if (nAnimTime > 0) {
                // The max is the animation time, 1000 here, which matches the per-mille scale of
                // the progress values.
                progressbarObj.setMax(nAnimTime);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long nNum = 0L;
                    // Integer division: 1000 ms over a 300 per-mille share sleeps 3 ms per step,
                    // so the 301 steps take about 0.9 s.
                    long nSleepTime = nAnimTime / (nPercentage - 0);
                    while (nNum <= nPercentage) {
                        progressbarObj.setProgress(nNum);
                        SystemClock.sleep(nSleepTime);
                        nNum += 1;
                    }
                }
            }).start();
        }
    }

    private void startArrowAnimation(){
        // Passing true makes the translate and the fade share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        Animation translateAnim = AnimationUtils.loadAnimation(hostActivity , R.anim.translate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration((long)(500*2));
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnimation);
        // The set restarts forever, so the arrow keeps moving and fading from opaque to clear
        // every 1000 ms.
        animationSet.setRepeatCount(Animation.INFINITE);
        animationSet.setRepeatMode(Animation.RESTART);
        animationSet.setDuration((long)(500*2));
        arrowImage.startAnimation(animationSet);
    }
}
