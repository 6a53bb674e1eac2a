/*
 * Pairs a notification id with the list of quick-send files received under it.
 */
package obbetra.filexpert.util;

import java.util.List;

import obbetra.filexpert.dataprovider.quicksend.receivefile.QuickSendReceiveFile;

public class QkReceiveInfo {
	
	private int notify_id = 0;
	/**
	 * Null until setQkList is called. The setter keeps the caller's list reference, so later
	 * changes to that list show here.
	 */
	private List<QuickSendReceiveFile> fileList = null;
	
	public int getNotify_id() {
		return notify_id;
	}
	public void setNotify_id(int notify_id) {
		this.notify_id = notify_id;
	}
	public List<QuickSendReceiveFile> getQkList() {
		return fileList;
	}
	public void setQkList(List<QuickSendReceiveFile> fileList) {
		this.fileList = fileList;
	}
	
	@Override
	public String toString() {
		return "QkReceiveInfo [notify_id=" + notify_id + ", fileList="
				+ fileList + "]";
	}
	

}
