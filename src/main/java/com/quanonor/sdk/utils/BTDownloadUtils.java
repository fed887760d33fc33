package com.quanonor.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载工具类；
 * 下载在 OkHttp 的线程中进行，所有回调都回到主线程。
 */
public class BTDownloadUtils {

    private static BTDownloadUtils sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so every listener call below runs on the main thread whatever
     * thread posts it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BTDownloadUtils() {
    }

    /**
     * Synchronized so concurrent first calls create one instance, and all downloads share one
     * OkHttpClient with its connection pool and threads.
     */
    public static synchronized BTDownloadUtils get() {
        if (sInstance == null) {
            sInstance = new BTDownloadUtils();
        }
        return sInstance;
    }

    /**
     * Downloads url into destDir/fileName (destDir is created when missing, an existing file is
     * overwritten). Progress is reported each time the whole percentage grows; a reply that is
     * not 2xx, like any I/O error, ends in onDownloadFailed.
     */
    public void download(String url, final String destDir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (final Exception e) {
            // A malformed url is refused by the builder before any request is made.
            mMainHandler.post(() -> listener.onDownloadFailed(e));
            return;
        }
        // enqueue runs the call on OkHttp's threads, and both callbacks arrive there; that is why
        // each listener call is posted.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final File file = save(response, destDir, fileName, listener);
                    // Posted only after save returns, once the stream is flushed and closed, so
                    // the listener sees the complete file.
                    mMainHandler.post(() -> listener.onDownloadSuccess(file));
                } catch (final Exception e) {
                    mMainHandler.post(() -> listener.onDownloadFailed(e));
                } finally {
                    // Closing in finally releases the connection whether save returned, threw, or
                    // never read the body.
                    response.close();
                }
            }
        });
    }

    private File save(Response response, String destDir, String fileName, final OnDownloadListener listener) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("download failed, HTTP " + response.code());
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("download failed, empty body");
        }
        File dir = new File(destDir);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir.getAbsolutePath());
        }
        File file = new File(dir, fileName);
        // contentLength is -1 when the server does not say; progress is then not reported.
        long total = body.contentLength();
        long sum = 0;
        int lastProgress = -1;
        byte[] buf = new byte[8192];
        // FileOutputStream truncates an existing file. If the transfer stops midway, the bytes
        // written so far stay on disk.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // Whole percent, rounded down: 4096 of 10000 bytes gives 40. sum * 100 is
                    // computed in long, so large files do not overflow.
                    final int progress = (int) (sum * 100 / total);
                    // One listener call per distinct percent, however many chunks arrive.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mMainHandler.post(() -> listener.onDownloading(progress));
                    }
                }
            }
            out.flush();
        }
        return file;
    }

    public interface OnDownloadListener {

        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
