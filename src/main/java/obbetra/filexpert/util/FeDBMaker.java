/*
 * Lazily opens one shared MapDB file database in the temp directory, reopening it whenever it is
 * closed; exitFeProcess commits pending changes only while it is open.
 */
package obbetra.filexpert.util;

import java.io.File;

import org.mapdb.DB;
import org.mapdb.DBMaker;

public class FeDBMaker {

	private static DB db = null;
	private static FeDBMaker ownDBMaker = null;
	private static File file = null;
	
	public static FeDBMaker getInstance(){
		if(ownDBMaker == null){
			ownDBMaker = new FeDBMaker();
		}
		// Checked on every call, so a closed database is reopened from the same file.
		if(db == null || db.isClosed()){
			initDB();
		}
		return ownDBMaker;
	}
	
	public DB getDB(){
		return db;
	}
	
	private static void initDB(){
		file =new File(FeUtil.getTempDirName() + "/" + "filexpert.dat");
		DBMaker dbMaker = DBMaker.newFileDB(file);
		dbMaker.randomAccessFileEnable();
		dbMaker.closeOnJvmShutdown();
		db = dbMaker.make();
	}
	
	public void exitFeProcess(){
		// Returns without committing if no database has been opened, its file has been deleted, or
		// it is closed.
		if(file == null
				|| !file.exists()
				|| db == null
				|| db.isClosed()){
			return ;
		}
		
		db.commit();
	}
}
