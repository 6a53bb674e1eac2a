/*
 * Offers Bluetooth sending of one file. showMenu first makes sure the adapter is on, then scans
 * for nearby devices on a background thread while a wait dialog is shown, and lists the found
 * device names in a popup menu. Picking an entry runs a blocking OBEX Object Push service search
 * on that device and, if a service is found, streams the file over an OBEX PUT. The device names,
 * the wait dialog, the service URL and the found flag are static, so every instance and thread
 * shares them.
 */
package obbetra.filexpert.popupmenu.Listeners.BluetoothClientListeners;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.VfsFileOperator;
import obbetra.filexpert.bluetooth.RemoteDeviceDiscovery;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.util.MessageBox;

public class BtDeviceSelectListeners implements FePopuMenuListener {
    private Activity act;
    
    /**
     * Does nothing when the device has no Bluetooth adapter; when it is off, it only asks the user
     * to enable it and keeps the file in target.
     */
    public static void showMenu(final FileLister lister,FeLogicFile target){
        //first check bluetooth adapter is open or not
        BluetoothAdapter btAdapter =  BluetoothAdapter.getDefaultAdapter();
        if(btAdapter!=null){
            if(!btAdapter.isEnabled()){
                // Saved statically because the enable request returns asynchronously, so the file
                // must outlive this call.
                BtDeviceSelectListeners.target = target;
                Intent eintent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The outcome arrives through the lister's onActivityResult under request code
                // 297.
                lister.startActivityForResult(eintent, 297);
            }else{
                // Cleared before each scan because menu positions index straight into names.
                names.clear();
                new Thread() { 
                    public void run() {
                        try{
                            final BtDeviceSelectListeners listener = new BtDeviceSelectListeners(target,lister);
                            // Blocks this background thread until discovery ends, while the wait
                            // dialog is shown on the UI thread.
                            listener.search4AvailableBtDevices();
                            // Results are presented only while the wait dialog is still open; if
                            // it has been dismissed, the scan result is dropped silently.
                            if(dialog!=null&&dialog.isShowing()){
                                Map<String, RemoteDevice> result = RemoteDeviceDiscovery.devicesDiscovered;
                                if(!result.isEmpty()){
                                    Set<String> keys = result.keySet();
                                    for (String key : keys) {
                                        // Keys are added in keySet iteration order, and onClick
                                        // maps a menu position back through this same list.
                                        names.add(key);
                                    }                
                                    lister.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            FePopupMenu menu = new FePopupMenu(lister,names,
                                                    lister.getString(R.string.finded_bluetooth));
                                            // The listener created for this scan holds the file,
                                            // so the menu click sends that file.
                                            menu.registerOnClickListener(listener);                    
                                            menu.popupShow();
                                        }
                                    });
                                }else {
                                    lister.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(dialog!=null){
                                                dialog.dismiss();
                                            }
                                            FeUtil.showToast(lister,R.string.not_found_bluetooth);
                                        }
                                    });
                                }
                            }
                        }catch(Exception e){
                            FeUtil.FeLog("BtDeviceSelectListeners", e.getMessage());
                        }        
                    }
                }.start();                      
            }            
        }
    }
    
    
    /**
     * Connection URL of the last OBEX service found; set by the discovery callback and read by
     * sendFileViaOBEX.
     */
    private static String url = null; 
    /**
     * Reset before each service search and set only from servicesDiscovered.
     */
    private static boolean serviceFound = false;
    /**
     * Device names in menu order; each entry is a key into
     * RemoteDeviceDiscovery.devicesDiscovered.
     */
    static List<String>   names  = new ArrayList<String>();  
    //file to send once bluetooth has been enabled
    public static FeLogicFile target = null; 
    

    private FeLogicFile file;
    
    public BtDeviceSelectListeners(FeLogicFile file,Activity con){
        act = con;
        this.file = file;
    }
    @Override
    public void onClick(final int position, Context context) {
        new Thread(){
            @Override
            public void run() {
                try{
                    RemoteDevice rd =     RemoteDeviceDiscovery.devicesDiscovered.get(names.get(position));
                    search4ObexFileTransferService(rd);
                }catch(Exception e){
                    FeUtil.showToastSafeWay(R.string.search_obexftp_exception);           
                }
            }
        }.start();        
    }

    /**
     * One wait dialog shared by all scans; it is created lazily on the UI thread and reused
     * afterwards.
     */
    static MessageBox.DefineDialog dialog ;

    /**
     * Creating and showing the dialog both happen via runOnUiThread, so when this returns the
     * dialog may not be visible yet.
     */
    private void alertWait() {
        if(dialog!=null){
            if(!dialog.isShowing()){
                act.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });                
            }
        }else{
            act.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    LayoutInflater layoutInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dlgView = layoutInflater.inflate(R.layout.searchwait, null);
                    dlgView.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
                    TextView tv = (TextView)dlgView.findViewById(R.id.wait_progresstext);
                    tv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentTextColor")));
                    tv.setText(R.string.searching_bluetooth);
                    dialog = MessageBox.showSimpleInfo(act);
                    dialog.setTitle(act.getString(R.string.wait_title));
                    dialog.removeAllBtn();
                    dialog.addExtraView(dlgView);
                    dialog.show();
                }
            });
        }
    }
    
    /**
     * 搜索所有的蓝牙设备
     */
    public void search4AvailableBtDevices() throws Exception { 
        alertWait();
        Thread t = new Thread(new Runnable() {
            public void run() { 
                try { 
                    LocalDevice localDevice = LocalDevice.getLocalDeviceSafeWay(); 
                    //discover remote devices from the local device
                    RemoteDeviceDiscovery.performSearch(localDevice);
                } catch (Exception ex) { 
                    return;
                } 
                RemoteDeviceDiscovery.devicesDiscovered.values();
            } 
        }); 
        t.start(); 
        try {
            t.join();
        } catch (InterruptedException e) {
        } 
    }

    /**
     * Returns true only when at least one matching service record was reported, after which the
     * file has been sent.
     */
    private boolean search4ObexFileTransferService(RemoteDevice rd) throws Exception {
        serviceFound = false;
        final Object completeEvent = new Object(); 
        DiscoveryListener listener = new DiscoveryListener() { 
            @Override
            public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) { 
            } 
            @Override
            public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
                    // Only the first service record's URL is kept, with no authentication or
                    // encryption and master role not required.
                    serviceFound = true;
                    url = servRecord[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false);
            } 
            @Override
            public void serviceSearchCompleted(int transID, int respCode) { 
                // Wakes the waiting searcher; it fires whether or not any service was found.
                synchronized(completeEvent) {
                    completeEvent.notifyAll();//that means we're done here.
                } 
            } 
            @Override
            public void inquiryCompleted(int discType) { 
            } 
        }; 
        UUID   serviceUUID        = new UUID(0x1105); //OBEX Object Push
        UUID[] searchUuidSet = new UUID[] { serviceUUID };
        // Requests only the service name attribute.
        int[]    attrIDs                = new int[] {
            0x0100 // Service name
        };
        // searchServices is started while this lock is held, so the completion callback cannot
        // notify before wait releases the lock.
        synchronized(completeEvent) {
            FeUtil.FeLog("FE - SS", "search services on " +
                    rd.getBluetoothAddress()+" "+
                    rd.getFriendlyName(false));
            LocalDevice.getLocalDeviceSafeWay().getDiscoveryAgent().
                searchServices(attrIDs, searchUuidSet, rd, listener);
            completeEvent.wait();
        }
        if(!serviceFound){
            FeUtil.showToastSafeWay(R.string.cant_send_via_bluetooth);
            return false;
        }else{
            FeUtil.showToastSafeWay(R.string.send_start);
            sendFileViaOBEX(file);
            return true;
        }
    }

    /**
     * Connects to the stored URL, sends name, content type and length headers, and then copies the
     * file body into the PUT stream.
     */
    private void sendFileViaOBEX(FeLogicFile file) {
        ClientSession clientSession = null;
        Operation putOperation = null;
        try{
            clientSession = (ClientSession)Connector.open(url);
            HeaderSet hsConnectReply = clientSession.connect(null); 
            // On a non-OK reply nothing is sent; a log entry is written and the session is closed.
            if (hsConnectReply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) { 
                FeUtil.FeLog("FE - Client", "Failed to connect"); 
                clientSession.close();
            } else {
                HeaderSet hsOperation = clientSession.createHeaderSet();
                hsOperation.setHeader(HeaderSet.NAME, file.getName());
                String ctype = FileOperator.getContentType(file);
                hsOperation.setHeader(HeaderSet.TYPE, ctype);
                // The length header carries the full long value, while the copy below passes it
                // cast to int.
                hsOperation.setHeader(HeaderSet.LENGTH, file.length());
                
                putOperation = clientSession.put(hsOperation);
                        
                //copy file to op output stream
                OutputStream os = putOperation.openOutputStream();
                BufferedInputStream is = new BufferedInputStream(file.getInputStream());
                try {
                    FeUtil.moveInputToOutput(is, os, (int)file.length());
                } finally {
                    // The input is closed in finally, so a failed copy does not leave the file
                    // stream open.
                    is.close();
                }
                VfsFileOperator.closeIO(os);
                
                putOperation.close();
                clientSession.disconnect(null);
                clientSession.close();
                FeUtil.showToastSafeWay(R.string.send_successful);
            }
        }catch(Exception e){
            // Each close is guarded separately so one close failure does not stop the other.
            if(putOperation!=null){
                try{ putOperation.close(); }catch(Exception ignored){}
            }
            if(clientSession!=null){
                try{ clientSession.close(); }catch(Exception ignored){}
            }
            // The failure toast is shown only when a FileLister instance exists to provide the
            // localized prefix.
            if(FileLister.getInstance()!=null){              
                FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.send_via_bluetooth_failed)+" : "  + e.getMessage());
            }
        }
    }
}
