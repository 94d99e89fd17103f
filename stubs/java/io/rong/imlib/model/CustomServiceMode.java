// Stand-in for RongCloud IMLib's io.rong.imlib.model.CustomServiceMode: who answers a customer-service chat.
package io.rong.imlib.model;

public enum CustomServiceMode {
    CUSTOM_SERVICE_MODE_NO_SERVICE, CUSTOM_SERVICE_MODE_ROBOT, CUSTOM_SERVICE_MODE_HUMAN,
    CUSTOM_SERVICE_MODE_ROBOT_FIRST, CUSTOM_SERVICE_MODE_HUMAN_FIRST
}
