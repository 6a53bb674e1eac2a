package com.quararex.storage.security;

/**
 * Holds the access key and secret key used for a Cloud Storage service
 * account.
 */
public abstract class ProviderCredentials {

    /**
     * Separates the access key from the secret key in getDataToEncrypt. A key that contains a
     * newline makes the joined text impossible to split back.
     */
    protected static final String V3_KEYS_DELIMITER = "\n";

    protected String accessKey = null;
    protected String secretKey = null;

    /**
     * Constructs a credentials object with an access key and a secret key, which
     * can be used to sign service requests.
     * 
     * @param accessKey
     *            an identifier for the account
     * @param secretKey
     *            the secret key associated with the account
     */
    public ProviderCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * @return the access key associated with this credentials object.
     */
    public String getAccessKey() {
        return this.accessKey;
    }

    /**
     * @return the secret key associated with this credentials object.
     */
    public String getSecretKey() {
        return this.secretKey;
    }

    /**
     * This method provides a String format of the credentials suitable for use
     * in log messages.
     * 
     * @return a String containing the access key, with the secret key masked.
     */
    public String getLogString() {
        // Only the access key is shown. The secret is always replaced by four asterisks, and a
        // null access key prints as "null".
        StringBuffer logString = new StringBuffer();
        logString.append(getAccessKey()).append(" : ").append("****");
        return logString.toString();
    }

    /**
     * Returns the access key and the secret key, separated by
     * {@link #V3_KEYS_DELIMITER}, as the data to encrypt.
     * 
     * @return a String to encrypt.
     */
    protected String getDataToEncrypt() {
        // Access key "AK" and secret "SK" give "AK\nSK". A null key appears as the text "null".
        StringBuffer data = new StringBuffer();
        data.append(getAccessKey());
        data.append(V3_KEYS_DELIMITER);
        data.append(getSecretKey());
        return data.toString();
    }

    /**
     * Each subclass supplies a fixed name for its credential type.
     */
    protected abstract String getTypeName();
}
