package obbetra.filexpert.download;

/**
 * 任务监听接口
 * **/
public interface TaskListener {

	/**
	 * 任务开始
	 * **/
	public void onStart(ProgressTask task);

	/**
	 * 后台运行
	 * **/
	public void doInBackground(ProgressTask task);

	/**
	 * 任务执行失败/结束
	 * **/
	public void onFailure(ProgressTask task);

	/**
	 * 任务取消
	 * **/
	public void onCancel(ProgressTask task);
}
