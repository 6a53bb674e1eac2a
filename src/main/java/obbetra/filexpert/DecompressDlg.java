/*
 * Shows a dialog that extracts an archive to a folder and runs the extraction in a progress
 * dialog. The mode picks the worker: zip, apk, jar, war and ear files use FileZipWorker with the
 * encoding picked in the radio group, and any other file uses FileUnRarWorker, or DeCompressor
 * when from is set. The constructor builds and shows the dialog itself, so creating the object is
 * enough. onClick repeats the same worker choice for DialogInterface buttons.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.FileOperator;

import obbetra.filexpert.util.FeUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

import obbetra.filexpert.batch.FileUnRarWorker;
import obbetra.filexpert.batch.FileZipWorker;
import obbetra.filexpert.compressor.DeCompressor;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.util.MessageBox;

public class DecompressDlg implements DialogInterface.OnClickListener{

	private static int ZIP_MODE = 1;
	private static int RAR_MODE = 2;
	
	private Context context;
	private File target;
	private EditText path;
	private RadioGroup rg;
	private View v;
	private int mode;
	/**
	 * Null selects the whole-archive workers; a non-null value switches the zip worker to its from
	 * constructor and the other mode to DeCompressor.
	 */
	private String from = null;
	
	public DecompressDlg(final Context context, File zipFile){
		if(FileOperator.extendFileNameCompare(zipFile, "zip") ||
				FileOperator.extendFileNameCompare(zipFile, "apk") ||
				FileOperator.extendFileNameCompare(zipFile, "jar") ||
				FileOperator.extendFileNameCompare(zipFile, "war") ||
				FileOperator.extendFileNameCompare(zipFile, "ear"))
			this.mode = DecompressDlg.ZIP_MODE;
		else
			this.mode = DecompressDlg.RAR_MODE;
		
		this.target = zipFile;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		v = inflater.inflate(R.layout.decompress, null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.list_normal));
		path = (EditText) v.findViewById(R.id.et_zip_path);
		// The cast requires the context to be a FileLister; any other Context throws
		// ClassCastException.
		path.setText(getDefaultPath(zipFile,(FileLister)context));
		rg = (RadioGroup) v.findViewById(R.id.rg_encodings);
		// Only FileZipWorker takes an encoding, so the choice is hidden in rar mode.
		if(mode == DecompressDlg.RAR_MODE) rg.setVisibility(View.GONE);
		
		// The dialog is shown before the three-argument constructor sets from; the OK handler
		// reads from only when clicked, so it sees that later value.
		final MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(context);
		dialog.setTitle(context.getString(R.string.unzip));
		dialog.addExtraView(v);
		
		dialog.setLeftButtonLst(context.getString(R.string.Okay), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FeProgressWorker worker;
				FeProgressDialog dlg;
				// The two-path form with 2 handles the whole archive; the from form passes from as
				// an extra argument.
				if(mode == DecompressDlg.ZIP_MODE){
					if(from == null)
						worker = new FileZipWorker(target.getPath(),path.getText().toString(),2,context);
					else
						worker = new FileZipWorker(target.getPath(),from,path.getText().toString(),context);
					((FileZipWorker)worker).setEncode(getEncoding());
					dlg = new FeProgressDialog(context, worker);
				}else{
					worker = null;
					if(from == null)
						worker = new FileUnRarWorker(new File(target.getPath()),new File(path.getText().toString()));
					else
						try {
							worker = new DeCompressor(new File(target.getPath()),from,path.getText().toString());
						} catch (Exception e) {
							FeUtil.FeLog("DeCompress", "Exception", e);
							// If DeCompressor fails to build, the error is logged and no progress
							// dialog starts.
							return;
						}
					dlg = new FeProgressDialog(context, worker);
				}
				dlg.start();	
			}
		});
		
		dialog.setRightButtonLst(context.getString(R.string.cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		dialog.show();
		
	}
	
	
	public DecompressDlg(Context context, File zipFile, String from){
		this(context, zipFile);
		// Assigned after the dialog is already showing; used at click time.
		this.from = from;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		FeProgressWorker worker;
		dlg.dismiss();
		// The dialog is dismissed first. Neutral also cancels it, positive runs the extraction,
		// and any other button does nothing more.
		switch(which){
			case DialogInterface.BUTTON_NEUTRAL:
				dlg.cancel();
				return;
			case DialogInterface.BUTTON_POSITIVE:
				FeProgressDialog dialog;
				if(mode == DecompressDlg.ZIP_MODE){
					if(from == null)
						worker = new FileZipWorker(target.getPath(),path.getText().toString(),2,context);
					else
						worker = new FileZipWorker(target.getPath(),from,path.getText().toString(),context);	
					((FileZipWorker)worker).setEncode(getEncoding());
					dialog = new FeProgressDialog(context, worker);
				}else{
					worker = null;
					if(from == null)
						worker = new FileUnRarWorker(new File(target.getPath()),new File(path.getText().toString()));
					else
						try {
							worker = new DeCompressor(new File(target.getPath()),from,path.getText().toString());
						} catch (Exception e) {
							FeUtil.FeLog("DeCompress", "Exception", e);
							return;
						}
					dialog = new FeProgressDialog(context, worker);
				}
				dialog.start();
				return;
			default:
				return;
		}
		
	}

	/**
	 * 默认解压缩路径
	 * @param src
	 * @return
	 */
	public static String getDefaultPath(File src,FileLister cx){
		String name = src.getName();
		// Cuts at the last dot; a name with no dot is kept whole. For example, /sdcard/a.tar.gz
		// gives /sdcard/a.tar.
		name = name.substring(0,name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf("."));
		// Places the result beside the archive, for example /sdcard/a.zip gives /sdcard/a.
		return src.getParent() +"/"+ name;
	}
	
	private String getEncoding(){
		// Returns the visible label of the checked button, which FileZipWorker takes as its
		// encoding.
		int id = rg.getCheckedRadioButtonId();
		RadioButton s = (RadioButton) v.findViewById(id);
		return s.getText().toString();
	}
}
