/*
 * Finds devices on the local network by multicasting a hello packet and collecting their replies,
 * then sends a set of files over TCP to the device the user picks. showMenu shows a progress
 * dialog, starts search on a background thread and arms a 2000 ms timer that gives up if nothing
 * answers. Each valid reply adds a name to names and its address to targets, cancels the timer
 * and, on the UI thread, replaces the dialog with a list of the devices found so far. Dismissing
 * the current dialog closes the reply socket, which ends the search loop.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.valvolio.java.FileTransferOverStream.ByteStream;
import com.valvolio.java.FileTransferOverStream.CommandSender;
import com.valvolio.java.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ProgressBar;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.ArrayListToArray;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class WiFiSearchListener implements DialogInterface.OnDismissListener {

    /**
     * Device names in reply order; their positions are the rows of the device list, so onMenuClick
     * can index them directly.
     */
    private ArrayList<CharSequence> names=new ArrayList<CharSequence>();
	private Set<File> files;

    /**
     * Maps a device name to the sender's IP address; if a name replies again, its address is
     * overwritten here, while names gets a second entry.
     */
    private Map<String, String> targets=new HashMap<String,String>();


    /**
     * Static so that the background search can swap the searching dialog for the device list, and
     * the timer can dismiss whichever dialog is current.
     */
    private static AlertDialog alertDialog;


    public WiFiSearchListener( Set<File> files) {
       
       
        this.files = files;
	
	}
	/**
	 * Runs the transfer on a new thread because sendFileViaWiFi blocks on network I/O for as long
	 * as the copy takes; the context must be an android.app.Activity for the cast.
	 */
	public void onMenuClick(final Context context,int which){

		
        new Thread() {
            public void run() {
                  CharSequence chs = names.get(which);
                  sendFileViaWiFi(targets.get(chs),(Activity) context);
            };
        }.start();
    
		
	}
	
    /**
     * Receives the replies; its local port goes into the hello packet so that devices know where
     * to answer.
     */
    private DatagramSocket mDatagramSocket;


    /**
     * Closing the reply socket makes the blocked receive in search throw, which ends the loop and
     * closes the multicast socket in its finally block; the timer is cancelled so it does not fire
     * after the dialog is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(mDatagramSocket!=null){

            mDatagramSocket.close();
        }
        sTimer.cancel();

    }

    public void setDialog() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                search();
            }

        }.start();
    }

    /**
     * Shared timeout timer; search cancels it on the first valid reply so that the timeout does
     * not dismiss the device list.
     */
    private static Timer sTimer;

    public static void showMenu(final FileLister lister, Set<File> files) {

        final ArrayList<CharSequence> names = new ArrayList<CharSequence>();
        final WiFiSearchListener wifiSearchListener = new WiFiSearchListener( files);
         DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 wifiSearchListener.onMenuClick(lister, which);
             }
         };
         ProgressBar progressBar = new ProgressBar(lister);
         
         

         AlertDialog.Builder builder = new AlertDialog.Builder(lister)
                 .setTitle(R.string.searching_wifi_devices)

                 .setView(progressBar)

                
                 .setOnDismissListener(wifiSearchListener);

      

         alertDialog=builder.create();

         // The dialog is shown before the search starts, so the first reply finds it showing and
         // replaces it.
         alertDialog.show();
         wifiSearchListener.setDialog();
         
         // A daemon timer, so it does not keep the process alive on its own.
         sTimer = new Timer(true);
         TimerTask timerTask = new TimerTask() {
             
            @Override
            public void run() {
                
                FeUtil.showToastSafeWay(R.string.wifi_search_timeout);
                if(alertDialog.isShowing()){
                    alertDialog.dismiss();
                    
                }
                
            }
        };
       // If no reply cancels the timer within 2000 ms, the task shows a toast and dismisses the
       // searching dialog, and the dismiss listener then stops the search.
       sTimer.schedule(timerTask, 2000);

    }
    /**
     * Opens one multicast socket to send the hello and a separate unicast socket for replies; if
     * either fails, the multicast socket is closed and the search ends quietly.
     */
    private void search() {
        MulticastSocket multicastSocket = null;
        try {
            multicastSocket= new MulticastSocket();
            InetAddress group = InetAddress.getByName("230.1.2.3");
            multicastSocket.joinGroup(group);
            mDatagramSocket = new DatagramSocket();
        } catch (IOException e) {
            L.wFrank(e);
            if (multicastSocket != null) {
                multicastSocket.close();
            }
            return;
        }
        // receive buffer for device replies
        byte[] data = new byte[64];
       
        try {
            // The hello holds two ByteStream strings: the marker FileExpert, then the reply port
            // in decimal, for example "40123" if that is the port the system picked.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
            ByteStream.toStream(baos, "FileExpert");
            ByteStream.toStream(baos, String.valueOf(mDatagramSocket.getLocalPort()));
            byte[] sendData = baos.toByteArray();
            DatagramPacket hi = new DatagramPacket(sendData, sendData.length,
                    InetAddress.getByName("230.1.2.3"),
                    46200);
            // A TTL of 1 keeps the multicast hello on the local subnet.
            multicastSocket.setTimeToLive(1);
            multicastSocket.send(hi);
            // Loops until the socket is closed or another I/O error occurs; every reply is read
            // into the same 64-byte buffer, so longer replies are truncated.
            while (true) {
                final DatagramPacket receivePacket = new DatagramPacket(data,
                        data.length);
                L.dFrank("mDatagramSocket.getLocalPort()="+mDatagramSocket.getLocalPort());
                mDatagramSocket.receive(receivePacket);

                L.dFrank("wifi send to "+new String(receivePacket.getData(),"UTF-8"));
               
                InputStream bais = new ByteArrayInputStream(receivePacket.getData());
                // Replies must begin with the same marker string; anything else is skipped.
                if(!ByteStream.toString(bais).equals("FileExpert")){
                    continue;
                }
                // ignore our own reply
                if(receivePacket.getAddress().getHostAddress().equals(NetworkUtil.getLocalIpAddress())){
                    continue;
                }
                // The second string in a reply is the device name shown in the list.
                String name = ByteStream.toString(bais);
                names.add(name);
                // The first valid reply stops the timeout so that the list stays up.
                if(sTimer!=null){
                    sTimer.cancel();
                    
                }
                targets.put(name, receivePacket.getAddress().getHostAddress());
                FileLister.getInstance().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMenuClick(FileLister.getInstance(), which);
                            }
                        };
                        // The dismiss listener is removed first, so that closing the searching
                        // dialog does not close the reply socket and end the search; the new list
                        // gets this listener instead.
                        if(alertDialog.isShowing()){
                            alertDialog.setOnDismissListener(null);
                            alertDialog.dismiss();
                        }
                        
                        
                        AlertDialog.Builder build = new AlertDialog.Builder(FileLister.getInstance())
                        .setTitle(R.string.wifi_devices)

                        

                        .setItems(ArrayListToArray.toArray(names)
                                , onClickListener)
                        .setOnDismissListener(WiFiSearchListener.this);
                        // Every new reply rebuilds the list from all the names collected so far.
                        alertDialog = build.show();
                        
                    }
                });
               
                
            }
        } catch (IOException e) {
            L.wFrank(e);
        } finally {
            multicastSocket.close();
        }

    }
    /**
     * Connects to port 46195 and streams each file with CommandSender, resetting to the base
     * directory after each one, then sends openFolder and endCmds. Returns false when the
     * connection or any command write fails; errors while flushing or closing afterwards are
     * ignored and true is returned.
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
            try {
                socket.close();
            } catch (IOException e2) {
            }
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
