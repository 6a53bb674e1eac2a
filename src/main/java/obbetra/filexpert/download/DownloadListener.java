package obbetra.filexpert.download;

/**
 * 文件下载监听器
 */
public interface DownloadListener {

	/**下载容器就绪**/
	public void onPrepare(DownloadTask task);

	/**启动下载**/
	public void onDownload(DownloadTask task);

	/**下载完成**/
	public void onComplete(DownloadTask task);

	/**取消下载**/
	public void onCancel(DownloadTask task);

}
