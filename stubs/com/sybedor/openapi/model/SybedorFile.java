/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its client SybedorAPI uses. */
package com.sybedor.openapi.model;

import java.util.Date;
import java.util.List;

public class SybedorFile {
	public String name;
	public String path;
	public String type;
	public long size;
	public Date modify_time;
	public List<SybedorFile> files;

	public String parentPath() {
		int i = path.lastIndexOf('/');
		return i <= 0 ? "/" : path.substring(0, i);
	}
}
