/*
 * Wraps the native "fastfind" library, which is loaded once when the class initializes. Native
 * code pushes found paths into a static stack through addSearchFiles, and parseResults reads a
 * results file with one path per line.
 */
package com.valvolio.fastfind;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FastFileFinder
{
	public static final int SEARCH_SUCCESS = 1;
	
	/**
	 * One stack is shared by every search, and nothing in this class clears it, so results from
	 * later searches pile on top of earlier ones.
	 */
	private static Stack<String> filesResults = new Stack<String>();
	
	static
	{
		System.loadLibrary("fastfind");
	}
	
	public static Stack<String> getResults() {
		return filesResults;
	}
	
	/**
	 * Pushes only the first len entries, so the last file pushed ends up on top. A len larger than
	 * the array throws ArrayIndexOutOfBoundsException.
	 */
	public static void addSearchFiles(String[] files, int len) {
		for (int i=0;i<len;i++) {
			filesResults.push(files[i]);
		}
	}
	
	public static List<String> parseResults(String file) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String fpath;
		List<String> results = new ArrayList<String>();
		while ((fpath=reader.readLine()) != null) {
			results.add(fpath);
		}
		reader.close();
		return results;
	}
	
	/**
	 * 
	 * @param the_dir the directory to search files
	 */
	public static native int filefinder(String the_dir, String[] filenames, boolean exact_match);
	
}
