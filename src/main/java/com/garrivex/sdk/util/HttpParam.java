/*
 * Holds request parameters as a multimap whose keys, and the values under each key, are kept
 * sorted and free of duplicates, so iteration order does not depend on insertion order.
 */
package com.garrivex.sdk.util;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class HttpParam {
	private TreeMap<String, SortedSet<String>> wrappedMap;
	
	public HttpParam(){
		wrappedMap = new TreeMap<String, SortedSet<String>>();
	}
	
	public void put(String key, SortedSet<String> value){
		wrappedMap.put(key, value);
	}
	
	/**
	 * Creates the value set on first use; adding an existing value has no effect, e.g. putting "x"
	 * twice under "a" leaves size() at 1.
	 */
	public void put(String key, String value){
		SortedSet<String> values = wrappedMap.get(key);
		if(values == null){
			values = new TreeSet<String>();
			wrappedMap.put(key, values);
		}
		values.add(value);
	}
	
	/**
	 * Copies the other param's set references, not the values, so later changes to a shared set
	 * show in both objects.
	 */
	public void putAll(HttpParam param){
		String[] keys = param.keys();
		for(int i = 0; i < keys.length; i++){
			wrappedMap.put(keys[i], param.getValueSet(keys[i]));
		}
	}
	
	public String getFirst(String key){
		SortedSet<String> values = wrappedMap.get(key);
		if(values == null || values.isEmpty()) return null;
		return values.first();
	}
	
	public String[] getValues(String key){
		SortedSet<String> values = wrappedMap.get(key);
		if(values == null || values.isEmpty()) return null;
		return values.toArray(new String[0]);
	}
	
	public SortedSet<String> getValueSet(String key){
		return wrappedMap.get(key);
	}

	/**
	 * Counts values across all keys, whereas isEmpty checks keys only.
	 */
	public int size() {
		int count = 0;
		String key;
		for(Iterator<String> it = wrappedMap.keySet().iterator(); it.hasNext(); ){
			key = it.next();
			count += wrappedMap.get(key).size();
		}
		return count;
	}

	public boolean isEmpty() {
		return wrappedMap.isEmpty();
	}

	public void clear() {
		wrappedMap.clear();
	}

	public SortedSet<String> remove(String key) {
		return wrappedMap.remove(key);
	}
	
	public String[] keys(){
		return wrappedMap.keySet().toArray(new String[0]);
	}

	public boolean containsKey(String key) {
		return wrappedMap.containsKey(key);
	}
}
