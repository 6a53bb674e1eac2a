/*
 * Returns one of three singleton engines chosen by a type constant and records the requested type
 * in a static field, which the three isXRetrieval predicates read. An unrecognised type still
 * overwrites that field but yields null, so afterwards all three predicates report false.
 */
package obbetra.filexpert.search_engine;

import obbetra.filexpert.search_engine.engines.local.GeneralEngine;
import obbetra.filexpert.search_engine.engines.local.PreloadEngine;
import obbetra.filexpert.search_engine.engines.local.sql.SQLEngine;

public class SearchEngineFactory
{
	private static int curentType = -1;
	public final static int retrieval_sql = 0x01;
	public final static int retrieval_general = 0x02;
	public final static int retrieval_preload = 0x03;

	public static boolean isPreLoadRetrieval()
	{
		return curentType == retrieval_preload;
	}
	public static boolean isGeneralRetrieval()
	{
		return curentType == retrieval_general;
	}
	public static boolean isSQLRetrieval()
	{
		return curentType == retrieval_sql;
	}

	public static SearchEngine getEngineInstance(int retrievalType)
	{
		// Recorded before the switch, so the predicates reflect the latest request even when no
		// engine matches it.
		curentType = retrievalType; // update the current type
		SearchEngine out = null;
		switch(retrievalType)
		{
			case retrieval_sql:
				out = SQLEngine.getInstance();
				break;
			case retrieval_general:
				out = GeneralEngine.getInstance();
				break;
			case retrieval_preload:
				out = PreloadEngine.getInstance();
				break;
		}
		return out;
	}
}
