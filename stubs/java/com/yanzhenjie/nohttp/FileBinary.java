// Stand-in for the NoHttp library (not the real one): a file sent as one part of a
// multipart/form-data body. While it is written it reports onStart, onProgress (whole percents),
// then onFinish, or onError / onCancel, to its OnUploadListener on the main looper. cancel() stops
// the writing at the next chunk (or before it starts): onCancel, and the request that carries it
// fails (onFailed, not tried again).
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBinary {
    private final File mFile;
    private int mWhat;
    private OnUploadListener mListener;
    private volatile boolean mCanceled;

    public FileBinary(File file) {
        mFile = file;
    }

    public void setUploadListener(int what, OnUploadListener listener) {
        mWhat = what;
        mListener = listener;
    }

    public void cancel() {
        mCanceled = true;
    }

    boolean isCanceled() {
        return mCanceled;
    }

    File getFile() {
        return mFile;
    }

    /**
     * Writes the file's bytes to the request body (on a worker thread).
     */
    void writeTo(OutputStream out) throws IOException {
        if (mCanceled) {
            deliver(3, -1, null);
            throw new IOException("Upload canceled: " + mFile);
        }
        deliver(0, -1, null);
        long total = mFile.length();
        long done = 0;
        int last = -1;
        try (InputStream in = new FileInputStream(mFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (mCanceled) {
                    deliver(3, -1, null);
                    throw new IOException("Upload canceled: " + mFile);
                }
                out.write(buffer, 0, count);
                done += count;
                int progress = (int) (done * 100 / Math.max(total, 1));
                if (progress != last) {
                    last = progress;
                    deliver(1, progress, null);
                }
            }
        } catch (IOException e) {
            if (!mCanceled) {
                deliver(4, -1, e);
            }
            throw e;
        }
        if (last != 100) {
            deliver(1, 100, null);
        }
        deliver(2, -1, null);
    }

    /**
     * event: 0 start, 1 progress, 2 finish, 3 cancel, 4 error.
     */
    private void deliver(final int event, final int progress, final Exception error) {
        final OnUploadListener listener = mListener;
        if (listener == null) {
            return;
        }
        final int what = mWhat;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0: listener.onStart(what); break;
                    case 1: listener.onProgress(what, progress); break;
                    case 2: listener.onFinish(what); break;
                    case 3: listener.onCancel(what); break;
                    default: listener.onError(what, error); break;
                }
            }
        });
    }
}
