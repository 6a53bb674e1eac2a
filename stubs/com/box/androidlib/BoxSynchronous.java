/* Stand-in for the Box Android library v1 (com.box.androidlib): the service it talks to is not rebuilt, so sign-in is cancelled and every account call fails with IOException. */
package com.box.androidlib;

import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.DAO.User;

import java.io.IOException;

public class BoxSynchronous {
	private static final BoxSynchronous INSTANCE = new BoxSynchronous();

	public static class AccountTreeResponse {
		public BoxFolder getFolder() {
			return null;
		}
	}

	public static class AccountInfoResponse {
		public User getUser() {
			return null;
		}
	}

	private BoxSynchronous() {
	}

	public static BoxSynchronous getInstance4FE() {
		return INSTANCE;
	}

	private static IOException unavailable() {
		return new IOException("Box is not available");
	}

	public AccountTreeResponse getAccountTree(String authToken, long folderId, String[] params) throws IOException {
		throw unavailable();
	}

	public AccountInfoResponse getAccountInfo(String authToken) throws IOException {
		throw unavailable();
	}

	public void move(String authToken, String type, long targetId, long destinationId) throws IOException {
		throw unavailable();
	}

	public void copy(String authToken, String type, long targetId, long destinationId) throws IOException {
		throw unavailable();
	}

	public void delete(String authToken, String type, long targetId) throws IOException {
		throw unavailable();
	}

	public void rename(String authToken, String type, long targetId, String newName) throws IOException {
		throw unavailable();
	}

	public BoxFolder createFolder(String authToken, long parentFolderId, String folderName, boolean share)
			throws IOException {
		throw unavailable();
	}
}
