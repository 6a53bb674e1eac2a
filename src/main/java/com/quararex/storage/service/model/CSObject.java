package com.quararex.storage.service.model;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;

/*
 * Stores data about an object held By Cloud Storage Service.
 * <p>An object is composed of:
 * <ul><li>metadata: name-value pairs providing information about the object.</li>
 * <li>data: any type of data stored as the object's content</li>
 *
 */
public class CSObject extends StorageObject implements Cloneable {

    /**
     * Leaves the key, bucket and data unset until they are assigned later.
     */
    public CSObject() {
    }

    /**
     * Constructs an object in memory using the data contained in a given file.
     *
     * @param csBucket
     *            the bucket to which this object belongs.
     * @param file
     *            a file containing data for this object.
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public CSObject(CSBucket csBucket, FeLogicFile file) throws NoSuchAlgorithmException, IOException {
        super(file);
        // A null bucket leaves bucketName null, and toString then prints "<Unknown>".
        if (csBucket != null)
            this.bucketName = csBucket.getName();
    }

    /**
     * Constructs an object in memory using the data contained in a given file.
     *
     * @param file
     *            a file containing data for this object.
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public CSObject(FeLogicFile file) throws NoSuchAlgorithmException, IOException {
        super(file);
    }

    /**
     * Constructs an object with a String containing the object's data.
     *
     * @param csBucket
     *            bucket to which this object belongs.
     * @param key
     *            the key identifying this object.
     * @param dataString
     *            a String containing data for this object.
     */
    public CSObject(CSBucket csBucket, String key, String dataString) throws NoSuchAlgorithmException, IOException {
        super(key, dataString);
        if (csBucket != null)
            this.bucketName = csBucket.getName();
    }

    /**
     * Constructs an object with a String containing the object's data.
     *
     * @param key
     *            the key identifying this object.
     * @param dataString
     *            a String containing data for this object.
     */
    public CSObject(String key, String dataString) throws NoSuchAlgorithmException, IOException {
        super(key, dataString);
    }

    /**
     * Constructs an object with a byte array containing the object's data.
     *
     * @param key
     *            the key identifying this object.
     * @param data
     *            a byte array containing data for this object.
     */
    public CSObject(String key, byte[] data) throws NoSuchAlgorithmException, IOException {
        super(key, data);
    }

    /**
     * Constructs an object and assumes the object's data will be set later.
     *
     * @param key
     *            the key identifying this object.
     */
    public CSObject(String key) {
        super(key);
    }

    /**
     * Constructs an object and assumes the object's data will be set later.
     *
     * @param csBucket
     *            bucket to which this object belongs.
     * @param key
     *            the key identifying this object.
     */
    public CSObject(CSBucket csBucket, String key) {
        super(key);
        if (csBucket != null)
            this.bucketName = csBucket.getName();
    }

    @Override
    public String toString() {
        // Prints the stream object itself, not its content, so calling toString never reads data.
        return "CSObject [key=" + this.getKey() +
                ", bucket=" + (this.bucketName != null? this.bucketName : "<Unknown>") +
                ", lastModified=" + this.getLastModifiedDate() +
                ", dataInputStream=" + this.dataInputStream +
                ", Metadata=" + this.getMetadataMap() +
                "]";
    }

    @Override
    public Object clone() {
        // The copy starts from new CSObject(key) rather than super.clone(). Only the fields set
        // below and the metadata are carried over.
        CSObject obj = new CSObject(this.getKey());
        obj.bucketName = this.bucketName;
        // The original and the copy share the same stream object, so a read through one also
        // advances the other.
        obj.dataInputStream = this.dataInputStream;
        obj.isMetadataComplete = this.isMetadataComplete;
        obj.dataInputFile = this.dataInputFile;
        obj.addAllMetadata(this.getMetadataMap());
        return obj;
    }

    /**
     * Utility method that will cast an entire array of StorageObjects
     * to an array of CSObjects.
     *
     * @param objects
     * @return
     *         a CSObject array.
     */
    public static CSObject[] cast(StorageObject[] objects) {
        // Every element must really be a CSObject, or a ClassCastException is thrown. Null
        // elements stay null, an empty array gives an empty result, and a null array throws
        // NullPointerException.
        List<CSObject> csObjects = new ArrayList<CSObject>();
        for (StorageObject object : objects) {
            csObjects.add((CSObject) object);
        }
        return csObjects.toArray(new CSObject[csObjects.size()]);
    }
}
