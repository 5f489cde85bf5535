/*
 * Runs the photocard flow with native graphics, so bitmaps hold real pixels that can be
 * compressed, decoded and compared. HostCamera turns takePicture into a fixed blue JPEG.
 * MediaScanner is registered under the media store authority before each test; it records scanned
 * paths in SCANNED and answers with a content URI. The tests open the Photocards option from the
 * main screen, pick a frame, take and redo a picture, save it, and check the share chooser, the
 * saved JPEG and the return to the grid. Others check the bundled cards offline, the no-camera
 * toast and a recycled grid cell's placeholder.
 */
package com.alralor.appbuilder.android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import model.PhotoCardsFeed;
import ui.adapters.PhotoCardsAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More -> Photocards: pick a frame, take a photo with the device's camera, preview, save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoCardsTest.HostCamera.class)
public class PhotoCardsTest {

    /**
     * Paths passed to MediaScanner.call. The list is static because Robolectric creates the
     * provider, and device() clears it so each test sees only its own scans.
     */
    private static final List<String> SCANNED = new CopyOnWriteArrayList<String>();

    /** The device's camera (Robolectric's, which gives an empty picture) taking a blue 640x480 landscape JPEG. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * The Camera this shadow is attached to, handed back to the callback.
         */
        @RealObject
        private Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A landscape picture 640 wide and 480 high; assertComposed expects it back turned
            // upright, 480 wide and 640 high.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the jpeg callback is called; shutter and raw are ignored.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), mCamera);
        }
    }

    /** The device's media provider, for the scanner: it keeps the scanned path and answers with a content URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The second argument of call is recorded as the scanned path.
            SCANNED.add(path);
            Bundle scanned = new Bundle();
            // This URI is returned under EXTRA_STREAM in the reply bundle.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be created when it is registered.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining provider methods return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void device() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees, the only camera added.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Both permissions are granted up front so that no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SCANNED.clear();
        // Registered under MediaStore.AUTHORITY so that calls meant for the media provider reach
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aPhotoCardIsTakenComposedSavedAndShared() throws Exception {
        final Activity main = launch(true);
        GridView grid = openPhotoCards(main);
        // The photo cards feed gives four cards.
        assertEquals(4, grid.getCount());

        // Tapping card 1 opens the camera screen with that card's frame.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppHost.waitFor(() -> bitmap(main.findViewById(R.id.ivPhotoCardFrame)) != null);
        String url = FeedModelCache.getInstance().getmPhotoCardsFeed().getSortedItems()[1].getPhoto();
        // Downloads the same card image to compare with what the frame view shows.
        Bitmap card = BitmapFactory.decodeStream(new URL(url).openStream());
        assertTrue(card.sameAs(bitmap(main.findViewById(R.id.ivPhotoCardFrame))));
        // The frame's top-left pixel, expected later at (2,2) of the composed photo.
        int frame = card.getPixel(0, 0);
        main.findViewById(R.id.btnTakePicture).performClick();
        // The save icon appears once the picture has been taken and composed.
        AppHost.waitFor(() -> main.findViewById(R.id.ivSaveImage) != null);
        assertComposed(bitmap(main.findViewById(R.id.ivPhotoCardImage)), frame);

        main.findViewById(R.id.ivRedoImage).performClick();
        // Redo removes the preview, so the save icon goes away until the next picture.
        AppHost.waitFor(() -> main.findViewById(R.id.ivSaveImage) == null);
        main.findViewById(R.id.btnTakePicture).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.ivSaveImage) != null);
        main.findViewById(R.id.ivSaveImage).performClick();
        final Intent[] chooser = new Intent[1];
        // Saving runs asynchronously, so this polls until the chooser intent is started and keeps
        // it.
        AppHost.waitFor(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(FeedModelCache.getInstance().getmAppSettingsFeed().getItem("photocards").getAndroid_share(), share.getStringExtra(Intent.EXTRA_TEXT));
        File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The JPEG is written to a folder under external storage with a .jpg name, and its
        // canonical path is the first one scanned.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "EssenceFest"), jpeg.getParentFile());
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertEquals(jpeg.getCanonicalPath(), SCANNED.get(0));
        byte[] saved = Files.readAllBytes(jpeg.toPath());
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker.
        assertEquals(0xff, saved[0] & 0xff);
        assertEquals(0xd8, saved[1] & 0xff);
        assertComposed(BitmapFactory.decodeByteArray(saved, 0, saved.length), frame);

        // The chooser covers the app, then returns to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        shadowOf(main).receiveResult(chooser[0], Activity.RESULT_OK, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // Back from sharing, the camera screen is gone and the grid is shown again.
        AppHost.waitFor(() -> main.findViewById(R.id.btnTakePicture) == null && main.findViewById(R.id.ivSaveImage) == null);
        assertTrue(main.findViewById(R.id.gridview).isShown());
    }

    @Test
    public void offlineTheGridShowsTheBundledCardsAndWithoutACameraATapOnlyToasts() {
        final Activity main = launch(false);
        // Offline, so the grid cannot fetch card images.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final GridView grid = openPhotoCards(main);
        int[] bundled = {R.drawable.photocard_0, R.drawable.photocard_1, R.drawable.photocard_2, R.drawable.photocard_3};
        for (final int i : new int[]{0, 1, 2, 3}) {
            final Bitmap card = BitmapFactory.decodeResource(main.getResources(), bundled[i]);
            // Each cell must come to show its bundled drawable, in order from photocard_0 to
            // photocard_3.
            AppHost.waitFor(() -> card.sameAs(bitmap(grid.getChildAt(i))));
        }

        // With the camera feature off, a tap only toasts and opens nothing.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        assertEquals("No camera on this device", ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.btnTakePicture));
    }

    @Test
    public void aRecycledCardWithoutAPhotoShowsThePlaceholder() throws Exception {
        final Activity main = launch(true);
        final GridView grid = openPhotoCards(main);
        final Bitmap card = BitmapFactory.decodeStream(new URL(FeedModelCache.getInstance().getmPhotoCardsFeed().getSortedItems()[0].getPhoto()).openStream());
        AppHost.waitFor(() -> card.sameAs(bitmap(grid.getChildAt(0))));
        // Swaps in a feed whose only card has an empty photo URL.
        FeedModelCache.getInstance().setmPhotoCardsFeed(new Gson().fromJson("{\"items\":[{\"name\":\"New Frame\",\"photo\":\"\",\"sortOrder\":1}]}", PhotoCardsFeed.class));

        // Passing the existing cell as convertView makes the adapter reuse it while it still holds
        // the old card's bitmap.
        View recycled = new PhotoCardsAdapter(main).getView(0, grid.getChildAt(0), grid);

        // The reused cell must now show the placeholder, not the old card.
        assertTrue(BitmapFactory.decodeResource(main.getResources(), R.drawable.photocard_placeholder).sameAs(bitmap(recycled)));
    }

    /** The photo upright (portrait) with the card's frame over its edge. */
    private static void assertComposed(Bitmap composed, int frame) {
        // Turned upright: 480 by 640.
        assertEquals(480, composed.getWidth());
        assertEquals(640, composed.getHeight());
        assertEquals(frame, composed.getPixel(2, 2));
        // The centre pixel must stay close to pure blue, allowing for JPEG loss; its hex value
        // serves as the failure message.
        int middle = composed.getPixel(240, 320);
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 240 && Color.red(middle) < 16 && Color.green(middle) < 16);
    }

    private static Bitmap bitmap(View image) {
        // Returns null while the view is missing or has no bitmap yet, so that waitFor can poll on
        // it.
        Drawable drawable = image == null ? null : ((ImageView) image).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static Activity launch(boolean camera) {
        // The camera feature is set before the main screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        return AppHost.openMainScreen();
    }

    private static GridView openPhotoCards(final Activity main) {
        // Taps the Photocards option by its string resource and waits until the grid has been
        // added.
        AppHost.more(main, main.getString(R.string.more_options_photocards));
        AppHost.waitFor(() -> main.findViewById(R.id.gridview) != null);
        return (GridView) main.findViewById(R.id.gridview);
    }
}
