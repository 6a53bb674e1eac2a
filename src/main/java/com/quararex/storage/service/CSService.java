package com.quararex.storage.service;

import com.quararex.storage.security.ProviderCredentials;
import com.quararex.storage.service.impl.rest.httpclient.RestStorageService;

/**
 * Base class for the Cloud Storage service.
 */
public abstract class CSService extends RestStorageService {

    /**
     * Constructs the service with credentials used to sign/encrypt service
     * requests and responses.
     * 
     * @param credentials
     *            the access key and secret key.
     */
    public CSService(ProviderCredentials credentials) {
        // Credentials go straight to RestStorageService. This class adds only this constructor and
        // stays abstract.
        super(credentials);
    }

}
