/*
 * Callback fired to begin uploading error information.
 */
package com.telmelio.servermonitorplus.provider;

public interface IStartUploadErrorInfoListener {
    public void onStartUploadErrorInfo();
}
