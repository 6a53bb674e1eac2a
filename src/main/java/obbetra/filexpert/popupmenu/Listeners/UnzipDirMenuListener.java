/*
 * Shows a one-item operations dialog for an archive and, when its unzip entry is chosen, starts a
 * ZipDecompressor on that archive with the given source path. showMenu builds the dialog rows from
 * MENU_IDS and creates a fresh listener on each click, so each choice carries its own zipFile and
 * from values.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.compressor.ZipDecompressor;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;

public class UnzipDirMenuListener  {

	private String zipFile;
	private String from;
	public static void showMenu(String zipFile,String from,final Context context){
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new UnzipDirMenuListener(zipFile, from).onMenuClick(context, ArrayToArrayList.toList(MENU_IDS), which);
			}
		};

		new AlertDialog.Builder(context)
		.setTitle(R.string.oper)
		
		.setItems(MenuIds.toList(context, MENU_IDS), onClickListener)
		.show();
	
	}
	public UnzipDirMenuListener(String zipFile,String from) {
		
		this.zipFile = zipFile;
		this.from = from;
	}

	public final static int[] MENU_IDS=
	{
		R.string.unzip
	};
	
	/**
	 * Maps the clicked row back to its string resource id through menuItems, which must list ids
	 * in the same order as the dialog rows; the context must be a holoeverywhere Activity for the
	 * cast to succeed.
	 */
	public void onMenuClick(Context context, ArrayList<Integer> menuItems, int which)
	{
		int menuId = menuItems.get(which);
		
		if(menuId == R.string.unzip) 
		{
			File file=new File(zipFile);
			if(file!=null){
				new ZipDecompressor((Activity) context, file,from);
			}
			
			
		}
	}

}
