// Stand-in for RongCloud IMLib's io.rong.imlib.CustomServiceConfig: the settings of a started
// customer-service session.
package io.rong.imlib;

public class CustomServiceConfig {
    public String customServiceId;

    public CustomServiceConfig(String customServiceId) {
        this.customServiceId = customServiceId;
    }
}
