package obbetra.filexpert.cloud;

import java.util.Date;

/**
 * 云文件接口
 */

public interface CloudFile {

	public String path();			/* 文档在云后台的路径 */
	public String name();			/* 文档名 */
	public long size();				/* 文档大小 */
	public Date lastModify();		/* 最后修改时间 */
	public Date createTime();		/* 创建时间 */
	/**
	 * Two separate flags; an entry may answer false to both.
	 */
	public boolean isDir();			/* 是否是文件夹 */
	public boolean isFile();		/* 是否是文件 */
}
