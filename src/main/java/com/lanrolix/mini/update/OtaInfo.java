package com.lanrolix.mini.update;

/**
 * The server's answer to update/getVersionInfo: the newest version it offers. The field name is
 * the JSON key.
 */
public class OtaInfo {
    private String versionName;

    public String getVersionName() {
        return versionName;
    }
}
