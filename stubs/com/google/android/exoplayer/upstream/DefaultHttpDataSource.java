package com.google.android.exoplayer.upstream;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ExoPlayer r1's DefaultHttpDataSource: the user agent and the request headers to send. */
public class DefaultHttpDataSource implements DataSource {
    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<String, String>();

    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate) {
        this.userAgent = userAgent;
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }
}
