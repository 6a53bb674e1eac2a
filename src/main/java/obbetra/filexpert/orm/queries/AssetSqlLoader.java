/*
 * Seeds a table from a bundled asset. init asks the inherited count() for the row total and, only
 * when it is zero or below, replays the SQL lines of appfolders.txt against the shared session
 * database. getAppFolderQueryBuilder gives callers the wrapper's query builder so they can read
 * those rows.
 */
package obbetra.filexpert.orm.queries;

import android.content.Context;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import obbetra.filexpert.orm.dao.base.DaoSessionHolder;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class AssetSqlLoader extends DaoWrapper {
  public AssetSqlLoader(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public QueryBuilder getAppFolderQueryBuilder() {
    return createQueryBuilder();
  }

  public void init(Context context) {
    long count = count();
    if (count <= 0) {
      loadFromAssets(context);
    }
  }

  // Runs every non-empty line of the asset as an SQL statement inside one transaction.
  public void loadFromAssets(Context context) {
    InputStream stream = null;
    BufferedReader reader = null;
    boolean inTransaction = false;
    try {
      stream = context.getAssets().open("appfolders.txt");
      reader = new BufferedReader(new InputStreamReader(stream));
      String line = null;
      DaoSessionHolder.getSession().getDatabase().beginTransaction();
      // Set only after beginTransaction returns, so the finally block calls endTransaction only
      // when a transaction was really opened.
      inTransaction = true;
      while ((line = reader.readLine()) != null) {
        if (line.length() > 0) {
          DaoSessionHolder.getSession().getDatabase().execSQL(line);
        }
      }
      // An exception from open, readLine or execSQL skips this call, so endTransaction rolls back
      // every statement already run; the error is only printed.
      DaoSessionHolder.getSession().getDatabase().setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
        }
      }
      if (inTransaction) {
        DaoSessionHolder.getSession().getDatabase().endTransaction();
      }
    }
  }
}
