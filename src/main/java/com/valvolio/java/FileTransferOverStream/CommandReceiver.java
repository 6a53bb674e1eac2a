/*
 * Executes a command stream written by CommandSender, where each command is a four-byte code
 * followed by its own arguments, read through ByteStream. mSaveDir is the current directory:
 * CHDIR, UP_DIR, RESET_TO_BASE_DIR and OPEN_FOLDER move it, and received files and directories are
 * placed relative to it. Names from the stream are checked with isInsideBaseDir so results stay
 * under the base directory. processStreamCommands blocks on reads until END_CMDS arrives, then
 * closes the input stream.
 */
package com.valvolio.java.FileTransferOverStream;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valvolio.java.task.FeProgressTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.notificationbar.ProgressUpdater;
import obbetra.filexpert.util.FileOperator;

public class CommandReceiver {
	private File mSaveDir;
	private String mBaseDir;
	private InputStream is;
	private ProgressUpdater mPu;
	private Activity act;

	public CommandReceiver(String basedir, InputStream inputStream, ProgressUpdater pu, Activity activity) {
		mSaveDir = new File(basedir);
		mBaseDir = basedir;
		is = inputStream;
		mPu = pu;
		act = activity;
	}

	public void processStreamCommands(FeProgressTask<Void, Void, Boolean> task) throws IOException {
		if (task != null && task.getFeProgressDialog() != null)
			task.getFeProgressDialog().show();
		processStreamCommands();
	}

	public void processStreamCommands() throws IOException {
		while (true) {
			int cmd = ByteStream.toInt(is);
			// There is no default case, so an unknown code is skipped and the next four bytes are
			// read as a new command.
			switch (cmd) {
			case Commands.SEND_FILES:
				receiveFiles();
				break;
			case Commands.CREATE_DIRS:
				createDirs();
				break;
			case Commands.RESET_TO_BASE_DIR:
				reset();
				break;
			case Commands.CHDIR:
				chDir();
				break;
			case Commands.SEND_APPS:
				receiveApps();
				break;
			case Commands.UP_DIR:
				upDir();
				break;
			case Commands.OPEN_FOLDER:
				openFolder();
				break;
			case Commands.END_CMDS:
				is.close();
				return;
			}
		}
	}

	private boolean receiveFiles() throws IOException {
		int noFiles = ByteStream.toInt(is);

		for (int i = 0; i < noFiles; i++) {
			String filename = ByteStream.toString(is);
			File file = new File(mSaveDir.getAbsolutePath(), filename);

			// A failed check throws before the file's length and bytes are read, which ends the
			// command loop.
			if (!isInsideBaseDir(file))
				throw new IOException("Path outside base directory: " + filename);
			if (mPu != null) {
				mPu.setName(filename);
			}
			ByteStream.toFile(is, file, mPu, act, filename);
		}

		return true;
	}

	private boolean receiveApps() throws IOException {
		String appName;
		int noFiles = ByteStream.toInt(is);
		Intent appInstallIntent;

		for (int i = 0; i < noFiles; i++) {
			appName = ByteStream.toString(is);
			// The wire order per app is label, file name, then length and bytes, as sendApps
			// writes them.
			String filename = ByteStream.toString(is);
			File file = new File(mSaveDir.getAbsolutePath(), filename);

			if (!isInsideBaseDir(file))
				throw new IOException("Path outside base directory: " + filename);
			// Each package is offered to the installer right after it is written, and deleteOnExit
			// schedules its removal when the VM exits.
			file.deleteOnExit();
			ByteStream.toFile(is, file, mPu, act, appName);
			appInstallIntent = new Intent();
			appInstallIntent.setAction(android.content.Intent.ACTION_VIEW);
			appInstallIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			act.startActivity(appInstallIntent);
		}

		return true;
	}

	private boolean createDirs() {
		try {
			int noDirs = ByteStream.toInt(is);

			for (int i = 0; i < noDirs; i++) {
				String dirName = ByteStream.toString(is);

				// Names outside the base are skipped without error, but every name is still read
				// so the stream stays aligned.
				if (!isInsideBaseDir(new File(mSaveDir.getAbsolutePath(), dirName)))
					continue;
				FileOperator.localCreateFolder(dirName, mSaveDir.getCanonicalPath());
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean chDir() {
		try {
			String dirName = ByteStream.toString(is);

			File dir = new File(mSaveDir.getAbsolutePath(), dirName);
			if (!isInsideBaseDir(dir))
				return false;
			mSaveDir = dir;
			// mkdir creates only the last level, so the parent must already exist;
			// CommandSender.send sends CREATE_DIRS for a directory before its CHDIR.
			if (!mSaveDir.exists())
				mSaveDir.mkdir();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isInsideBaseDir(File file) throws IOException {
		String base = new File(mBaseDir).getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator keeps a sibling such as /base2 from passing as inside /base, and
		// canonical paths resolve .. segments and symlinks first.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	private boolean upDir() {
		// Stops at the base directory, comparing the path string with mBaseDir.
		if (!mSaveDir.getPath().equals(mBaseDir))
			mSaveDir = mSaveDir.getParentFile();
		return true;
	}

	private boolean reset() {
		mSaveDir = new File(mBaseDir);
		return true;
	}

	private boolean openFolder() {
		mSaveDir = new File(mBaseDir);
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setClass(act, obbetra.filexpert.FileLister.class);
		intent.setData(Uri.fromFile(mSaveDir));
		// hand the intent to the running FileLister if there is one, otherwise start it
		if (obbetra.filexpert.FileLister.getInstance() != null) {
			obbetra.filexpert.FileLister.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					obbetra.filexpert.FileLister.getInstance().onNewIntent(intent);
				}
			});
		} else {
			act.startActivity(intent);
		}

		return true;
	}
}
