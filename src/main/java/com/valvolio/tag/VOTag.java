package com.valvolio.tag;

import java.util.Date;

/**
 * A tag: a name and a colour that files are filed under (table tag).
 */
public class VOTag {
	private final int id;
	private final String name;
	private final Date createTime;
	private final int colorId;

	public VOTag(int id, String name, Date createTime, int colorId) {
		this.id = id;
		this.name = name;
		this.createTime = createTime;
		this.colorId = colorId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getColorId() {
		return colorId;
	}
}
