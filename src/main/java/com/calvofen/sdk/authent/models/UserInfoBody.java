/*
 * Body for the identify call, with every field sent as-is. The public constructor fills name,
 * externalId, avatarUrl and sdkVersion, while deviceType, deviceIdentifier and devicePushToken
 * start null and must be assigned directly on the public fields.
 */
package com.calvofen.sdk.authent.models;

public class UserInfoBody {
    public String name;
    public String externalId;
    public String avatarUrl;
    public DeviceType deviceType;
    public String deviceIdentifier;
    public String devicePushToken;
    public String sdkVersion;

    /**
     * Private, so code outside the class has to use the four-argument constructor.
     */
    private UserInfoBody() {
    }

    public UserInfoBody(String name, String externalId, String avatarUrl, String sdkVersion) {
        this();
        this.name = name;
        this.externalId = externalId;
        this.avatarUrl = avatarUrl;
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "name='" + name + '\'' +
                ", externalId='" + externalId + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", deviceType=" + deviceType +
                ", deviceIdentifier='" + deviceIdentifier + '\'' +
                ", devicePushToken='" + devicePushToken + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                '}';
    }
}
