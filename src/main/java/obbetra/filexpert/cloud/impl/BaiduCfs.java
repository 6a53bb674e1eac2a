/*
 * Implements CloudFileSystem by keeping the user name and password given to the constructor; list
 * returns null for any path and bindIfNeeded has an empty body.
 */
package obbetra.filexpert.cloud.impl;

import java.util.List;

import obbetra.filexpert.cloud.CloudFile;
import obbetra.filexpert.cloud.CloudFileSystem;

/**
 * 百度盘
 */

public class BaiduCfs implements CloudFileSystem{

	private String user;		/* 用户名 */
	private String pswd;		/* 密码 */
	
	public BaiduCfs (String n, String p){
		user = n;
		pswd = p;
	}
	
	@Override
	public List<CloudFile> list(String path) {
		return null;
	}
	
	private void bindIfNeeded(){
	}

}
