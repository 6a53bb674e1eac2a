/*
 * Holds one set of OAuth token data: access and refresh tokens, token type, expiry and issue
 * stamps, the account the tokens belong to, and a row id. Values are filled by the full
 * constructor or by setters and returned unchanged. Nothing here compares expiresAt with a clock
 * or refreshes anything.
 */
package obbetra.filexpert.orm.dao;

public class OAuthCredential {
    private Long id;
    /**
     * A plain String, and the class has no toString override, so printing the object shows only
     * Object's default identity text.
     */
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    /**
     * Boxed Long, null until set; its unit is whatever the caller stores.
     */
    private Long expiresAt;
    private Long issuedAt;
    private Long accountId;

    public OAuthCredential() {
    }

    /**
     * Stores the seven values in field order.
     */
    public OAuthCredential(final Long id, final String accessToken, final String refreshToken, final String tokenType, final Long expiresAt, final Long issuedAt, final Long accountId) {
        this.id = id;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.expiresAt = expiresAt;
        this.issuedAt = issuedAt;
        this.accountId = accountId;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setExpiresAt(final Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setIssuedAt(final Long issuedAt) {
        this.issuedAt = issuedAt;
    }

    public void setTokenType(final String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setAccountId(final Long accountId) {
        this.accountId = accountId;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public Long getIssuedAt() {
        return issuedAt;
    }

    public Long getAccountId() {
        return accountId;
    }
}
