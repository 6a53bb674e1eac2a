package com.quararex.storage.service.impl.rest.httpclient;

import com.quararex.storage.security.ProviderCredentials;
import com.quararex.storage.service.CSService;
import com.quararex.storage.service.Constants;

/**
 * Implementation of CSService configured to work with the SNDA Cloud Storage
 * REST interface.
 */
public class RestCSService extends CSService {

    /**
     * Every metadata header starts with x-snda-meta-, which also begins with the general x-snda-
     * header prefix.
     */
    private static final String SNDA_SIGNATURE_IDENTIFIER = "SNDA";
    private static final String SNDA_REST_METADATA_PREFIX = "x-snda-meta-";
    private static final String SNDA_REST_HEADER_PREFIX = "x-snda-";

    public RestCSService(ProviderCredentials credentials) {
        super(credentials);
    }

    /**
     * {@inheritDoc} Returns {@link #SNDA_REST_HEADER_PREFIX}.
     */
    @Override
    public String getRestHeaderPrefix() {
        return SNDA_REST_HEADER_PREFIX;
    }

    /**
     * {@inheritDoc} Returns {@link #SNDA_REST_METADATA_PREFIX}.
     */
    @Override
    public String getRestMetadataPrefix() {
        return SNDA_REST_METADATA_PREFIX;
    }

    /**
     * {@inheritDoc} Returns {@link #SNDA_SIGNATURE_IDENTIFIER}.
     */
    @Override
    protected String getSignatureIdentifier() {
        return SNDA_SIGNATURE_IDENTIFIER;
    }

    /**
     * {@inheritDoc} Returns the default HTTP port, <tt>80</tt>.
     */
    @Override
    protected int getHttpPort() {
        // The ports are fixed. Only the endpoint below decides which host is used.
        return 80;
    }

    /**
     * {@inheritDoc} Returns the default HTTPS port, <tt>443</tt>.
     */
    @Override
    protected int getHttpsPort() {
        return 443;
    }

    @Override
    public String getEndpoint() {
        // Always the default host from Constants. No instance can point elsewhere.
        return Constants.CS_DEFAULT_HOSTNAME;
    }

}
