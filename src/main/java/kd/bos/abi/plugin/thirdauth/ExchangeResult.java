/*
 * A mutable data holder with six string fields. Each has a public getter and setter that store and
 * return the value as given, with no checks, defaults or derived values, so a field reads null
 * until its setter runs. It has only the implicit no-argument constructor and bean-style
 * accessors, so it can be filled field by field from whatever maps the console's exchange response
 * onto it.
 */
package kd.bos.abi.plugin.thirdauth;

/**
 * Tokens that the console returns for a one-time code, with the base url that answered.
 */
public class ExchangeResult {

    private String accessToken;
    private String refreshToken;
    private String sysUserId;
    private String tenantId;
    private String userId;
    private String baseUrl;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getSysUserId() {
        return sysUserId;
    }

    public void setSysUserId(String sysUserId) {
        this.sysUserId = sysUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
