package com.valvolio.java.FileTransferOverStream;

/**
 * All commands that are transferred over a stream connection
 * 
 * SEND_FILES: send one or more files and put them in the given directory
 * CREATE_DIRS: create one or more directories under the given one
 * RESET_TO_BASE_DIR: reset the current directory to the root one
 * CHDIR: change directory to the specified one
 * SEND_APPS: send and install one or more applications
 * UP_DIR: step up one directory
 * OPEN_FOLDER: open the base directory in the file lister
 * END_CMDS: end of the command stream
 */
public class Commands {
	public static final int SEND_FILES = 1;
	public static final int CREATE_DIRS = 2;
	public static final int RESET_TO_BASE_DIR = 3;
	public static final int CHDIR = 4;
	public static final int SEND_APPS = 5;
	public static final int UP_DIR = 6;
	public static final int OPEN_FOLDER = 7;
	public static final int END_CMDS = 255;
}
