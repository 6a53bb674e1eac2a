/*
 * Starts and binds the slave service, then keeps the returned binder in a static field so that
 * disconnect can later tell the service to stop. connect must come before disconnect: until
 * onServiceConnected runs, the field is null and disconnect does nothing.
 */
package obbetra.filexpert.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import obbetra.filexpert.SlaveInterface;
import obbetra.filexpert.process.slave.SlaveService;

public class SlaveConnector {

    /**
     * Set only in onServiceConnected and cleared by disconnect; being static, it is shared by
     * every caller of this class.
     */
    private static SlaveInterface service;

    public static void disconnect() {
        if (service != null) {
            try {
                service.stopWork();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Cleared even when stopWork throws, so a second disconnect does nothing.
            service = null;
        }
    }

    public static void connect(Context context) {
        // Starting as well as binding keeps the service alive on its own, until its stopWork calls
        // stopSelf.
        context.startService(new Intent(context, SlaveService.class));
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.e("obbetra.filexpert:slave", "ServiceConnection");

                service = SlaveInterface.Stub.asInterface(binder);
                try {
                    service.startWork();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("obbetra.filexpert:slave", "onServiceDisconnected");
            }
        };
        context.bindService(new Intent(context, SlaveService.class), connection, Context.BIND_AUTO_CREATE);
    }
}
