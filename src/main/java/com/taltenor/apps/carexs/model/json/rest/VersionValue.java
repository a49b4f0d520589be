package com.taltenor.apps.carexs.model.json.rest;

/**
 * An available app version, such as "1.2.3".
 */
public class VersionValue {
    private String version;

    public String getVersion() { return version; }
}
