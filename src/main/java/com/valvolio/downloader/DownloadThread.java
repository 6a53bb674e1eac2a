/*
 * Holds one byte range of a file download: start and end tags, bytes finished so far, the idFlag
 * tying it to its file, and a row id; DownloadDatabaseHelper maps it to and from thread-table
 * rows.
 */
package com.valvolio.downloader;

public class DownloadThread {

	/**
	 * Read back from the table and used with idFlag to target updates; the insert does not set it.
	 */
	private int id;// 表id
	private String idFlag; // 所属文件标志
	private long start_tag; // 开始标志位
	private long end_tag; // 结束标志位
	private long finishedBytes; // 已下载大小

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdFlag() {
		return idFlag;
	}

	public void setIdFlag(String idFlag) {
		this.idFlag = idFlag;
	}

	public long getStart_tag() {
		return start_tag;
	}

	public void setStart_tag(long start_tag) {
		this.start_tag = start_tag;
	}

	public long getEnd_tag() {
		return end_tag;
	}

	public void setEnd_tag(long end_tag) {
		this.end_tag = end_tag;
	}

	public long getFinished_Bytes() {
		return finishedBytes;
	}

	public void setFinished_Bytes(long finished_Bytes) {
		this.finishedBytes = finished_Bytes;
	}

	@Override
	public String toString() {
		return "DownloadThread [id=" + id + ", idFlag=" + idFlag
				+ ", start_tag=" + start_tag + ", end_tag=" + end_tag
				+ ", finishedBytes=" + finishedBytes + "]";
	}

}
