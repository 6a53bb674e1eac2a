package com.garrivex.sdk.file;

/**
 * <p>
 * 文件操作的factory，用于获取文件的各种具体操作
 * <p>
 * 
 *
 */
public abstract class APIOperations {

	/**
	 * 获取帐号信息
	 * 
	 * @return
	 */
	public static AccountInfo getUserInfo() {
		// Every getter builds a new instance, so setter state never carries over from one
		// operation to the next.
		return new AccountInfo();
	}

	/**
	 * 获取复制
	 * 
	 * @return
	 */
	public static Copy getCopy() {
		// Copy keeps its own type here, so the setters chained on it return Copy.
		return new Copy();
	}

	/**
	 * 获取创建文件夹
	 * 
	 * @return
	 */
	public static CreateFolder getCreateFolder() {
		return new CreateFolder();
	}

	/**
	 * 获取删除
	 * 
	 * @return
	 */
	public static Delete getDelete() {
		return new Delete();
	}

	/**
	 * 获取删除可分享链接
	 * 
	 * @return
	 */
	public static DelShareableLink getDelSharableLink() {
		return new DelShareableLink();
	}

	/**
	 * 获取下载
	 * 
	 * @return
	 */
	public static Download getDownload() {
		return new Download();
	}

	/**
	 * 获取可分享链接
	 * 
	 * @return
	 */
	public static GetShareableLink getSharableLink() {
		return new GetShareableLink();
	}

	/**
	 * 获取文件列表
	 * 
	 * @return
	 */
	public static ListFile getListFile() {
		return new ListFile();
	}

	/**
	 * 获取移动
	 * 
	 * @return
	 */
	public static Move getMove() {
		return new Move();
	}

	/**
	 * 获取重命名
	 * 
	 * @return
	 */
	public static Rename getRename() {
		return new Rename();
	}

	/**
	 * 获取还原
	 * 
	 * @return
	 */
	public static Restore getRestore() {
		return new Restore();
	}

	/**
	 * 获取搜索
	 * 
	 * @return
	 */
	public static Search getSearch() {
		return new Search();
	}

	/**
	 * 获取上传
	 * 
	 * @return
	 */
	public static Upload getUpload() {
		// No getter takes arguments; all request values are given through setters on the returned
		// object.
		return new Upload();
	}

	/**
	 * 获取版本列表
	 * 
	 * @return
	 */
	public static Versions getVersions() {
		return new Versions();
	}
}
