/*
 * Immutable result of comparing this app's version with one reported by a server, carrying the
 * comparison outcome and both version strings.
 */
package com.taltenor.apps.carexs.model.core;

public class VersionInfo {

    private final UpdateStatus status;
    private final String availableVersion;
    private final String thisVersion;

    /**
     * serverVersion is stored as availableVersion; thisVersion has no getter and appears only in
     * toString.
     */
    public VersionInfo(UpdateStatus status, String serverVersion, String thisVersion) {
        this.status = status;
        this.availableVersion = serverVersion;
        this.thisVersion = thisVersion;
    }

    public UpdateStatus getStatus() {
        return status;
    }

    public String getAvailableVersion() {
        return availableVersion;
    }

    @Override
    public String toString() {
        return  "{status=" + status +
                ", availableVersion='" + availableVersion + '\'' +
                ", thisVersion='" + thisVersion + '\'' +
                '}';
    }

    /**
     * The constructor takes the outcome as given; nothing in this class derives it from the
     * version strings.
     */
    public enum UpdateStatus {
        ALPHA,
        THE_SAME,
        NEW_PATCH,
        NEW_MINOR,
        NEW_MAJOR,
    }
}
