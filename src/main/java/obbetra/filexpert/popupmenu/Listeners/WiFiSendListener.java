/*
 * Shows a list of already known devices and sends a set of files to the chosen one over a TCP
 * command stream. showMenu builds the list from the map's keys and, on each click, makes a
 * listener that looks up the address for the chosen name and sends on a background thread.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.valvolio.java.FileTransferOverStream.CommandSender;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.ArrayListToArray;

public class WiFiSendListener  {

	private ArrayList<CharSequence> names;
	private Set<File> files;
	private Map<String, String> targets;

	/**
	 * which indexes names, the same list shown as the dialog rows, so each row matches its name;
	 * menuItems is not read. The send runs off the UI thread because it blocks on network I/O.
	 */
	public void onMenuClick(final Context c,ArrayList<CharSequence> menuItems,int which){

		
     new Thread() {
         @Override
         public void run() {
               CharSequence chs = names.get(which);
               sendFileViaWiFi(targets.get(chs),(Activity) c);
         }
     }.start();
		
	}
	public WiFiSendListener(ArrayList<CharSequence> ips,Map<String,String> ipset,Set<File> files){

		this.targets = ipset;
		this.names = ips;
		
		this.files = files;
	
	}
	public static void showMenu(final Map<String,String> ips,final FileLister lister, final Set<File> files){
		 // The key set is copied once, so the dialog rows and the lookups in onMenuClick use the
		 // same order.
		 ArrayList<CharSequence> names=new ArrayList<CharSequence>(ips.keySet());
		 DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 new WiFiSendListener(names, ips, files).onMenuClick(lister, names, which);
             }
         };

         new AlertDialog.Builder(lister)
         .setTitle(R.string.wifi_devices)

         .setItems(ArrayListToArray.toArray(names)
                 , onClickListener).show();
	
	}
    /**
     * Returns false if connecting to port 46195 fails or any command write throws; each file is
     * followed by a reset to the base directory, and failures while closing are ignored.
     */
    public boolean sendFileViaWiFi(String ip,Activity act) {
        boolean suc = true;
        Socket socket;
        try {
            socket = new Socket(ip,46195);
        } catch (Exception e) {
            return false;
        }
        
        OutputStream outputStream;
        
        try {
            outputStream = socket.getOutputStream();
            boolean selectapp=false;

            
            for(File file:files){
                if(!selectapp){
                    CommandSender.send(file, outputStream, null, act);

                      
                    CommandSender.reset2BaseDir(outputStream);
                }else{
                    
                    File[] f=new File[]{
                                file
                        };
                        CommandSender.sendApps(f, outputStream,null,act);
                    
                   
                }
            }
           
            
            CommandSender.openFolder(outputStream);
            CommandSender.endCmds(outputStream);
        } catch (IOException e1) {
            return false;
        }
        try {
            outputStream.flush();
            outputStream.close();
            socket.close();
        } catch (Exception e) {

        }
        return suc;
    }
}
