package com.quararex.storage.security;

/**
 * Credentials for the SNDA Cloud Storage service.
 */
public class SNDACredentials extends ProviderCredentials {

    /**
     * Constructs a credentials object.
     * 
     * @param accessKey
     *            the SNDA Access Key
     * @param secretKey
     *            the SNDA Secret Key
     */
    public SNDACredentials(String accessKey, String secretKey) {
        super(accessKey, secretKey);
    }

    @Override
    protected String getTypeName() {
        // Fixed type name. It stays the same for every pair of keys.
        return "regular";
    }

}
