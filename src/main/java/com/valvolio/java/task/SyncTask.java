/*
 * Blocks the caller until goOn is called on the same instance. The runnable can run on a new
 * thread, which releases itself (execute) or must be released by someone else (waitFor), or it can
 * run on the caller's thread (waitInCurrentThread).
 */
package com.valvolio.java.task;

public class SyncTask {
	private Runnable mRunnable;
	private boolean released;
	
	public SyncTask() {
	}
	
	public SyncTask(Runnable runnable) {
		mRunnable = runnable;
	}
	
	public void setRunnable(Runnable runnable) {
		mRunnable = runnable;
	}
	
	/**
	 * The caller holds the monitor while waiting, and wait releases it so the worker's goOn can
	 * acquire it.
	 */
	public synchronized void execute() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (mRunnable != null) {
					mRunnable.run();
				}
				goOn();
			};
		}.start();
		
		
		waitUntilReleased();
	}
	
	/**
	 * Unlike execute, this does not call goOn, so another party must release the caller.
	 */
	public synchronized void waitFor() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (mRunnable != null) {
					mRunnable.run();
				}
			};
		}.start();
		
		
		waitUntilReleased();
	}
	
	/**
	 * The runnable runs synchronously, so only goOn from another thread can end the wait.
	 */
	public synchronized void waitInCurrentThread() {
		if (mRunnable != null) {
			mRunnable.run();
		}
		
		
		waitUntilReleased();
	}
	
	// Waits until goOn() has been called; an interrupt does not end the wait but is kept.
	private void waitUntilReleased() {
		boolean interrupted = false;
		while (!released) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
	
	public synchronized void goOn() {
		// released is never reset, so after the first goOn every later wait on this instance
		// returns at once.
		released = true;
		notify();
	}
}
