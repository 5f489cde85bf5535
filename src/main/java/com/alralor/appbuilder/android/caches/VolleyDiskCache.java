package com.alralor.appbuilder.android.caches;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alralor.appbuilder.android.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache on disk: one PNG per URL, named by the URL's SHA-1. After each write the oldest files
 * are deleted until the folder holds at most maxBytes.
 */
public class VolleyDiskCache {

    private static final String TAG = VolleyDiskCache.class.getSimpleName();

    private final File mDirectory;
    private final long mMaxBytes;

    public VolleyDiskCache(File directory, int maxBytes) {
        mDirectory = directory;
        mMaxBytes = maxBytes;
    }

    /**
     * Null when the URL was never stored, was trimmed away, or its file cannot be decoded.
     */
    public Bitmap getBitmap(String url) {
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public void putBitmap(String url, Bitmap bitmap) {
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            Log.w(TAG, "Cannot create " + mDirectory);
            return;
        }
        File file = fileFor(url);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + file, e);
        } finally {
            closeQuietly(out);
        }
        trim();
    }

    private File fileFor(String url) {
        return new File(mDirectory, StringUtils.makeSHAHash(url) + ".png");
    }

    private void trim() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > mMaxBytes; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w(TAG, "Cannot close cache file", e);
            }
        }
    }
}
