package org.mapdb;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Stores binary data. 
 *
 */
public interface Store extends Engine {
    /**
     * Returns the highest recid in this store; some of the records may be deleted.
     */
    long getMaxRecid();

    ByteBuffer getRaw(long recid);

    Iterator<Long> getFreeRecids();

    /**
     * Takes bytes with no Serializer, so callers supply the stored form.
     */
    void updateRaw(long recid, ByteBuffer data);
}
