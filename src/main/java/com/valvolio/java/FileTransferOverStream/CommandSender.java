/*
 * Writes the command stream that CommandReceiver executes, each command being a code followed by
 * its arguments in the order the receiver reads them. send walks a directory tree as a sequence of
 * CREATE_DIRS, CHDIR, SEND_FILES and UP_DIR commands so the receiver rebuilds the same structure
 * under its current directory. endCmds closes the output stream, so it must be the last call.
 */
package com.valvolio.java.FileTransferOverStream;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.notificationbar.ProgressUpdater;

public class CommandSender {
	private static void sendFiles(File[] files, OutputStream outstream, ProgressUpdater pu, Context con) throws IOException {
		ByteStream.toStream(outstream, Commands.SEND_FILES);
		int noFiles = files.length;

		// Wire format of SEND_FILES: the count, then for each file its name as a length-prefixed
		// string and its length-prefixed content.
		ByteStream.toStream(outstream, noFiles);
		for (int i = 0; i < noFiles; i++) {
			File file = files[i];

			if (pu != null) {
				pu.clear();
				pu.setInfo(con.getString(R.string.nfc_sending) + ": " + file.getName());
			}
			ByteStream.toStream(outstream, new String(file.getName().getBytes(), "UTF-8"));

			ByteStream.toStream(outstream, file, pu);
		}
	}

	public static void sendInStreamAsFile(String name, InputStream sourceIn, int length, OutputStream outstream, ProgressUpdater pu) throws IOException {
		ByteStream.toStream(outstream, Commands.SEND_FILES);
		int noFiles = 1;

		ByteStream.toStream(outstream, noFiles);

		ByteStream.toStream(outstream, name);

		// The receiver reads exactly length bytes while this loop copies until sourceIn ends, so
		// length must equal what the source yields or later commands are misread.
		ByteStream.toStream(outstream, length);
		byte[] buffer = new byte[16384];
		int read = 0;
		int progress = 0;
		InputStream inputStream = sourceIn;

		if (pu != null)
			pu.setMax(length);
		while ((read = inputStream.read(buffer)) > 0) {
			if (pu != null)
				pu.setValue(progress += read);
			outstream.write(buffer, 0, read);
		}
		outstream.flush();
	}

	public static void send(File file, OutputStream outstream, ProgressUpdater pu, Context con) throws IOException {
		if (file.isFile()) {
			File[] files = {file};
			sendFiles(files, outstream, pu, con);
		} else {
			// For a directory photos holding a.jpg and an empty subdirectory x, this writes
			// CREATE_DIRS[photos], CHDIR photos, SEND_FILES[a.jpg], CREATE_DIRS[x], then the
			// recursive CREATE_DIRS[x], CHDIR x, UP_DIR, and finally UP_DIR.
			File[] dirs = {file};
			createDirs(dirs, outstream);

			chDir(file.getName(), outstream);

			// listFiles returns null on an I/O error, which the checks below treat as an empty
			// listing.
			File[] files = file.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			});
			dirs = file.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return !(pathname.isFile());
				}
			});

			if (files != null && files.length > 0)
				sendFiles(files, outstream, pu, con);
			if (dirs != null && dirs.length > 0) {
				createDirs(dirs, outstream);
				for (File f : dirs) {
					send(f, outstream, pu, con);
				}
			}

			// Every CHDIR above is matched by this UP_DIR, returning the receiver to the directory
			// it was in before the call.
			upDir(outstream);
		}
	}

	public static void sendApps(File[] files, OutputStream outstream, ProgressUpdater pu, Activity act) throws IOException {
		ByteStream.toStream(outstream, Commands.SEND_APPS);
		int noFiles = files.length;

		ByteStream.toStream(outstream, noFiles);
		PackageManager manager = null;

		// Labels are looked up only when both an activity and a progress updater are given;
		// otherwise each app is sent as "Unknown Application".
		if (act != null && pu != null)
			manager = act.getPackageManager();
		for (int i = 0; i < noFiles; i++) {
			String name = "Unknown Application";
			if (manager != null) {
				pu.clear();
				PackageInfo packi = manager.getPackageArchiveInfo(files[i].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				if (packi != null && packi.applicationInfo != null) {
					ApplicationInfo appi = packi.applicationInfo;
					name = manager.getApplicationLabel(appi).toString();
				}
				pu.setInfo(act.getString(R.string.nfc_sending) + ": " + name);
			}

			// Fields per app are label, file name, then file length and content, matching
			// receiveApps.
			ByteStream.toStream(outstream, name);

			ByteStream.toStream(outstream, files[i].getName());

			ByteStream.toStream(outstream, files[i], pu);
		}
	}

	public static void endCmds(OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, Commands.END_CMDS);
		outstream.flush();
		// Closing ends the connection, so no command can follow END_CMDS.
		outstream.close();
	}

	public static void createDirs(File[] dirs, OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, Commands.CREATE_DIRS);
		int noDirs = dirs.length;

		ByteStream.toStream(outstream, noDirs);

		for (int i = 0; i < noDirs; i++) {
			ByteStream.toStream(outstream, dirs[i].getName());
		}
	}

	public static void reset2BaseDir(OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, Commands.RESET_TO_BASE_DIR);
	}

	public static void upDir(OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, Commands.UP_DIR);
	}

	public static void chDir(String dir, OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, Commands.CHDIR);

		ByteStream.toStream(outstream, dir);
	}

	public static void openFolder(OutputStream outstream) throws IOException {
		ByteStream.toStream(outstream, Commands.OPEN_FOLDER);
	}
}
