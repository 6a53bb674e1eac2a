/*
 * Keeps a cancel flag for each Long id so that one caller can ask the work registered under that
 * id to stop. add registers an id with a cleared flag, cancel sets it, isCanceld reads it and
 * remove drops the entry; every access to the map happens while holding the one lock. cancel and
 * isCanceld need add to have run first for that id, otherwise get returns null and the flag access
 * throws NullPointerException.
 */
package obbetra.filexpert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class GotoManager {
	
	
	private final ReentrantLock lock = new ReentrantLock();

	private class ThreadStatus {
		public boolean cancel;
		public ThreadStatus (){
			cancel=false;
		}
		
	}
	
	public Map<Long,ThreadStatus> ThreadStates = new HashMap<Long,ThreadStatus>() ;
	
	List<String> workingPath =Collections.synchronizedList(new ArrayList<String>());  
	
	public void add(Long id){
		lock.lock();
		try {
			ThreadStatus state = new ThreadStatus();
			ThreadStates.put(id, state);
		}finally {
			lock.unlock();
		}
	}
	
	public void remove(Long id){
		lock.lock();
		try {
			ThreadStates.remove(id);
		}
		finally {
			lock.unlock();
		}
	}
	
	public void cancel (Long id){
		lock.lock();
		try {
			ThreadStates.get(id).cancel = true;
		}
		finally {
			lock.unlock();
		}
	
	}
	
	public boolean isCanceld (Long id){
		lock.lock();
		try {
				return ThreadStates.get(id).cancel;
		}
		finally {
			lock.unlock();
		}	
	}
	
}
