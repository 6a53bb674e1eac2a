package com.valvolio.quicksend;

import obbetra.filexpert.dataprovider.FeLogicFile;

/**
 * One file of a Quick Send: what is sent (index, name, size, mime) and what the server answered
 * for it (where it goes, its object name, its fid, its status).
 */
class FileInfo {
	FeLogicFile file;
	int index;
	String name;
	long size;
	String mime;
	int status;
	int dest;
	String objectName;
	String fid;
}
