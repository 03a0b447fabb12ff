/*
 * Streams a file as an OkHttp request body in 8 KB chunks, counts the bytes written and posts
 * progress, error and finish notices to the listener through a main-looper Handler, so the
 * listener may touch views whatever thread OkHttp writes on.
 */
package com.norsabex.app.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Sends a file and reports on the main thread the percent written, then onFinish, or onError when
 * reading or writing fails. A null content type sends no Content-Type.
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    private final File mFile;
    private final String mContentType;
    private final UploadCallbacks mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener) {
        mFile = file;
        mContentType = contentType;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mContentType == null ? null : MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = mFile.length(), done = 0;
        // Starts below any real percent, so the first chunk always reports.
        int last = -1;
        byte[] buffer = new byte[8192];
        try (FileInputStream in = new FileInputStream(mFile)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                sink.write(buffer, 0, n);
                done += n;
                // Dividing by the larger of total and done keeps the percent at most 100 should
                // the file grow after total was read; for example 4096 of 16384 bytes gives 25.
                final int percent = (int) (100 * done / Math.max(total, done));
                if (percent != last) {
                    last = percent;
                    mHandler.post(() -> mListener.onProgressUpdate(percent));
                }
            }
        } catch (IOException e) {
            mHandler.post(mListener::onError);
            // Rethrown so that OkHttp fails the call as well; onFinish is not posted on this path.
            throw e;
        }
        mHandler.post(mListener::onFinish);
    }
}
