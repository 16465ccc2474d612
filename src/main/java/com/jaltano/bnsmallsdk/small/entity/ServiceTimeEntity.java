/*
 * Gson target that holds the service_time string returned by getServiceTime.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 服务器时间（RC4加密后Base64）
 */
public class ServiceTimeEntity {

    private String service_time;

    public String getService_time() {
        return service_time;
    }
}
