// Stand-in for the azhon app-update library's DownloadManager: downloads the apk URL into the app's cache directory on a background thread.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    private Context context;
    private String apkName = "update.apk", apkUrl;
    private int smallIcon;
    private volatile File downloadedFile;
    private volatile Exception error;
    private Thread thread;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context);
        else instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    /**
     * The library uses smallIcon for the download notification, while this stub only stores it.
     */
    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /**
     * The library downloads through its own service with a notification and then offers the apk
     * for install. This stub only copies the URL into the cache folder on one thread.
     */
    public synchronized void download() {
        if (thread != null && thread.isAlive()) return;
        downloadedFile = null;
        error = null;
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File target = new File(dir, apkName);
        final String url = apkUrl;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(30000);
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + c.getResponseCode());
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    } finally {
                        c.disconnect();
                    }
                    downloadedFile = target;
                    Log.i(TAG, "downloaded " + url + " to " + target + " (" + target.length() + " bytes)");
                } catch (Exception e) {
                    error = e;
                    Log.e(TAG, "download failed: " + url, e);
                }
            }
        }, "apk-download");
        thread.start();
    }

    // ---- stand-in hooks for tests ----

    /** Waits up to timeoutMs for the running download; returns the downloaded file, or null if none or it failed. */
    public File awaitDownload(long timeoutMs) throws InterruptedException {
        Thread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null) t.join(timeoutMs);
        return downloadedFile;
    }

    /** The file of the last finished download, or null. */
    public File getDownloadedFile() {
        return downloadedFile;
    }

    /** Why the last download failed, or null. */
    public Exception getError() {
        return error;
    }
}
