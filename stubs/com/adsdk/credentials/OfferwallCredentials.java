// Stand-in for the ad SDK's credentials (com.adsdk.credentials.OfferwallCredentials, outside code).
package com.adsdk.credentials;

public final class OfferwallCredentials {

    private final String appId;
    private final String userId;
    private final String securityToken;

    public OfferwallCredentials(String appId, String userId, String securityToken) {
        this.appId = appId;
        this.userId = userId;
        this.securityToken = securityToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
