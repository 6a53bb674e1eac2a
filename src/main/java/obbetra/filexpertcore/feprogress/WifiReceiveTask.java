package obbetra.filexpertcore.feprogress;

/** A Wi-Fi receive, which is started again after the user was asked. */
public abstract class WifiReceiveTask extends ProgressTask {
	public abstract void start();
}
