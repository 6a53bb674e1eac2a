/*
 * Forwards battery level changes and power connect and disconnect broadcasts to the listener given
 * to the constructor; the code that registers it decides which of the three actions arrive.
 */
package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {

    private BatteryListener listener;

    public interface  BatteryListener{
        void onBatteryLevelChanged(int level);
        void onPowerConnected();
        void onPowerDisconnected();
    }

    public BatteryReceiver(BatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, every broadcast is ignored.
        if(null!=intent&&null!=listener){
            switch (intent.getAction()){
                case Intent.ACTION_BATTERY_CHANGED:
                    // A missing level extra is reported as 100.
                    listener.onBatteryLevelChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL,100));
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    listener.onPowerConnected();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    listener.onPowerDisconnected();
                    break;
            }
        }
    }
}
