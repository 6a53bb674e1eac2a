/*
 * Scans the phone's local subnet for hosts that answer a pluggable probe, reporting progress and
 * each hit through the listener. work builds the queue of candidate addresses, with one
 * searchResult each, and starts 20 searchWorker threads. Each thread pulls addresses through getIP
 * and runs the probe on them. work then polls the results map and reports each finished address
 * exactly once. The address queue is shared under the iplock spin flag. cancelAi, set by onCancel,
 * stops both the workers and the polling loop.
 */
package obbetra.filexpert.batch;

import android.content.Context;

import valvolio.java.NetworkSearch.NetworkSearchListener;
import valvolio.java.NetworkSearch.NetworkSearchMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.util.NetworkUtil;

public class NetworkServerFinder extends FeProgressWorker
{
	private NetworkSearchListener listener;
	private NetworkSearchMethod method;
	private String phone_ip;
	private AtomicBoolean cancelAi;
	public int type;
	
	/**
	 * Keyed by address; a worker sets processed after storing result, and the polling loop sets
	 * accessed once it has reported the entry, so nothing is reported twice.
	 */
	private ConcurrentHashMap <String, searchResult> results;
	private List<String> ips;
	/**
	 * Used as a spin lock around ips: only the caller that flips it from false to true may touch
	 * the list.
	 */
	public AtomicBoolean iplock;
	
	private class searchWorker extends Thread
	{
		public void run()
		{
			super.run();
			try
			{while(!cancelAi.get())/*这里如果不判断cancel标志的话，就肯定要方法扫完256个IP,而不管是否被终止。*/
			{
				// A null address means the queue is drained, so this thread ends.
				String ip = getIP();
				if(ip == null)
					return;
				
				searchResult sr = results.get(ip);
				
				// An exception while probing still marks the address as processed.
				try
				{
				listener.BeforeDetect(ip);
				
				sr.result = method.searchMethod(ip, 0);
				
				listener.AfterDetect(ip);
				}catch(Exception e){
				}
				
				// Setting this atomic flag after writing result makes the result visible to the
				// polling thread once it sees processed as true.
				sr.processed.set(true);
			}
			}catch(Exception eeeeee){
				
			}
		}
	}
	
	public String getIP()
	{
		 // Busy-waits until this caller owns the flag; the ArrayList itself is not synchronized.
		 while(!iplock.compareAndSet(false, true))
			 ;
		String ip;
		if(ips.isEmpty())
			ip = null;
		else
		{
			ip = ips.get(0);
			ips.remove(0);
		}
		iplock.set(false);
	    return ip;
	}
	public class searchResult
	{
		public boolean result = false;
		public AtomicBoolean processed = new AtomicBoolean(false);
		public AtomicBoolean accessed = new AtomicBoolean(false);
	}
	
	public NetworkServerFinder(NetworkSearchListener listen, NetworkSearchMethod method)
	{
		this.listener = listen;
		this.method = method;;
		phone_ip = NetworkUtil.getLocalIpAddress();
		cancelAi = new AtomicBoolean(false);
		results =new ConcurrentHashMap <String, searchResult> ();
		ips= new ArrayList<String>();
		iplock = new AtomicBoolean(false);
	}
	
	
	@Override
	public void onBackgroud() {
		
		
	}

	@Override
	public void work(Context ctx) {
		
		// With no usable local address, nothing is scanned and the listener gets no finish
		// callback.
		if(!phone_ip.equals("localhost"))
		{
			String ip_base = phone_ip.substring(0, phone_ip.lastIndexOf("."));
			updateProgressMax(254);
			updateProgressText(ctx.getString(R.string.smb_server_search));
				
			for(int i =0; i<255; i++)
			{	
				if(cancelAi.get()) return;
				String ip = ip_base+"."+Integer.toString(i);
				if(!ip.equals(phone_ip))
					{ips.add(ip);
					searchResult sr = new searchResult();
					results.put(ip, sr);
					}
			}	
			
	
			for(int i = 0; i< 20; i++)
			{
				if(cancelAi.get()) return;
				searchWorker sw = new searchWorker();
				sw.start();
			}
			

			updateProgressText("Searching...");
			
			// Counts reported entries from 1; with 254 entries the loop exits when progress
			// reaches 255, meaning every address was reported.
			int progress = 1;
			do{
				for(int i =0; i<255; i++)
				{	
					if(cancelAi.get()) return;
					String ip = ip_base+"."+Integer.toString(i);
					if(!ip.equals(phone_ip))
						{
						searchResult sr = results.get(ip);
						if(sr.processed.get() && (!sr.accessed.get())) 
						{
							updateProgressValue(progress);
							updateProgressText(ip);
							if(sr.result)
								listener.onDeviceFound(ip);
							
							if(listener.isViewUpdateNeeded())
							{
							// The context must be a FileLister, and the view is refreshed only
							// when its mRunningMode is 3.
							FileLister mainview = (FileLister) ctx;
							if(mainview.mRunningMode ==3)
								{
								updateView();
								}
							}
							sr.accessed.set(true);
							progress++;
						}
						}
				}
				
			}while(progress <= results.size());
			
			// Only reached after every entry is reported; cancellation returns earlier and skips
			// this cleanup.
			listener.onSearchFinish();
			results.clear();
			results = null;
			ips.clear();
			ips = null;
			iplock = null;
			FeUtil.gc();
		}
	}
	@Override
	public void onCancel() {
		cancelAi.set(true);

	}
	@Override
	public void onFinish() {

	}

}
