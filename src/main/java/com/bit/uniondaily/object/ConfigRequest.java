/*
 * Holds one app id fixed at construction, with no accessors in this class.
 */
package com.bit.uniondaily.object;

public class ConfigRequest {

    private final String app_id;

    public ConfigRequest(String app_id) {
        this.app_id = app_id;
    }

}
