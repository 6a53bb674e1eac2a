/*
 * Shows an extraction dialog for one archive file. Names ending in zip, apk, jar, war or ear get
 * ZIP handling, and every other name gets RAR handling. The constructor inflates the view, fills
 * in the destination field and encoding spinner, registers itself with CompressUtil and shows the
 * dialog. Confirming stores the destination in mSelectPath, then opens PasswordActivity, runs the
 * static startUnzip, or starts a RAR task. The last-dialog flag, set on cancel or before a ZIP
 * extraction, lets the dismiss listener finish a host activity that is not the file lister.
 */
package obbetra.filexpert.compressor;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.valvolio.java.L;

import de.innosystec.unrar.Archive;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.task.UnRarProgressTask;
import obbetra.filexpert.task.UnRarProgressTask2;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class ZipDecompressor extends BaseCompressor {
	/**
	 * Internal archive kinds held in mode; they are also sent to PasswordActivity as its "mode"
	 * extra.
	 */
	private static int ZIP_MODE = 1;
	private static int RAR_MODE = 2;
	/**
	 * Values for the "showpasswordnotice" extra of the password screen; this class only sends
	 * OPEN_OVERWRITE.
	 */
	public static final int OPEN_OVERWRITE = 0;
	public static final int CLOSE_OVERWRITE = 1;
	public static final int UNZIP_MODE = 4;
	private View mUnzipView;
	private LinearLayout mEncodingsLayout;
	private Spinner mEncordingSpinner;
	private ArrayAdapter<?> mSpinnerAdapter;
	private int mode;
	private File target;
	/**
	 * Static, so it holds the destination field of the most recently constructed instance.
	 */
	public static EditText path;
	private String mSelectPath;
	/**
	 * Source archive path given by the three-argument constructor; when it is non-null, ZIP
	 * extraction reads from it instead of target.
	 */
	private String from = null;

	/**
	 * Positive-button handler; it trims the destination text into mSelectPath first, because
	 * showPasswordDialog and getPathEdtValue read that field afterwards.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mSelectPath = path.getText().toString().trim();
			if (mode == ZIP_MODE) {
				if (from == null) {
					if (CompressUtil.isUnzipPassword(new File(target.getPath())))
						showPasswordDialog(OPEN_OVERWRITE);
					else {
						// Marked before extracting so that the dismiss which follows finishes a
						// host activity outside the file lister.
						setLastDialog(true);
						startUnzip(target.getPath(), mSelectPath, null);
					}
				} else {
					if (CompressUtil.isUnzipPassword(new File(from)))
						showPasswordDialog(OPEN_OVERWRITE);
					else {
						setLastDialog(true);
						startUnzip(from, mSelectPath, null);
					}
				}
			} else if (mode == RAR_MODE) {
				if (from == null) {
					// Opens the archive to test it; any failure to open also counts as needing a
					// password.
					if (getRarFileNeedPasswordFlag()) {
						showPasswordDialog(OPEN_OVERWRITE);
					} else {
						new UnRarProgressTask(mContext, new File(target.getPath()), new File(mSelectPath), "").execute();
					}
				} else {
					try {
						// The cast assumes the context is a FileLister, which the from constructor
						// implies; any exception from building or starting the task is only
						// logged.
						new UnRarProgressTask2((FileLister) mContext, new File(target.getPath()), from,
								path.getText().toString()).execute();
					} catch (Exception e) {
						L.d("DeCompress", "Exception", e);
					}
				}
			}

		}
	};
	
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Outside the file lister, close the hosting activity once the last dialog is gone
			if (!isFileLister() && isLastDialog()) {
				mContext.finish();
			}
		}
	};

	/**
	 * Always runs in file-lister mode, so dismissing never finishes the activity. from is assigned
	 * after the dialog is shown, which is safe because the click listener reads it only later.
	 */
	public ZipDecompressor(Activity context, File zipFile, String from) {
		this(context, zipFile, true);
		this.from = from;
	}

	public ZipDecompressor(Activity context, File zipFile, boolean isFileLister) {
		super(context);
		this.target = zipFile;
		setFileLister(isFileLister);
		// Extension test decides the mode; for example "backup.apk" gives ZIP_MODE, while
		// "backup.7z" falls into RAR_MODE.
		if (FileOperator.extendFileNameCompare(zipFile, "zip") || FileOperator.extendFileNameCompare(zipFile, "apk")
				|| FileOperator.extendFileNameCompare(zipFile, "jar") || FileOperator.extendFileNameCompare(zipFile, "war")
				|| FileOperator.extendFileNameCompare(zipFile, "ear")) {
			mode = ZIP_MODE;
		} else {
			mode = RAR_MODE;
		}
		// Order matters: initView creates path and the layouts, and mode must already be set,
		// because setEncordingSpinner reads it.
		initView();
		setPathTextAndListener(zipFile);
		setEncordingSpinner();
		CompressUtil.setContext(mContext);
		CompressUtil.setZipDecompressor(this);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setTitle(R.string.unzip).setView(mUnzipView)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel also sets the flag, so the dismiss listener closes a non-lister
						// host activity.
						setLastDialog(true);
					}
				}).setPositiveButton(R.string.Okay, listener).setOnDismissListener(onDismissListener);
		dialogBuilder.show();

	}

	public void setEncordingSpinner() {
		mEncordingSpinner = (Spinner) mUnzipView.findViewById(R.id.spinner_encodings);
		mSpinnerAdapter = ArrayAdapter.createFromResource(mContext, R.array.zip_encodings, android.R.layout.simple_spinner_item);
		mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mEncordingSpinner.setAdapter(mSpinnerAdapter);
		mEncordingSpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		// Encoding choice applies only to ZIP file names, so the whole row is hidden for RAR.
		if (mode == RAR_MODE) {
			mEncodingsLayout.setVisibility(View.GONE);
		} else {
			mEncordingSpinner.setVisibility(View.VISIBLE);
		}
	}

	public void setPathTextAndListener(final File zipFile) {

		// Prefills the field with a folder beside the archive, with the cursor placed at its end.
		path.setText(getDefaultPath(zipFile));
		Editable etable = path.getText();
		Selection.setSelection(etable, etable.length());

		// 点击选择路径
		path.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(mContext, FileDialog.class);
				intent.putExtra("START_PATH", FeUtil.getStartDir());
				intent.putExtra("selectFilePathMode", "pathisdecompress");
				// Strips the last extension for the picker, so "backup.zip" gives "backup"; a name
				// with no dot is passed unchanged.
				int dot = zipFile.getName().lastIndexOf(".");
				intent.putExtra("srcFileName",
						dot < 0 ? zipFile.getName() : zipFile.getName().substring(0, dot));
				mContext.startActivity(intent);
			}
		});
	}

	public void initView() {

		mUnzipView = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.decompress_view, null);

		path = (EditText) mUnzipView.findViewById(R.id.et_zip_path);
		mEncodingsLayout = (LinearLayout) mUnzipView.findViewById(R.id.layout_encodings);
	}

	/**
	 * Always sends target's path as "targetpath", even when from was supplied.
	 */
	public void showPasswordDialog(int showPasswordNotice) {
		if (mContext != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, PasswordActivity.class);
			intent.putExtra("mode", mode);
			intent.putExtra("showpasswordnotice", showPasswordNotice);
			intent.putExtra("targetpath", target.getPath());
			intent.putExtra("selectpath", mSelectPath);
			mContext.startActivity(intent);
		}
	}

	@Override
	public String getPathEdtValue() {
		return mSelectPath;
	}

	/**
	 * Returns false only when the archive opens with an empty password and isPass() is true; the
	 * archive is closed either way.
	 */
	public boolean getRarFileNeedPasswordFlag() {
		Archive archive = null;
		try {
			archive = new Archive(target, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean needPassword = true;
		if (archive != null && archive.isPass()) {
			needPassword = false;
		}
		if (archive != null) {
			try {
				archive.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return needPassword;
	}

	/**
	 * Worked example: "/sdcard/a.tar.gz" becomes "a.tar", whose remaining dot turns into "_",
	 * giving "/sdcard/a_tar/". A name whose only dot is at index 0, such as ".rc", is kept whole.
	 */
	public String getDefaultPath(File src) {
		String name = src.getName();
		if (name.lastIndexOf(".") > 0) {
			String subName = name.substring(0, src.getName().lastIndexOf("."));
			// tar.gz
			if (subName.lastIndexOf(".") > 0) {
				subName = subName.substring(0, subName.lastIndexOf(".")) + subName.substring(subName.lastIndexOf("."), subName.length()).replace(".", "_");
			}
			name = subName;
		}
		return src.getParent() + File.separator + name + File.separator;
	}

	/**
	 * Checks free space at the destination before extracting, and shows a toast instead of
	 * throwing on any failure.
	 */
	public static void startUnzip(String targetPath, String selectPath, String password) {
		ArrayList<File> file = new ArrayList<File>();
		file.add(new File(targetPath));

		if (!CompressUtil.destPathFreeSizeFlag(file, selectPath)) {
			FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.no_space));
		} else {
			try {
				CompressUtil.unzip(targetPath, selectPath, password);
			} catch (ZipException e) {
				// For code 4, the partly written output at selectPath is deleted; every other code
				// only shows a generic error.
				if (e.getCode() == 4) {
					CompressUtil.deleteErrorFile(selectPath);
					FeUtil.showToastSafeWay(R.string.zip_file_error);
				} else {
					FeUtil.showToastSafeWay(mContext.getString(R.string.unzip_wrong));
				}
			}
		}
	}
	
	@Override
	public int getCompressorMode() {
		return UNZIP_MODE;
	}
	
	@Override
	public String getTargetPath() {
		return target.getPath();
	}

	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view;
			// Forces black item text unless the settings theme mode is 1.
			if (FeApp.getSettings() != null && FeApp.getSettings().getFeThemeMode() != 1) {
				tv.setTextColor(mContext.getResources().getColor(R.color.black));
			}

			String strEncodings = (String) mSpinnerAdapter.getItem(position);
			// An empty or missing entry falls back to UTF-8 as the file-name charset.
			if (strEncodings == null || strEncodings.equals(""))
				CompressUtil.setFileNameCharset("UTF-8");
			else
				CompressUtil.setFileNameCharset(strEncodings);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

}
