package com.quararex.storage.service;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Implementations authorize the request by changing it in place, since nothing is returned, and
 * must do so before it is sent.
 */
public interface CSRequestAuthorizer {
    /**
     * Authorize an outgoing HttpRequestBase object.
     * 
     * @param httpRequest
     *            the outgoing HTTP request to authorize
     * @throws Exception
     *             failure to successfully authorize the request
     */
    public void authorizeHttpRequest(HttpRequestBase httpRequest) throws Exception;
}
