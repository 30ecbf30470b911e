/*
 * Callback that receives a new start time for uploading error information.
 */
package com.telmelio.servermonitorplus.provider;

public interface IChangeUploadStartTime {
    public void onChangeStartTime(long upload_error_start_time);
}
