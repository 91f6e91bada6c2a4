/*
 * Host callbacks for attachments: report an error, supply a login prompt helper, and upload file
 * URIs with a message, optionally with a mode, reporting through a JSON callback.
 */
package app.follow.ui;

import android.net.Uri;

import app.api2.JsonResponseCallback;

import com.zenvalio.core.util.SnackbarHelper;

public interface MediaAttachmentHost {
    void showError(String message);
    SnackbarHelper getLoginPrompt();
    void uploadFiles(String message, Uri[] fileUris, JsonResponseCallback responseCallback);
    void uploadFilesWithMode(String message, int mode, Uri[] fileUris, JsonResponseCallback responseCallback);
}
