package obbetra.filexpert;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives each test JVM a default uncaught-exception handler that prints, before the app's CrashHandler wraps it:
 * with none, CrashHandler ends the whole JVM (System.exit) when a thread that outlives its test throws.
 * Registered as a surefire listener in pom.xml.
 */
public class UncaughtExceptionPrinter extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.err.println("Uncaught in " + thread.getName() + ":");
			e.printStackTrace();
		});
	}
}
