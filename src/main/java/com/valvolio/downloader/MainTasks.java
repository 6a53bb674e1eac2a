/*
 * Serializable holder for a list of DownloadMain objects, exposed as a public field.
 */
package com.valvolio.downloader;

import java.io.Serializable;
import java.util.List;

public class MainTasks implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public List<DownloadMain> mTasks;
}
