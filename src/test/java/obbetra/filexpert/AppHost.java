package obbetra.filexpert;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app, with Robolectric as the device (not a test: surefire does
 * not pick this name by default). It starts the app from its launcher intent, as Android would,
 * or from the intent given by -Dhost.action, -Dhost.data, -Dhost.component and -Dhost.extras
 * (key=value,key=value), lets it run for -Dhost.seconds (3), follows the activities it starts,
 * and prints the screen it reaches: the activity, its visible texts, and a screenshot under target/.
 * <pre>mvn -B -o test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		Intent intent = intentFromProperties();
		long seconds = Long.parseLong(System.getProperty("host.seconds", "3"));
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		for (int hop = 0; hop < 5; hop++) {
			for (int i = 0; i < seconds * 10; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// real time passes with the device's clock: the app's own threads run meanwhile
				Thread.sleep(100);
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Texts: " + texts);
		System.out.println("Screenshot: " + screenshot(root));
	}

	private static Intent intentFromProperties() {
		String component = System.getProperty("host.component");
		String action = System.getProperty("host.action");
		String data = System.getProperty("host.data");
		Intent intent;
		if (component == null && action == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent(action);
		}
		if (data != null) {
			intent.setData(Uri.parse(data));
		}
		if (component != null) {
			intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), component));
		}
		String extras = System.getProperty("host.extras");
		if (extras != null) {
			for (String pair : extras.split(",")) {
				String[] kv = pair.split("=", 2);
				intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		if (intent.getComponent() == null) {
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				throw new IllegalArgumentException("no activity of the app takes " + intent);
			}
			intent.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	private static String screenshot(View root) {
		try {
			int width = root.getWidth() > 0 ? root.getWidth() : 480;
			int height = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screen.png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file.getAbsolutePath();
		} catch (Throwable e) {
			return "none (" + e + ")";
		}
	}
}
