/*
 * Callback contract reporting busy-state changes for sync and loading, and the outcome and count
 * of an upload.
 */
package com.taltenor.apps.carexs.model.core;

public interface ActionListener {

    enum UploadResult {
        INR_VALUE_UPLOADED,
        INR_VALUE_AND_TREATMENT_NOTICE_UPLOADED,
        INR_VALUE_UPLOADED_TREATMENT_NOTICE_FAILED
    }

    void onSyncChanged(boolean busy);
    void onLoadingChanged(boolean busy);
    void onUploadResult(UploadResult status, int allCount);

}
