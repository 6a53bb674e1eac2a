/*
 * Callbacks that a BackgroudTask calls for start, work, end and cancel.
 */
package com.valvolio.java.BackgroudTask;

public interface BackgroudCallbacks {
	void onStart(BackgroudTask task);
	void doWork(BackgroudTask task);
	void onEnd(BackgroudTask task);
	void onCancel(BackgroudTask task);
}
