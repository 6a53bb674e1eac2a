/*
 * Holds three broadcast receivers that react identically to any broadcast they receive, by calling
 * SyncManager.initAutoSync(true) through recoverAssistService.
 */
package obbetra.filexpert.presenter.sync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import obbetra.filexpert.presenter.sync.SyncManager;

public class SyncRecoverReceiver {

    /**
     * Catches every Exception and logs it, so a failure in initAutoSync does not escape onReceive.
     */
    private static void recoverAssistService() {
        Log.e("SyncRecoverReceiver", "recoverAssistService");
        try {
            SyncManager.initAutoSync(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class PackageActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            recoverAssistService();
        }
    }


    public static class UserPresentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            recoverAssistService();
        }
    }

    public static class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            recoverAssistService();
        }
    }
}
