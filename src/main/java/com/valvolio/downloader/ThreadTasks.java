/*
 * Serializable holder for a list of DownloadThread objects, exposed as a public field.
 */
package com.valvolio.downloader;

import java.io.Serializable;
import java.util.List;

public class ThreadTasks implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public List<DownloadThread> mTasks;
}
