// Stand-in for the SNDA Cloud Storage Java SDK (com.quararex.storage): a bucket, known by its name.
package com.quararex.storage.service.model;

public class CSBucket {
    private final String name;

    public CSBucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
