/*
 * Implements CloudFile with fixed results: every object accessor returns null, size returns 0, and
 * isDir and isFile both return false, so an instance reports itself as neither a folder nor a
 * file.
 */
package obbetra.filexpert.cloud.impl;

import java.util.Date;

import obbetra.filexpert.cloud.CloudFile;

public class BaiduCloudFile implements CloudFile{

	@Override
	public String path() {
		return null;
	}

	@Override
	public String name() {
		return null;
	}

	@Override
	public long size() {
		return 0;
	}

	@Override
	public Date lastModify() {
		return null;
	}

	@Override
	public Date createTime() {
		return null;
	}

	@Override
	public boolean isDir() {
		return false;
	}

	@Override
	public boolean isFile() {
		return false;
	}

}
