package org.mapdb;

/**
 * Low level record storage
 */
public interface Engine {

    /**
     * Compacts storage.
     */
    void compact();

    <A> long put(A value, final Serializer<A> serializer);


    <A> A get(final long recid, final Serializer<A> serializer);


    <A> void update(final long recid, final A value,
                    final Serializer<A> serializer);


    <A> boolean compareAndSwap(final long recid, final A expectedOldValue,
                               final A newValue,
                               final Serializer<A> serializer);

    <A> void delete(final long recid, final Serializer<A> serializer);

    /**
     * Close the Engine. No other call is allowed
     */
    void close();

    boolean isClosed();


    boolean isReadOnly();

    /**
     * Commit changes done since last commit
     */
    void commit();


    /**
     * Revert changes done since last commit
     */
    void rollback() throws UnsupportedOperationException;
    
    
    /**
     * For MapDB internal use only.
     *
     * <p>Named objects (collections, configuration) are placed in Name Directory.</p>
     */
    long NAME_DIR_RECID = 1;


    /**
     * For MapDB internal use only.
     *
     * <p>Recid where the class catalog is serialized.</p>
     */
    long CLASS_INFO_RECID =  2;

    /**
     * Highest recid at the reserved end; NAME_DIR_RECID (1) and CLASS_INFO_RECID (2) both lie
     * within 1 to 7, so values placed here should stay above or equal to them.
     */
    long LAST_RESERVED_RECID = 7;

    void clearCache();

}
