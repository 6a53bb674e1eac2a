// Stand-in for the SNDA Cloud Storage Java SDK (com.quararex.storage): an object's key, bucket, metadata and data.
package com.quararex.storage.service.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import obbetra.filexpert.dataprovider.FeLogicFile;

public class StorageObject {
    protected String key;
    protected String bucketName;
    protected InputStream dataInputStream;
    protected boolean isMetadataComplete;
    protected FeLogicFile dataInputFile;
    private final Map<String, Object> metadata = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public StorageObject() {
    }

    public StorageObject(String key) {
        this.key = key;
    }

    public StorageObject(FeLogicFile file) {
        this(file.getName());
        dataInputFile = file;
        setContentLength(file.length());
        metadata.put("Last-Modified", new Date(file.lastModified()));
    }

    public StorageObject(String key, byte[] data) {
        this(key);
        dataInputStream = new ByteArrayInputStream(data);
        setContentLength(data.length);
    }

    public StorageObject(String key, String dataString) throws java.io.IOException {
        this(key, dataString.getBytes("UTF-8"));
        setContentType("text/plain; charset=utf-8");
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public void setContentType(String type) { metadata.put("Content-Type", type); }
    public String getContentType() { return (String) metadata.get("Content-Type"); }
    public void setContentLength(long length) { metadata.put("Content-Length", String.valueOf(length)); }
    public long getContentLength() {
        Object v = metadata.get("Content-Length");
        return v == null ? -1 : Long.parseLong(v.toString());
    }
    public Date getLastModifiedDate() { return (Date) metadata.get("Last-Modified"); }
    public void setDataInputStream(InputStream in) { dataInputStream = in; dataInputFile = null; }

    /** The data: the stream set last, else the file's. */
    public InputStream getDataInputStream() {
        if (dataInputStream == null && dataInputFile != null)
            dataInputStream = dataInputFile.getInputStream();
        return dataInputStream;
    }

    public void addMetadata(String name, Object value) { metadata.put(name, value); }
    public void addAllMetadata(Map<String, Object> map) { metadata.putAll(map); }
    public Map<String, Object> getMetadataMap() { return metadata; }
}
