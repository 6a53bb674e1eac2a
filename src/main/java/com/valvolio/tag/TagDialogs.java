package com.valvolio.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

/**
 * The tag dialogs: new tag, rename, pick a tag for files, and the two delete confirmations.
 */
public class TagDialogs {

	private TagDialogs() {
	}

	private static void refreshLister() {
		if (FileLister.getInstance() != null) {
			FileLister.getInstance().refresh();
		}
	}

	/** Asks for a name; the new tag takes the next colour, then the paths (if any) are filed. */
	public static void showNewTagDialog(final Activity activity, final ArrayList<String> path) {
		final EditText name = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(R.string.new_tag).setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String tagName = name.getText().toString().trim();
						if (TagManager.checkTagName(tagName, activity)) {
							int color = TagManager.getAllTags().size() % TagColorManager.COLORS.length;
							TagManager.addNewTagToDB(tagName, activity, path, color);
							refreshLister();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Lists the tags; the one picked gets every path not filed under it yet. */
	public static void showTagListDialog(final Activity activity, final ArrayList<String> paths) {
		final ArrayList<VOTag> tags = TagManager.getAllTags();
		String[] names = new String[tags.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = tags.get(i).getName();
		}
		new AlertDialog.Builder(activity).setTitle(R.string.tag)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int tagId = tags.get(which).getId();
						for (String path : paths) {
							String fileName = TagManager.getFileNameByFilePath(path);
							int type = TagManager.getTagFileType(path);
							if (TagManager.checkTagFilesName(fileName, path, type, tagId, activity)) {
								TagManager.addFileToDB(tagId, fileName, path, type);
							}
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Renames the tag called oldName; its colour stays. */
	public static void showUpdataTagDialog(final Activity activity, final String oldName) {
		final EditText name = new EditText(activity);
		name.setText(oldName);
		new AlertDialog.Builder(activity).setTitle(R.string.rename).setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String newName = name.getText().toString().trim();
						if (!newName.equals(oldName) && TagManager.checkTagName(newName, activity)) {
							int color = 0;
							for (VOTag tag : TagManager.getAllTags()) {
								if (tag.getName().equals(oldName)) {
									color = tag.getColorId();
								}
							}
							TagManager.updateTagByName(oldName, newName, color);
							refreshLister();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Deletes the tags, and their files' entries, once confirmed. */
	public static void showDeleteTagDialog(Activity activity, final ArrayList<VOTag> tags) {
		new AlertDialog.Builder(activity).setTitle(R.string.delete).setMessage(R.string.delete_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (VOTag tag : tags) {
							TagManager.deleteTagByTagId(tag.getId());
						}
						refreshLister();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Takes the files out of their tags once confirmed; the files themselves stay. */
	public static void showDeleteTagFilesDialog(Activity activity, final ArrayList<VOTagFiles> files) {
		new AlertDialog.Builder(activity).setTitle(R.string.delete).setMessage(R.string.delete_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (VOTagFiles file : files) {
							TagManager.deleteFilesByPath(file.getPath());
						}
						refreshLister();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
