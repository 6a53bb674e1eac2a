/*
 * Shreds a list of files or directory trees and reports progress on a single page. The button asks
 * for confirmation, then starts one background task per path. Each task walks the tree, overwrites
 * every non-empty file three times with random digit text and then deletes it. Results come back
 * in onPostExecute, which updates the status text and progress bar and writes a summary once the
 * finished count reaches opeaFileSize. The isOpeaing flag is shared between the UI thread and the
 * workers: clearing it, through the back-button dialog, makes the walk and overwrite loops stop.
 */
package obbetra.filexpert.pagertab.pagedata.fileShredder;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolio.java.task.FeAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.util.FileOperator;

public class FileShredderPageData extends AbstractPageData implements
		View.OnClickListener {

	private ProgressBar progressBar;
	private ImageView img_clean_pic, img_clean_anim;
	private AnimationDrawable drawAnim;
	private Button btn_pad_click;
	private TextView test;

	/**
	 * filePaths holds the paths to shred; finished gets one entry per completed task, and
	 * finishedNo holds the subset that failed.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private List<String> finished = new ArrayList<String>();
	private List<String> finishedNo = new ArrayList<String>();
	/**
	 * Number of tasks expected; the run counts as complete when finished.size() equals it.
	 */
	private int opeaFileSize = 0;
	/**
	 * Set after the user confirms stopping, so backProcess does not show the dialog again.
	 */
	private boolean asked = false;
	/**
	 * Read inside the background loops, where false ends the directory walk and the overwrite
	 * passes early.
	 */
	private boolean isOpeaing = false;
	private String testtext = "";
	/**
	 * testtext and valueprogress survive view recreation so onCreateView can restore them; -1
	 * means no progress has been recorded.
	 */
	private int valueprogress = -1;
	private FeDataProvider srcProvider = null;

	public FileShredderPageData(List<String> filePaths) {
		this.filePaths = filePaths;
		opeaFileSize = filePaths.size();
	}
	
	public FileShredderPageData(FeDataProvider srcProvider, List<String> filePaths) {
		this.srcProvider  = srcProvider;
		this.filePaths = filePaths;
		opeaFileSize = filePaths.size();
	}

	/**
	 * An empty string leaves the list empty and the count at 0, so the page offers the file
	 * chooser instead.
	 */
	public FileShredderPageData(String filePaths) {
		this.filePaths.clear();
		if (!filePaths.equals("")) {
			this.filePaths.add(filePaths);
			opeaFileSize = 1;
		}
	}

	@Override
	public String getTitle() {
		return mLister.getString(R.string.file_shredder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		finished.clear();
		isOpeaing = false;
		// The count is taken again from whichever list the constructor stored.
		opeaFileSize = filePaths.size();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.file_shredder,
				container, false);
		img_clean_pic = (ImageView) root.findViewById(R.id.img_clean_pic);
		img_clean_anim = (ImageView) root.findViewById(R.id.img_clean_anim);
		drawAnim = (AnimationDrawable) (img_clean_anim).getDrawable();
		btn_pad_click = (Button) root.findViewById(R.id.btn_pad_click);
		btn_pad_click.setOnClickListener(this);
		progressBar = (ProgressBar) root.findViewById(R.id.nfc_pbar);
		progressBar.setMax(opeaFileSize);
		test = (TextView) root.findViewById(R.id.test);
		// Restores one of three states: shredding in progress, finished (progress at max), or
		// idle.
		if (isOpeaing) {
			test.setText(testtext);
			progressBar.setProgress(valueprogress);
			btn_pad_click.setClickable(false);
			startAnimation(true);
		} else {
			if (valueprogress == progressBar.getMax()) {
				test.setText(testtext);
				btn_pad_click.setClickable(false);
			} else {
				if (opeaFileSize > 0) {
					test.setText(mLister.getString(R.string.opea_befor) + " "
							+ opeaFileSize + " "
							+ mLister.getString(R.string.opea_after));
				} else {
					btn_pad_click.setText(mLister
							.getString(R.string.choose_file));
					progressBar.setVisibility(ViewGroup.INVISIBLE);
				}

			}
		}

		return root;
	}

	@Override
	public void onClick(View v) {
		// With nothing to shred, the click opens the chooser instead of the confirmation dialog.
		if (opeaFileSize <= 0) {
			FileOperator.openFilesherrederDialog(mLister);
			return;
		}
		AlertDialog.Builder bb = new AlertDialog.Builder(mLister);
		bb.setTitle(R.string.tip);
		bb.setMessage(R.string.info_filesherreder);

		bb.setPositiveButton(R.string.Okay,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isOpeaing = true;
						// Each path gets its own task, and their results arrive separately through
						// onPostExecute.
						for (String path : filePaths) {
							startAnimation(true);
							progressBar.setVisibility(ViewGroup.VISIBLE);
							progressBar.setProgress(0);
							btn_pad_click.setClickable(false);
							cleanFileShrrederPath(path);
						}
					}

				});

		bb.setNegativeButton(R.string.cancel, null);
		bb.create().show();
	}

	public void cleanFileShrrederPath(String pathStr) {

		new FeAsyncTask<String, Void, Boolean>(this.mLister) {

			private String path;

			@Override
			protected Boolean doInBackground(String... params) {
				path = params[0];
				// The Thread object is used only as a Runnable for runOnUiThread, which keeps the
				// text view change on the UI thread.
				FileShredderPageData.this.mLister.runOnUiThread(new Thread() {
					@Override
					public void run() {
						// Takes the part after the last slash, for example "/sdcard/a/b.mp3" gives
						// "b.mp3"; with no slash, lastIndexOf returns -1 and the whole path is
						// kept.
						String name = path.substring(path.lastIndexOf("/") + 1);
						testtext = mLister
								.getString(R.string.filesherrder_opea_ing)
								+ " " + name;
						test.setText(testtext);
					}

				});
				boolean res = clearFileShrreder(path);
				// After a successful shred, an audio file's media store row is removed by its DATA
				// path and an APK triggers the APK provider's callback; the ebook and doc branches
				// check only the source provider's type, not res.
				if (res && FileOperator.isAudioFile(path)) {
					try {
						mLister.getContentResolver()
								.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Audio.Media.DATA + "=?",
										new String[] { path });
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (res && FileOperator.isApkPackage(path)) {
					ApkItemDataProvider.onShredderDone();
				}else if(srcProvider != null && srcProvider instanceof EbookItemDataProvider) {
					EbookItemDataProvider.onShredderDone();
				}else if(srcProvider != null && srcProvider instanceof DocItemDataProvider) {
					DocItemDataProvider.onShredderDone();
				}
				return res;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				String statusPrefix = mLister
						.getString(R.string.filesherrder_opea_ing)
						+ path.substring(path.lastIndexOf("/") + 1);
				if (result) {
					testtext = statusPrefix + mLister.getString(R.string.shred_ok);
				} else {
					testtext = statusPrefix + mLister.getString(R.string.shred_no);
					// Failed paths are kept for the summary written after the last task.
					finishedNo.add(path);
				}

				test.setText(testtext);

				finished.add(path);

				// Progress counts the files finished so far, e.g. 3 files with one done gives
				// 1.
				valueprogress = finished.size();
				progressBar.setProgress(valueprogress);
				// Only the last task to report takes this branch: it stops the animation and
				// replaces the status with a summary.
				if (finished.size() == opeaFileSize) {
					valueprogress = filePaths.size();
					progressBar.setProgress(valueprogress);
					isOpeaing = false;
					startAnimation(false);
					if (finishedNo.size() != 0) {
						String failPrefix = mLister.getString(R.string.shred)
								+ mLister.getString(R.string.fail_have) + "\n";
						String namePath = "";
						// For example, failures at "/x/a.txt" and "/y/b" produce "a.txt\nb\n".
						for (String filePath : finishedNo) {
							namePath += filePath.substring(filePath
									.lastIndexOf("/") + 1);
							namePath += "\n";
						}
						testtext = failPrefix + namePath;
					} else {
						testtext = mLister.getString(R.string.shred)
								+ mLister
										.getString(R.string.opea_ok_befor)
								+ " " + opeaFileSize + " "
								+ mLister.getString(R.string.opea_ok_after);
					}
					test.setText(testtext);
				}
			};

		}.execute(pathStr);

	}

	/**
	 * Starting has no effect if the animation is already running, and stopping has no effect if it
	 * isn't; each change swaps the animated image with the static picture.
	 */
	private void startAnimation(boolean running) {
		if (!running) {
			if (drawAnim.isRunning()) {
				drawAnim.stop();
				img_clean_anim.setVisibility(ViewGroup.GONE);
				img_clean_pic.setVisibility(ViewGroup.VISIBLE);
			}
		} else {
			if (!drawAnim.isRunning()) {
				drawAnim.stop();
				drawAnim.start();
				img_clean_anim.setVisibility(ViewGroup.VISIBLE);
				img_clean_pic.setVisibility(ViewGroup.GONE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mToolbar.refresh(this);
	}

	/**
	 * Walks the tree with a queue. A plain file is shredded and its result returned at once. Each
	 * directory's files and empty subdirectories are removed, and non-empty subdirectories are
	 * pushed to the front. The directory then goes back on the tail, so it is revisited once its
	 * children are handled and deleted when found empty.
	 */
	private boolean clearFileShrreder(String path) {

		boolean result = false;

		if (path != null) {

			File rootFile = new File(path);

			File curFile;

			if (!rootFile.exists()) {
				return result;
			}
			LinkedList<String> queue = new LinkedList<String>();

			queue.addFirst(path);

			String ppath;

			while (!queue.isEmpty() && isOpeaing) {

				ppath = queue.remove();

				curFile = new File(ppath);

				if (curFile.isFile()) {
					return deleteCatch(curFile.getPath());
				}

				File[] fileArr = curFile.listFiles();

				// An empty or unlistable directory is deleted and not queued again, which ends its
				// revisits.
				if (fileArr == null || fileArr.length == 0) {
					deleteCatch(curFile.getPath());
					continue;
				}

				// Reverse order combined with addFirst means the first-listed subdirectory ends up
				// at the head of the queue.
				for (int i = fileArr.length - 1; i >= 0; i--) {
					File ff = fileArr[i];
					if (ff == null) {
						continue;
					}

					if (ff.isDirectory()) {

						if (ff.list() == null || ff.list().length == 0) {
							// Any failed delete or overwrite ends the whole walk with false.
							if (!deleteCatch(ff.getPath())) {
								return result;
							}
						} else {
							queue.addFirst(ff.getPath());
						}

					} else {
						if (!deleteCatch(ff.getPath())) {
							return result;
						}
					}

				}

				// Revisit the parent directory once its children are handled
				queue.add(curFile.getPath());
			}

			// Success depends only on whether the root is gone, so a walk stopped through
			// isOpeaing returns false while the root still exists.
			return !rootFile.exists();
		}
		return result;
	}

	/**
	 * Empty files and directories are deleted directly; anything with content is overwritten first.
	 */
	private boolean deleteCatch(String path) {
		File ff = new File(path);
		long size = ff.length();
		// Files with content are overwritten before deletion; zero-length files and directories
		// are deleted directly.
		if (size != 0 && !ff.isDirectory()) {
			return writeTxt(path, size);
		} else {
			return ff.delete();
		}
	}

	/**
	 * Each pass writes exactly size bytes, in chunks of at most 1024.
	 */
	public boolean writeTxt(String path, long size) {
		File file = new File(path);
		RandomAccessFile out = null;
		boolean isSuccess = false;
		SecureRandom r = new SecureRandom();
		// Three overwrite passes, each reopened at offset 0. An exception ends the shred with
		// false and leaves the file in place.
		for (int i = 0; i < 3; i++) {
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				out = new RandomAccessFile(file, "rw");
				out.seek(0);
				StringBuffer sb = new StringBuffer();
				long remaining = size;
				while (remaining > 0) {
					if (!isOpeaing) {
						if (file.exists()) {
							file.delete();
						}
						// Stopped by the user
						return false;
					}
					// For example, size 2050 gives chunks of 1024, 1024 and 2.
					long curLength = Math.min(remaining, (long) 1024);

					// Each number lies between 10000000 and 90000000, which is always 8 ASCII
					// digits, so 1024 bytes take 128 numbers.
					for (int k = 0; k < curLength / 8; k++) {
						sb.append((r.nextInt(9) + 1) * 10000000);
					}
					// The remainder is a prefix of one more number; for a 2-byte chunk, no whole
					// numbers are written and 2 digits are taken.
					if ((int) curLength % 8 != 0) {
						String str = String
								.valueOf((long) (((r.nextInt(9) + 1) * 10000000)));
						sb.append(str.substring(0, (int) curLength % 8));
					}

					String sbStr = new String(sb);
					out.write(sbStr.getBytes());
					// Clears the buffer so the next chunk starts empty.
					sb.delete(0, sbStr.length());
					remaining -= curLength;
				}
				// Forces the pass to storage before the next pass reopens the file at offset 0.
				out.getFD().sync();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Cleared so the next pass's finally block does not close the same stream
					// again.
					out = null;
				}
			}
		}
		// The file is deleted only after all three passes have finished.
		file.delete();

		// Success means every pass completed and the file is gone.
		isSuccess = !file.exists();
		return isSuccess;
	}

	@Override
	public boolean backProcess() {
		// While shredding, back asks once whether to stop and is consumed rather than passed on.
		if (isOpeaing && !asked) {
			askStopFileSherreder();
		}
		return isOpeaing ? true : super.backProcess();
	}

	public void askStopFileSherreder() {
		AlertDialog.Builder b = new AlertDialog.Builder(mLister);
		b.setTitle(R.string.stop_filesherreder)
				.setMessage(R.string.yes_or_no_stop)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm,

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the flag stops the loops, so the repeated back call now reaches
						// super.backProcess.
						isOpeaing = false;
						asked = true;
						mLister.backProcess();
					}
				}).show();
	}

}
