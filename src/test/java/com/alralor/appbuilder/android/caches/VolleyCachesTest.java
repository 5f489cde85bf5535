/*
 * Robolectric tests run VolleyDiskCache over a temporary folder with native graphics, so the PNG
 * encoding and decoding are real. One test checks a stored image read back through a second
 * instance, misses for unknown keys, and a damaged file read as a miss. The other checks that the
 * oldest files are removed once the total size passes the byte limit. The bitmap helper makes
 * square images of one colour, so file sizes and pixels are predictable.
 */
package com.alralor.appbuilder.android.caches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The plain Application keeps the app's own startup out of these cache tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VolleyCachesTest {

    /**
     * Each test gets a new root folder, deleted afterwards, so files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private static Bitmap bitmap(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void diskCacheStoresPngsAndMissesCleanly() throws Exception {
        File dir = new File(mFolder.getRoot(), "volley");
        VolleyDiskCache cache = new VolleyDiskCache(dir, 1024 * 1024);
        assertNull(cache.getBitmap("http://127.0.0.1:8090/images/a.png"));
        // A miss must not create the folder; nothing touches the disk before the first put.
        assertFalse(dir.exists());

        cache.putBitmap("http://127.0.0.1:8090/images/a.png", bitmap(8, Color.RED));

        // A new instance over the same folder reads the stored image back.
        Bitmap read = new VolleyDiskCache(dir, 1024 * 1024).getBitmap("http://127.0.0.1:8090/images/a.png");
        assertNotNull(read);
        assertEquals(8, read.getWidth());
        // Pixel (3,3) lies inside the 8 by 8 image, and PNG is lossless, so the exact red must
        // come back.
        assertEquals(Color.RED, read.getPixel(3, 3));
        assertNull(cache.getBitmap("http://127.0.0.1:8090/images/b.png"));

        // A damaged file reads as a miss.
        File stored = dir.listFiles()[0];
        FileOutputStream out = new FileOutputStream(stored);
        out.write("not a png".getBytes("UTF-8"));
        out.close();
        assertNull(cache.getBitmap("http://127.0.0.1:8090/images/a.png"));
    }

    @Test
    public void diskCacheDropsOldestFilesBeyondMaxBytes() throws Exception {
        File dir = new File(mFolder.getRoot(), "volley");
        // A throwaway write measures how many bytes one 32 by 32 image takes on disk, and deleting
        // it leaves the folder empty for the real test.
        new VolleyDiskCache(dir, Integer.MAX_VALUE).putBitmap("probe", bitmap(32, Color.RED));
        File probe = dir.listFiles()[0];
        long fileSize = probe.length();
        probe.delete();

        // Room for two files, not three.
        VolleyDiskCache cache = new VolleyDiskCache(dir, (int) (fileSize * 2 + fileSize / 2));
        cache.putBitmap("first", bitmap(32, Color.RED));
        // The pauses keep the three writes apart in time, so the oldest file is clear.
        Thread.sleep(20);
        cache.putBitmap("second", bitmap(32, Color.RED));
        Thread.sleep(20);
        cache.putBitmap("third", bitmap(32, Color.RED));

        assertEquals(2, dir.listFiles().length);
        // The oldest entry, first, is the one that must be dropped.
        assertNull(cache.getBitmap("first"));
        assertNotNull(cache.getBitmap("second"));
        assertNotNull(cache.getBitmap("third"));
    }
}
