/*
 * Shows a camera photo with a photo card frame drawn over it, then saves, indexes and shares the
 * merged image. The host activity supplies both bitmaps. onCreateView rotates the photo to suit
 * the camera and display orientation, draws the frame over it and shows a size-capped copy.
 * Tapping save writes the merged bitmap as a JPEG under external storage, asks the media scanner
 * to index that path and, when the scan completes, opens a share chooser. When the share activity
 * returns, onResume pops this screen and the one beneath it. setData must run before onCreateView
 * so the front-camera flag affects the rotation.
 */
package ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import model.AppSettingsFeed;

import ui.activities.EssenceBaseActivity;

import util.ActivityForResult;
import util.EssenceOmnitureUtil;

public class PhotoCardPreviewFragment extends BaseFragment implements View.OnClickListener
{

    private static final String TAG = PhotoCardPreviewFragment.class.getSimpleName();

    private ImageView mPhotoCardImage;
    private ImageView mRedoImage;
    private ImageView mSaveImage;
    /**
     * Set when the share chooser returns; onResume then closes this screen and the card list
     * beneath it.
     */
    private boolean mCloseFragment = false;
    /**
     * Kept in a field so the scanner callbacks can call scanFile and disconnect on the same
     * connection.
     */
    private MediaScannerConnection msConn;
    private Bitmap mPhotoCard;
    /**
     * Holds the camera photo until onCreateView, where it is replaced by the rotated photo with
     * the card frame drawn on it; savePhoto writes this merged bitmap.
     */
    private Bitmap mPhoto;
    /**
     * Absolute path of the last JPEG written by savePhoto, read by the media scan and the share
     * intent; null until a save has run.
     */
    private String photoCardFile;
    /**
     * Front-camera flag from setData; stays false unless setData ran before onCreateView.
     */
    private boolean isSelfie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.photo_card_preview_fragment, container, false);
        mPhotoCardImage = (ImageView)root.findViewById(R.id.ivPhotoCardImage);
        // Runs before the save and redo views are looked up; when a bitmap is missing it shows a
        // dialog instead of an image.
        setPhotoCardImage();
        mRedoImage = (ImageView)root.findViewById(R.id.ivRedoImage);
        mSaveImage = (ImageView)root.findViewById(R.id.ivSaveImage);
        return root;
    }

    /**
     * Caps the longer side at 2048 pixels and keeps the aspect ratio, e.g. 4000x3000 scales by
     * 0.512 to 2048x1536. A side is only scaled when it is strictly longer than the other, so a
     * square bitmap comes back unscaled, and null comes back as null.
     */
    private static Bitmap getMaxSizeBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            bitmap = null;
        } else
        {
            if (bitmap.getWidth() > 2048 && bitmap.getWidth() > bitmap.getHeight())
            {
                double multiplier = 2048.0 / bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(bitmap, 2048, (int)(bitmap.getHeight() * multiplier), true);
            } else if (bitmap.getHeight() > 2048 && bitmap.getHeight() > bitmap.getWidth())
            {
                double multiplier = 2048.0 / bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * multiplier), 2048, true);
            }
        }
        return bitmap;
    }

    //Method to get the photocard image
    private void setPhotoCardImage()
    {

        // Both bitmaps come from the host activity's data store under fixed keys, and the image is
        // only built when both are present.
        mPhoto = (Bitmap)((EssenceBaseActivity)getActivity()).getData(".photoBitmap");
        mPhotoCard = (Bitmap)((EssenceBaseActivity)getActivity()).getData(".photoCardBitmap");

        if (mPhoto != null && mPhotoCard != null) {
            // mPhoto becomes the merged image and only a size-capped copy goes to the ImageView,
            // so the saved file keeps full resolution.
            applyPhotoCardOverlay();
            mPhotoCardImage.setImageBitmap(getMaxSizeBitmap(mPhoto));
        } else {
            // The dialog's button pops this fragment once, back to the previous screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.error_photocard_null)
                    .setPositiveButton(R.string.error_photocard_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getFragmentManager().popBackStackImmediate();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }



    @Override
    public void onResume()
    {
        super.onResume();
        if (mCloseFragment)
        {
            // The close is posted as a later message rather than run inside onResume, and the flag
            // is cleared first so it happens once per share result.
            Handler handler = new Handler();
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    mCloseFragment = false;
                    closePhotoCardDetails();
                }
            });
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Listeners exist only between onStart and onStop, so the buttons do nothing while the
        // fragment is stopped.
        addEventListeners();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        removeEventListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the share request is handled; the share is tracked just for RESULT_OK, but the
        // screen is marked for closing whatever the result.
        if (requestCode == ActivityForResult.RequestCode.SHARE_PHOTOCARD.getValue())
        {
            if (Activity.RESULT_OK == resultCode)
            {
                EssenceOmnitureUtil.trackPhotoCardButtons("share", "", true);
            }
            mCloseFragment = true;
        }
    }

    private void addEventListeners()
    {
        mSaveImage.setOnClickListener(this);
        mRedoImage.setOnClickListener(this);
    }

    private void removeEventListeners()
    {
        mSaveImage.setOnClickListener(null);
        mRedoImage.setOnClickListener(null);
    }

    @Override
    public void onClick(View view)
    {
        if (view == mSaveImage)
        {
            // Passing true means a save always leads on to the share chooser once the scan
            // completes.
            savePhotoToGallery(true);
        } else if (view == mRedoImage)
        {
            EssenceOmnitureUtil.trackPhotoCardButtons("redo", "", true);
            // Redo pops only this preview, unlike back, which pops two entries.
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Method to call the save photo to gallery and social share methods
     *
     * @param socialShare
     */
    private void savePhotoToGallery(boolean socialShare)
    {
        // savePhoto sets photoCardFile, which addPhotoToGallery then scans, so these two calls
        // cannot be swapped.
        savePhoto(mPhoto);
        addPhotoToGallery(socialShare);
    }

    /**
     * Wrapper method to close the PhotoCardDetails screen, including both PhotoCardDetails fragment and PhotoCards Fragment.
     */
    private void closePhotoCardDetails()
    {
        Log.d(TAG, "closePhotoCardDetails()");
        getFragmentManager().popBackStackImmediate();
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * 1. Requests a media scanner to add the saved photo to gallery.
     * <br/>
     * 2. If socialShare invoked, will also invoke socialSharePhoto once the scan completes, otherwise closes the details screen.
     *
     * @param invokeShare boolean to dictate if socialSharePhoto is also to be invoked
     */
    private void addPhotoToGallery(final boolean invokeShare)
    {
        msConn = new MediaScannerConnection(getActivity(), new MediaScannerConnection.MediaScannerConnectionClient()
        {
            public void onMediaScannerConnected()
            {
                // scanFile is issued only once the connection is up, on whatever path savePhoto
                // last stored.
                msConn.scanFile(photoCardFile, null);
                Log.i("msClient/Photo Utility", "connection established");
            }

            public void onScanCompleted(String path, Uri uri)
            {
                // The connection is released before sharing or closing, since each save opens a
                // new one.
                msConn.disconnect();
                Log.i("msClient/Photo Utility", "scan completed");

                if (invokeShare)
                {
                    socialSharePhoto(true);
                } else
                {
                    closePhotoCardDetails();
                }
            }

        });
        msConn.connect();
    }

    private void applyPhotoCardOverlay()
    {
        // Rotation comes first so the frame lands on the upright photo; the ARGB_8888 mutable copy
        // is recycled once overlay has drawn it into its own new bitmap.
        mPhoto = fixOrientation(mPhoto);
        Bitmap mutablePhoto = mPhoto.copy(Bitmap.Config.ARGB_8888, true);
        mPhoto = overlay(mutablePhoto, mPhotoCard);
        clearBitmap(mutablePhoto);
    }



    public void savePhoto(Bitmap bmp) {
        // The folder under external storage is created on each call; mkdir returns false when it
        // already exists, which is logged and does not stop the save.
        File imageFileFolder = new File(Environment.getExternalStorageDirectory(),"EssenceFest");
        boolean is = imageFileFolder.mkdir();
        Log.e("savePhoto", "Make Dir:" + is);

        // The file name is the current time in milliseconds plus .jpg.
        String date = "" + new Date().getTime();
        File imageFileName = new File(imageFileFolder,date+".jpg");
        // The path is stored before writing, so it is set even when compression throws and the
        // exception is only printed.
        photoCardFile=imageFileName.getAbsolutePath();
        try (FileOutputStream fos = new FileOutputStream(photoCardFile))
        {
            // JPEG at quality 100; the toast and the save tracking run only when writing throws
            // nothing.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(getActivity(), "Photo saved to Gallery", Toast.LENGTH_SHORT).show();

            EssenceOmnitureUtil.trackPhotoCardButtons("save", "", true);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks a turn from the display rotation and the configuration orientation, with the front
     * camera taking the opposite quarter turn. For example, display at 0 in portrait turns a
     * back-camera photo 90 degrees and a front-camera photo 270. In landscape at 0 or 90 nothing
     * is turned, and in landscape at 180 or 270 only a back-camera photo is turned 180.
     */
    private Bitmap fixOrientation(Bitmap cameraImage) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int rotation = getActivity().getResources().getConfiguration().orientation;

        if (display.getRotation() == Surface.ROTATION_0) //0 degree
        {
            if (rotation != Configuration.ORIENTATION_LANDSCAPE) {
                if (isSelfie)
                    cameraImage = rotate(cameraImage, 270);
                else
                    cameraImage = rotate(cameraImage, 90);
            }
        } else if (display.getRotation() == Surface.ROTATION_90) //90
        {
            if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                if (isSelfie)
                    cameraImage = rotate(cameraImage, 90);
                else
                    cameraImage = rotate(cameraImage, 270);
            }
        } else if (display.getRotation() == Surface.ROTATION_180) //180
        {
            if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isSelfie)
                    cameraImage = rotate(cameraImage, 180);
            } else {
                if (isSelfie)
                    cameraImage = rotate(cameraImage, 90);
                else
                    cameraImage = rotate(cameraImage, 270);
            }
        } else if (display.getRotation() == Surface.ROTATION_270) //270
        {
            if (rotation == Configuration.ORIENTATION_PORTRAIT) {
                if (isSelfie)
                    cameraImage = rotate(cameraImage, 270);
                else
                    cameraImage = rotate(cameraImage, 90);
            } else {
                if (!isSelfie) {
                    cameraImage = rotate(cameraImage, 180);
                }
            }
        }
        return cameraImage;
    }

    /**
     * Rotates with filtering into a new bitmap that createBitmap sizes to fit the turn, so 90 or
     * 270 swaps width and height.
     */
    public Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        return rotatedBitmap;
    }
    /**
     * Uses the larger width and the larger height of the two inputs, stretches both to that size
     * without keeping aspect ratio, and draws the frame over the photo; e.g. 1000x800 and 900x1200
     * give 1000x1200. Any exception is printed and null is returned.
     */
    public Bitmap overlay(Bitmap backgroundImage, Bitmap foregroundImage) {
        try {
            Bitmap image = calculateImageSize(backgroundImage);
            Bitmap frame = calculateImageSize(foregroundImage);
            int maxWidth, maxHeight;
            if (image.getWidth() > frame.getWidth())
                maxWidth = image.getWidth();
            else
                maxWidth = frame.getWidth();

            if (image.getHeight() > frame.getHeight())
                maxHeight = image.getHeight();
            else
                maxHeight = frame.getHeight();

            // The result takes the photo's bitmap config.
            Bitmap overlayBitmap = Bitmap.createBitmap(maxWidth, maxHeight, image.getConfig());
            Bitmap src = Bitmap.createScaledBitmap(image, maxWidth, maxHeight, false);
            Bitmap dest = Bitmap.createScaledBitmap(frame, maxWidth, maxHeight, false);

            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawBitmap(src, new Matrix(), null);
            canvas.drawBitmap(dest, new Matrix(), null);
            return overlayBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String actionBarTitle()
    {
        return "PHOTOCARDS";
    }

    /**
     * Returns true so the back press counts as handled after two entries are popped.
     */
    @Override
    public boolean onBackPressed()
    {
        closePhotoCardDetails();
        return true;
    }

    /**
     * The bitmap must not be used after this; System.gc only requests a collection.
     */
    private void clearBitmap(Bitmap bmp)
    {
        bmp.recycle();
        System.gc();
    }

    /**
     * Must be called before onCreateView for fixOrientation to see the front-camera flag.
     */
    public void setData(Bundle selectionArgs)
    {
        isSelfie=selectionArgs.getBoolean(".isFrontFacingCamera");
    }
    /**
     * If image is larger, resize to a safe limit to avoid out of memory.
     *
     * @param image Image to resize.
     * @return Resized image if necessary, otherwise original.
     */
    private Bitmap calculateImageSize(Bitmap image) {
        int drawableHeight = image.getHeight();
        int drawableWidth = image.getWidth();
        // Only before Honeycomb: the budget is max heap minus 10 MB, minus 12 MB more on xhigh
        // screens. If that is under 30 MB, height = sqrt(budget/400/1.5) and width = 1.5 times the
        // height, applied only when the height is below the screen's shorter side. E.g. a 32 MB
        // heap gives 22 MB, 57671 pixels, height 196 and width 294. The new size is 3:2 whatever
        // the source shape; on later releases the image is returned as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            long maxImageHeap = Runtime.getRuntime().maxMemory() - (10 * 1024 * 1024);
            if (getActivity().getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                maxImageHeap = maxImageHeap - (12 * 1024 * 1024);
            }
            if (maxImageHeap < 30 * 1024 * 1024) {
                int screenHeight = Math.min(getActivity().getResources().getDisplayMetrics().heightPixels,
                        getActivity().getResources().getDisplayMetrics().widthPixels);
                long maxImagePixels = maxImageHeap / 100 / 4;
                long maxImageHeight = (long)Math.sqrt(maxImagePixels / 1.5);
                if (maxImageHeight < screenHeight) {
                    drawableHeight = (int)maxImageHeight;
                    drawableWidth = (int)(drawableHeight * 1.5);
                }
            }
        }
        // A new bitmap is made only when the size changed; otherwise the input is returned.
        if (drawableHeight != image.getHeight() || drawableWidth != image.getWidth()) {
            image = Bitmap.createScaledBitmap(image, drawableWidth, drawableHeight, false);
        }
        return image;
    }

    protected void socialSharePhoto(boolean closeFragment) {
        try {
            // Shares the file written by savePhoto through a file URI.
            Uri uri = Uri.fromFile(new File(photoCardFile));
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The share text comes from the app settings feed's photocards item and is reused as
            // text, email and subject.
            AppSettingsFeed.Items items = feedModelCache.getmAppSettingsFeed().getItem("photocards");
            String shareMsg = items.getAndroid_share();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, shareMsg);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareMsg);

            sharingIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", getResources().getString(R.string.facebook_app_id));
            // The chooser goes through the overridden startActivityForResult so the
            // SHARE_PHOTOCARD result reaches onActivityResult; any failure is only logged and the
            // screen stays open.
            startActivityForResult(Intent.createChooser(sharingIntent, "Share"), ActivityForResult.RequestCode.SHARE_PHOTOCARD.getValue());

        } catch (Exception e) {
            Log.e(TAG, "error while sharing photo: " + e);
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        Log.d(TAG, "startActivityForResult()");
        Fragment parentFragment = getParentFragment();
        // Inside the container fragment the parent starts the activity; otherwise the fragment's
        // default path runs.
        if (parentFragment != null && parentFragment instanceof MoreOptionsContainerFragment)
        {
            // The parent routes the result back to this fragment by its hash code.
            ((MoreOptionsContainerFragment)parentFragment).registerRequestCode(requestCode, hashCode());
            parentFragment.startActivityForResult(intent, requestCode);
        } else
        {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
