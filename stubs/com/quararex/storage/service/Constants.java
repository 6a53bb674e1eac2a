// Stand-in for the SNDA Cloud Storage Java SDK (com.quararex.storage): the constants its REST service reads.
package com.quararex.storage.service;

public class Constants {
    /** Storage host; the property "snda.storage.host" points it elsewhere (tests: this machine). */
    public static final String CS_DEFAULT_HOSTNAME = System.getProperty("snda.storage.host", "storage.grandcloud.cn");
}
