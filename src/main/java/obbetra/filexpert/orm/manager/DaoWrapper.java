/*
 * Forwards calls to one greenDAO AbstractDao. The single and list insert, insert-or-replace and
 * single update calls print and swallow any exception, so a failed write returns normally. delete,
 * deleteAll, updateInTx, loadAll and count let exceptions reach the caller.
 */
package obbetra.filexpert.orm.manager;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DaoWrapper {
    private AbstractDao mDao;

    public DaoWrapper(AbstractDao dao) {
        mDao = dao;
    }

    public void delete(Object o) {
        mDao.delete(o);
    }

    /**
     * Replaces any row with the same key, so a repeated save of one entity leaves a single row.
     */
    public void insertOrReplace(Object entity) {
        try {
            mDao.insertOrReplace(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertOrReplaceAll(List entities) {
        try {
            mDao.insertOrReplaceInTx(entities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * insertInTx does not replace, so a duplicate key makes it throw; the exception is printed and
     * then ignored.
     */
    public void insertAll(List entities) {
        try {
            mDao.insertInTx(entities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save and saveInTx insert the row or replace the one with the same key; saveAll does so for
     * a list in one transaction.
     */
    public void save(Object entity) {
        insertOrReplace(entity);
    }

    public void saveInTx(Object entity) {
        insertOrReplace(entity);
    }

    public void saveAll(List entities) {
        insertOrReplaceAll(entities);
    }

    public void insertInTx(List entities) {
        insertAll(entities);
    }

    public void insert(Object entity) {
        try {
            mDao.insert(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(Object entity) {
        try {
            mDao.update(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike update, this call has no catch, so a failure reaches the caller.
     */
    public void updateInTx(List entities) {
        mDao.updateInTx(entities);
    }

    public List filterList(List oldList) {
        return null;
    }

    public List loadAll() {
        return mDao.loadAll();
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    public QueryBuilder createQueryBuilder() {
        return mDao.queryBuilder();
    }

    public QueryBuilder queryBuilder() {
        return mDao.queryBuilder();
    }

    /**
     * True when the DAO has no database or its database is no longer open; a caller can use this
     * to decide when to build a new wrapper.
     */
    public boolean isClosed() {
        return (mDao.getDatabase() == null || !mDao.getDatabase().isOpen());
    }

    public long count() {

        return mDao.count();
    }
}
