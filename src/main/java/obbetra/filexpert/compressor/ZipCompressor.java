/*
 * Zips the items selected in a file list, either one archive per item or all of them into one
 * archive. showBatchZipDialog reads the selection from the data provider, fills in the name and
 * destination defaults, and opens the dialog. Pressing OK stores the path, name and password
 * fields, then calls batchZip or bacthEachZip. Target names come from getZipFileName, which reads
 * those stored fields, so the getters must run first. If a target already exists,
 * OverwriteAlertDialog pauses the work and its buttons resume it through the inherited skip,
 * overwrite, cancel and apply-all flags.
 */
package obbetra.filexpert.compressor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;

public class ZipCompressor extends BaseCompressor{

	/**
	 * Values for setBatchZipMode: each-zip writes one archive per selected item and batch-zip
	 * writes every item into one archive; getCompressorMode reports ZIP_MODE.
	 */
	public final static int		BATCH_EACH_ZIP_MODE	= 0;
	public final static int		BATCH_ZIP_MODE			= 1;
	public final static int		BATCH_ONE_ZIP_MODE	= 2;
	public final static int		ZIP_MODE						= 3;
	/**
	 * Archive name and folder name used by showBatchZipDialog when the provider is not a local
	 * one.
	 */
	public final static String	BATCH_ZIP_NAME			= "data";
	public final static String	BATCH_EACH_ZIP_NAME	= "zipfiles";
	
	public static final String ZIP_SUFFIX = ".zip";

	private RadioGroup					mZipRg;
	private View								mZipView;
	private LinearLayout				mNameLayout;
	private EditText						mNameEdt;
	/**
	 * Static, so setPathEdtValue can be called without an instance; each construction reassigns
	 * it, so it always holds the field of the most recently built compressor.
	 */
	static private EditText			mPathEdt;
	private EditText						mPasswordEdt;
	private CheckBox						mCheckBox;

	/**
	 * Trimmed field texts stored by the getters; getZipFileName and the background zip tasks read
	 * these rather than the views.
	 */
	private String						mNameEdtValue;
	private String						mPathEdtValue;
	private String						mPasswordEdtValue;

	private int								mBatchZipMode;
	/**
	 * Static and shared by all instances; each constructor resets it to false, and
	 * getSelectedFileList sets it only when more than one item is selected.
	 */
	private static boolean		mMultiFileFlag				= false;
	private List<String>			mSelectFileList;
	private List<String>			mPaths;

	/**
	 * Position in mPaths where bacthEachZip stopped; the overwrite dialog resumes from it or from
	 * the next item.
	 */
	private int								mIndex;

	private static final String	wrong									= "\n \" / : * ? \" < > |";
	/**
	 * A valid name has at least two characters, contains none of the listed characters, has spaces
	 * only inside, and does not end in a dot: "a b.txt" matches, while "a" and "notes." fail.
	 */
	private static final String	expr									= "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$";

	public ZipCompressor(FileLister context, boolean fileListerFlag, FeDataProvider feDataProvider) {
		super(context, feDataProvider);
		mPaths = new ArrayList<String>();
		mMultiFileFlag = false;
		// Gives the static CompressUtil helpers the context they use when zipping.
		CompressUtil.setContext(mContext);
		setFileLister(fileListerFlag);
		// Must come before setViewListener, which attaches listeners to the views found here.
		initView();
		setViewListener();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mZipView = inflater.inflate(R.layout.dialog_zip, null);
		mNameLayout = (LinearLayout) mZipView.findViewById(R.id.layout_zip_name);
		mZipRg = (RadioGroup) mZipView.findViewById(R.id.rg_zip);
		mNameEdt = (EditText) mZipView.findViewById(R.id.et_zip_name);
		mPathEdt = (EditText) mZipView.findViewById(R.id.et_zip_path);
		mPasswordEdt = (EditText) mZipView.findViewById(R.id.et_zip_password);
		mCheckBox = (CheckBox) mZipView.findViewById(R.id.zip_checkbox);
	}

	public void setViewListener() {
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPasswordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				Editable etable = mPasswordEdt.getText();
				// Moves the cursor to the end after the input type changes, so further typing is
				// added at the end.
				Selection.setSelection(etable, etable.length());
			}
		});
		mPathEdt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the folder picker; nothing in this method reads a result, and the path
				// field changes only through setPathEdtValue.
				Intent intent = new Intent(mContext, FileDialog.class);
				intent.putExtra("START_PATH", FeUtil.getStartDir());
				intent.putExtra("selectFilePathMode", "pathiszipdecompress");
				mContext.startActivity(intent);
			}
		});
	}

	public void setNameEdtValue(String name) {
		mNameEdt.setText(name);
		Editable etable = mNameEdt.getText();
		Selection.setSelection(etable, etable.length());
	}

	public String getNameEdtValue() {
		// Stores the text as well as returning it; an empty field gives "", which getZipFileName
		// treats as no name.
		mNameEdtValue = mNameEdt.getText().toString().trim();
		return mNameEdtValue;
	}

	static public void setPathEdtValue(String path) {
		mPathEdt.setText(path);
		Editable etable = mPathEdt.getText();
		Selection.setSelection(etable, etable.length());
	}

	public String getPathEdtValue() {
		mPathEdtValue = mPathEdt.getText().toString().trim();
		return mPathEdtValue;
	}

	public String getZipPasswordValue() {
		mPasswordEdtValue = mPasswordEdt.getText().toString().trim();
		return mPasswordEdtValue;
	}

	public void setZipNameLayoutGone() {
		mNameLayout.setVisibility(View.GONE);
	}

	public void setZipRgGone() {
		mZipRg.setVisibility(View.GONE);
	}
	
	public void showZipCompressorpDialog(){
		// Built on the FileLister instance rather than mContext.
		new AlertDialog.Builder(FileLister.getInstance()).setTitle(R.string.zip_name).setView(mZipView)
		.setPositiveButton(R.string.Okay,zipDialogListener).setNegativeButton(R.string.cancel, null).show();
	}

	public void setBatchZipMode(int batchZipMode) {
		mBatchZipMode = batchZipMode;
	}

	public int getBatchZipMode() {
		return mBatchZipMode;
	}

	public void setMultiFileFlag(boolean multiFileFlag) {
		mMultiFileFlag = multiFileFlag;
	}

	public static boolean getMultiFileFlag() {
		return mMultiFileFlag;
	}

	/**
	 * Needs mPathEdtValue and mNameEdtValue already cached by the getters, as the dialog's OK
	 * handler does. Returns null when a single archive has no name. In batch-each mode with path
	 * "/sdcard/out", the file "/sdcard/a/report.txt" gives "/sdcard/out/report.zip" and the folder
	 * "/sdcard/photos" gives "/sdcard/out/photos.zip". Otherwise the result is path + name +
	 * ".zip".
	 */
	public String getZipFileName(String path) {
		// Reads the stored values, so it gives stale or null results unless the getters ran after
		// the user edited the fields.
		String pathValue = mPathEdtValue;
		String nameValue = mNameEdtValue;
		String name = null;
		File file = new File(path);
		// each-zip names every archive after its item; only the one archive needs a name
		boolean eachZip = getMultiFileFlag() && getBatchZipMode() == BATCH_EACH_ZIP_MODE;
		if (eachZip || (nameValue != null && !nameValue.equals(""))) {
			if (eachZip) {
				if (!pathValue.endsWith(File.separator)) {
					pathValue = pathValue + File.separator;
				}
				if (file.isDirectory()) {
					name = pathValue + file.getName() + ZIP_SUFFIX;
				} else {
					String fileName = file.getName();
					int dot = fileName.lastIndexOf(".");
					// files without an extension keep their whole name
					name = pathValue + (dot > 0 ? fileName.substring(0, dot) : fileName) + ZIP_SUFFIX;
					// an archive beside a zip of the same name would be that zip itself: keep its whole name
					if (new File(name).getAbsoluteFile().equals(file.getAbsoluteFile())) {
						name = pathValue + fileName + ZIP_SUFFIX;
					}
				}
			} else {
				if (!pathValue.endsWith(File.separator)) {
					pathValue = pathValue + File.separator;
				}
				name = pathValue + nameValue + ZIP_SUFFIX;
			}
		}
		return name;
	}

	public String getSelectedFileName() {
		String name = null;
		if (mPaths != null && !mPaths.isEmpty()) {
			File selectFile = new File(mPaths.get(0));
			if (selectFile.isDirectory()) {
				name = selectFile.getName();
			} else {
				name = selectFile.getName();
				// Strips the last extension: "report.txt" gives "report" and "a.tar.gz" gives
				// "a.tar", while ".bashrc" and "..x.y" stay whole.
				if (name.contains(".") && name.lastIndexOf(".") != 0 && !name.startsWith("..")) {
					name = name.substring(0, name.lastIndexOf("."));
				}
			}
		}
		return name;
	}

	public String getDefaultPath() {
		String path = null;
		if (mPaths != null && !mPaths.isEmpty()) {
			File selectFile = new File(mPaths.get(0));
			// The folder holding the first selected item; for example, /sdcard/a/report.txt gives
			// /sdcard/a.
			path = selectFile.getParentFile().getPath();
		}
		return path;
	}

	public List<String> getSelectedFileList(FeDataProvider dataProvider) {
		List<String> paths = new ArrayList<String>();
		Object o;
		if (dataProvider instanceof PasteboardDataProvider || dataProvider instanceof FeLogicFileDataProvider) {
			PasteboardDataProvider oprateProvider = (PasteboardDataProvider) dataProvider;
			FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider) dataProvider;
			Set<Object> sets = oprateProvider.getSelectedDataSnapshot();
			for (Object obj : sets) {
				o = obj;
				FeLogicFile f = fileProvider.getWritableLogicFile(o);
				paths.add(f.getPath());
			}
		}
		// The flag is only ever set here, never cleared, so a single item keeps the false set by
		// the constructor.
		if (paths.size() > 1) {
			setMultiFileFlag(true);
		}
		// Replaces the paths that the other methods read, so the selection must be read before the
		// name and path defaults are computed.
		mPaths = paths;
		return paths;
	}

	public void bacthEachZip(int index) {
		if (mPaths == null || mPaths.isEmpty()) {
			return;
		}
		
		final ArrayList<String> allpath = new ArrayList<String>();
		mIndex = index;
		// Continues from the given index; when the loop breaks, mIndex stays on the item that
		// caused it.
		for (; mIndex < mPaths.size(); mIndex++) {
			String path = mPaths.get(mIndex);
			String text = DirTreeHelper.getNameFromPath(path);
			if (text != null) {
				// A rejected name shows a toast and that item is skipped while the loop goes on.
				if (!text.matches(expr)) {
					FeUtil.showToast(mContext, mContext.getString(R.string.wrong_file_name) + wrong);
				} else {
					String zipFileName = getZipFileName(path);
					if (zipFileName != null) {
						ArrayList<File> files = new ArrayList<File>();
						files.add(new File(path));
						// The free space is checked per item; a failure returns at once, so no
						// item queued so far is zipped and the selection stays.
						if (!CompressUtil.destPathFreeSizeFlag(files, mPathEdtValue)) {
							FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.no_space));
							return;
						}
						if (new File(zipFileName).exists()) {
							// Without apply-all, the loop stops and the dialog decides; items
							// queued before the stop are still zipped below.
							if (!isApplyAll()) {
								new OverwriteAlertDialog(FileLister.getInstance(), zipFileName).show();
								break;
							} else {
								// With apply-all, the remembered choice applies: the item is
								// queued unless skip or cancel was chosen.
								if (!isSkip() && !isCanceled()) {
									allpath.add(path);
								}
							}
						} else {
							allpath.add(path);
						}
					}
				}
			} else {
				FeUtil.showToast(mContext, mContext.getString(R.string.wrong_file_name) + wrong);
			}
		}
		if (!allpath.isEmpty()) {
			// Work runs on a new thread that feeds a pool of two workers; shutdown lets queued
			// tasks finish but accepts no new ones, and nothing waits for them.
			new Thread() {
				public void run() {
					ExecutorService pool = Executors.newFixedThreadPool(2);
					for (final String path : allpath) {
						pool.execute(new Runnable() {
							@Override
							public void run() {
								startBatchEachZip(path);
							}
						});
					}
					pool.shutdown();
				}
			}.start();
		}
		// Runs right away, while the archives may still be written in the background.
		mFeDataProvider.deselectAll();
		mFeDataProvider.getLister().refresh();
	}

	public void startBatchEachZip(String path) {
		// Runs on a pool worker and computes the name again from the stored fields.
		String zipFileName = getZipFileName(path);
		if (zipFileName != null) {
			CompressUtil.zip(path, zipFileName, mPasswordEdtValue);
		}
	}

	public void batchZip() {

		ArrayList<File> sourceFileList = new ArrayList<File>();
		for (String path : mPaths) {
			File file = new File(path);
			sourceFileList.add(file);
		}
		startBatchZip(sourceFileList);
		mFeDataProvider.deselectAll();
		mFeDataProvider.getLister().refresh();
	}

	public void startBatchZip(ArrayList<File> file) {
		String selectPath = mPathEdtValue;
		// All items are checked together against the destination before any name is built.
		if (!CompressUtil.destPathFreeSizeFlag(file, selectPath)) {
			FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.no_space));
		} else {
			if (!selectPath.endsWith(File.separator)) {
				selectPath = selectPath + File.separator;
			}
			// Outside each-zip mode the argument only builds a File; the name is the stored path
			// plus name, so "/sdcard/" and "data" give "/sdcard/data.zip".
			String zipPath = getZipFileName(selectPath);
			if (zipPath == null) {
				return;
			}
			if (new File(zipPath).exists()) {
				// Without overwrite permission the dialog takes over; even after overwrite, a skip
				// or cancel choice still stops the zip.
				if (!isOverwrite()) {
					new OverwriteAlertDialog(FileLister.getInstance(), zipPath).show();
					return;
				}
				if (isSkip() || isCanceled()) {
					return;
				}
			}
			CompressUtil.zip(file, zipPath, mPasswordEdtValue);
		}
	}

	private DialogInterface.OnClickListener zipDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Fills the stored fields that getZipFileName and the workers read.
			getPathEdtValue();
			getNameEdtValue();
			getZipPasswordValue();
			// Only a multiple selection in batch-zip mode builds one archive; a single item goes
			// through bacthEachZip, where eachZip is false, so the typed name is used.
			if (getMultiFileFlag() && getBatchZipMode() == BATCH_ZIP_MODE) {
				batchZip();
			} else {
				bacthEachZip(0);
			}
		}
	};

	public void showBatchZipDialog() {
		mSelectFileList = getSelectedFileList(mFeDataProvider);
		String curPath = getDefaultPath();
		// With nothing selected, the dialog is not shown.
		if (curPath == null) {
			return;
		}
		String singleFileName = getSelectedFileName();
		if (getMultiFileFlag()) {
			// The default destination for providers that are not local.
			String defaultPath = Environment.getExternalStorageDirectory().getPath();
			if (defaultPath == null || defaultPath == "") {
				return;
			}
			if (!defaultPath.endsWith(File.separator)) {
				defaultPath = defaultPath + File.separator;
			}
			if (getBatchZipMode() == BATCH_EACH_ZIP_MODE) {
				// Each-zip names every archive after its item, so the name row and mode choice are
				// hidden.
				setZipNameLayoutGone();
				setZipRgGone();
				if (!(mFeDataProvider instanceof LocalFileDataProviderBase)) {
					setPathEdtValue(defaultPath + BATCH_EACH_ZIP_NAME);
				} else {
					setPathEdtValue(curPath);
				}
			} else {
				if (!(mFeDataProvider instanceof LocalFileDataProviderBase)) {
					setNameEdtValue(BATCH_ZIP_NAME);
					setPathEdtValue(defaultPath);
				} else {
					// The archive is named after the folder that holds the items; for example,
					// /sdcard/photos gives "photos".
					setNameEdtValue(new File(curPath).getName());
					setPathEdtValue(curPath);
				}
			}
		} else {
			setNameEdtValue(singleFileName);
			setPathEdtValue(curPath);
		}
		showZipCompressorpDialog();
	}

	public class OverwriteAlertDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener {

		private Activity	mContext;
		private String		mFilename;

		public OverwriteAlertDialog(Activity activity) {
			super(activity);
		}

		public OverwriteAlertDialog(Activity context, String filename) {
			super(context);
			mContext = context;
			mFilename = filename;
			initView();
		}

		@SuppressWarnings("deprecation")
		public void initView() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.batch_alert_content, null);
			TextView tv = (TextView) ll.findViewById(R.id.tv_batch_alert_msg);
			tv.setText(mFilename + " " + mContext.getString(R.string.already_exist));
			tv.setShadowLayer(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_content_shadow_size), mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dx),
					mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dy), 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dialog_content_text_small_size));
			CheckBox cb = (CheckBox) ll.findViewById(R.id.cb_batch_alert);
			cb.setOnCheckedChangeListener(this);
			cb.setShadowLayer(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_content_shadow_size), mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dx),
					mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dy), 0);
			cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dialog_content_text_small_size));

			// One archive needs one answer, so the apply-all box is hidden in batch-zip mode.
			if (getBatchZipMode() == BATCH_ZIP_MODE) {
				cb.setVisibility(View.GONE);
			}

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Skip: in each-zip mode, work resumes at the item after the one that stopped
					// the loop.
					if (which == DialogInterface.BUTTON1) {
						setSkip(true);
						if (getBatchZipMode() != BATCH_ZIP_MODE) {
							bacthEachZip(getIndex() + 1);
						}
					}
					if (which == DialogInterface.BUTTON3) {
						setSkip(false);
						if (getBatchZipMode() == BATCH_ZIP_MODE) {
							// Builds the same path as getZipFileName in batch mode, so the deleted
							// file is the one that blocked batchZip.
							String path = getPathEdtValue();
							if (!path.endsWith(File.separator)) {
								path = path + File.separator;
							}
							// Set before batchZip runs again, so startBatchZip passes its
							// existence check.
							setOverwrite(true);
							new File(path + getNameEdtValue() + ZIP_SUFFIX).delete();
							batchZip();
						} else {
							if (getIndex() < getSelectedFileList().size()) {
								// Deletes the current item's existing archive and rescans from the
								// same index, where the target is now absent.
								new File(getZipFileName(getSelectedFileList().get(getIndex()))).delete();
								bacthEachZip(getIndex());
							}
						}
					}
				}
			};
			setCancelable(false);
			setTitle(R.string.warning);
			setView(ll);
			setButton(BUTTON1, mContext.getString(R.string.skip), listener);
			setButton(BUTTON3, mContext.getString(R.string.overwrite), listener);
			setButton(BUTTON2, mContext.getString(R.string.cancel), listener);
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling marks skip and cancel, so later existing targets under apply-all
					// are left out, then resumes at the next item.
					setSkip(true);
					setCancel(true);
					bacthEachZip(getIndex() + 1);
				}
			});
		}

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean checked) {
			// Remembers whether the user's answer should cover every later conflict in this run.
			setApplyAll(checked);
		}
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

	@Override
	public int getCompressorMode() {
		return ZIP_MODE;
	}

	@Override
	public List<String> getSelectedFileList() {
		// The list captured when showBatchZipDialog ran; the overwrite dialog indexes it with
		// getIndex.
		return mSelectFileList;
	}

}
