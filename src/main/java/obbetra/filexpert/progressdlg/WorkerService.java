/*
 * Runs progress-dialog jobs on background threads inside an Android service whose running instance
 * and start intent are kept in static fields. After the service has been created, a caller
 * registers a job with attachWorkerAndLister and then calls startWork with the same number. The
 * job's thread then calls the worker's work and onFinish. Jobs stay in the map until removeTask,
 * and stopServiceIfNeeded stops the service only when the map is empty or the stop is forced.
 */
package obbetra.filexpert.progressdlg;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FileLister;

public class WorkerService extends Service {

	/**
	 * Set by onStart from the intent that started the service; stopServiceIfNeeded needs it to
	 * stop the service and does nothing while it is null.
	 */
	private static Intent startIntent;

	private static WorkerService workerservice;

	private FileLister lister;

	/**
	 * Created in onCreate, so methods that use it directly fail before then; only getServiceTask
	 * checks for null.
	 */
	private WeakHashMap<Integer, task> tasks;

	public WorkerService() {
	}

	public static WorkerService getInstance() {
		return workerservice;
	}

	public static Intent getStartIntent() {
		return startIntent;
	}

	public static Intent startService(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WorkerService.class);
		context.startService(intent);
		return intent;
	}

	public static void stopServiceIfNeeded(Context c, boolean bothStop,
			NotificationManager noticManage) {

		WorkerService service = getInstance();
		if (service != null) {
			int taskCount = service.getServiceTaskCount();
			// bothStop forces the stop even while jobs are registered, e.g. taskCount 2 with
			// bothStop true still stops and clears all notifications.
			if (taskCount == 0 || bothStop) {
				Intent startIntent = getStartIntent();
				if (startIntent != null) {
					c.stopService(startIntent);
					if (null != noticManage) {
						noticManage.cancelAll();
					}
				}
			}
		}
	}

	public void attachWorkerAndLister(FeProgressWorker worker_,
			int taskno_, FileLister lister_) {
		// One lister field serves all jobs, so each call replaces the lister that every job's
		// thread passes to work.
		lister = lister_;
		task newTask = new task();
		newTask.worker = worker_;
		newTask.started = new AtomicBoolean(false);
		newTask.inner = new InnerWorker(newTask);
		newTask.taskno = taskno_;
		newTask.key = Integer.valueOf(taskno_);
		tasks.put(newTask.key, newTask);
	}

	/**
	 * 根据TaskNo获取对应的task
	 * 
	 * @param taskno
	 * @return 对应的task，没有则为null
	 */
	public task getServiceTask(int taskno) {
		return tasks == null ? null : tasks.get(taskno);
	}

	public int getServiceTaskCount() {
		return tasks.size();
	}

	/**
	 * 从tasks中删除该task
	 * 
	 * @param taskno_
	 */
	public void removeTask(int taskno_) {
		this.tasks.remove(taskno_);
	}

	/**
	 * 任务启动，找不到该task时返回false
	 * @param taskno_
	 */
	public boolean startWork(int taskno_) {
		task ts = this.getServiceTask(taskno_);
		boolean b = true;
		if (ts == null) {
			b = false;
		} else {
			// started is set before the thread starts, so its wait loop ends at once.
			ts.started.set(true);
			ts.inner.start();
		}

		return b;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tasks = new WeakHashMap<Integer, WorkerService.task>();
		workerservice = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startIntent = intent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		workerservice = null;
	}

	public class task {
		/**
		 * 任务编号
		 */
		public int taskno;

		// The map key, held here so the entry stays until removeTask.
		private Integer key;

		public InnerWorker inner;
		/**
		 * 表示任务线程是否启动，默认false
		 */
		public AtomicBoolean started;
		/**
		 * 进度条worker
		 */
		public FeProgressWorker worker;
	}

	private class InnerWorker extends Thread {
		private task me;

		public InnerWorker(task t) {
			this.me = t;
		}

		@Override
		public void run() {
			super.run();
			// 等待启动
			while (!me.started.get()) {

			}

			if (me.worker != null) {
				me.worker.work(lister);
				me.worker.onFinish();
			}

			// Reset after the job ends; the task itself stays in the map until removeTask.
			me.started.set(false);
		}
	}
}
