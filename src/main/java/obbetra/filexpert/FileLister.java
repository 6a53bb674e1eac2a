package obbetra.filexpert;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;

import obbetra.filexpert.helper.splash.SplashImageProvider;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * Splash screen; SplashLoader runs on its own thread while the fade-in plays.
 */
public class FileLister extends Activity {
	private ImageView textImage;
	private ImageView splashImage;
	private long animationDuration;

	public FileLister() {
		this.animationDuration = 2000L;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure, including Errors such as OutOfMemoryError, closes the splash instead of
		// crashing; only Exceptions print a trace.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash_screen);
			this.textImage = (ImageView) findViewById(R.id.img_tv);
			this.splashImage = (ImageView) findViewById(R.id.splash);
			if (CommonUtils.isChineseLocale()) {
				this.textImage.setImageResource(R.drawable.welcome_page_txt_c);
				this.splashImage.setBackgroundResource(R.drawable.welcome_page_c);
			} else {
				this.textImage.setImageResource(R.drawable.welcome_page_txt_e);
				this.splashImage.setBackgroundResource(R.drawable.welcom_page_e);
			}

			long nowT = System.currentTimeMillis();
			// A path from the provider replaces the locale default background.
			String rsPath = new SplashImageProvider(this).getSplashImagePath(nowT);
			if (rsPath != null) {
				this.splashImage.setBackground(BitmapDrawable.createFromPath(rsPath));
			}
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
			alphaAnimation.setDuration(this.animationDuration);
			this.splashImage.startAnimation(alphaAnimation);
			new Thread(new SplashLoader(this)).start();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} catch (Throwable e) {
			finish();
		}
	}

	 @Override
	 protected void onResume() {
		 super.onResume();
		 // AppsFlyer resume and pause calls are kept paired with the activity lifecycle.
		 AppsFlyerLib.onActivityResume(this);
	 }

	 @Override
	 protected void onPause() {
		 super.onPause();
		 AppsFlyerLib.onActivityPause(this);
	 }

}
