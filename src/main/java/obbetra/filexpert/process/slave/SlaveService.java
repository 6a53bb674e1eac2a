/*
 * Exposes startWork and stopWork over a binder. Each call spawns a new thread so the binder call
 * returns at once: one starts the memory monitor task with the log DAO, the other cancels all
 * monitor tasks and then stops the service.
 */
package obbetra.filexpert.process.slave;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import obbetra.filexpert.SlaveInterface;
import obbetra.filexpert.common.MemoryMonitor;
import obbetra.filexpert.orm.manager.DaoManager;

public class SlaveService extends Service {

    private final SlaveInterface.Stub binder = new SlaveInterface.Stub() {
        @Override
        public void startWork() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MemoryMonitor.startTask(DaoManager.getLogDao(), true);
                }
            }).start();
        }

        @Override
        public void stopWork() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MemoryMonitor.cancelAll();
                    // Runs after cancelAll, so the tasks are cancelled before the service ends.
                    stopSelf();
                }
            }).start();

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
