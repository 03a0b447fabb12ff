package com.norsabex.app.utils;

import java.io.File;

/**
 * The avatar upload's body; ProgressRequestBodyImage.UploadCallbacks is the inherited interface.
 */
public class ProgressRequestBodyImage extends ProgressRequestBody {

    public ProgressRequestBodyImage(File file, String contentType, UploadCallbacks listener) {
        super(file, contentType, listener);
    }
}
