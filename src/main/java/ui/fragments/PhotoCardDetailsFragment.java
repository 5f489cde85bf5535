package ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;
import com.alralor.appbuilder.android.util.AndroidUtils;

import java.io.IOException;

import model.PhotoCardsFeed;
import model.dto.SelectionCriteria;

import ui.activities.EssenceBaseActivity;

import util.EssenceOmnitureUtil;

/**
 * Camera preview with the chosen photo card's frame on top. Taking a picture stores the photo and
 * the frame in the host activity (".photoBitmap", ".photoCardBitmap") and asks the host to show
 * the preview, telling it which camera was used.
 */
public class PhotoCardDetailsFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback
{

    private static final String TAG = PhotoCardDetailsFragment.class.getSimpleName();
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 2;
    private static final int[] OFFLINE_PHOTO_CARDS = {R.drawable.photocard_0, R.drawable.photocard_1,
            R.drawable.photocard_2, R.drawable.photocard_3};

    private HostActivityCallbacks mHostActivity;
    private ImageView mPhotoCardFrame;
    private View mTakePictureButton;
    private View mSwitchCameraButton;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private boolean mUseFrontCamera;
    private boolean mTakingPicture;
    private boolean mPermissionRequested;
    private int mPosition;

    public interface HostActivityCallbacks
    {
        void onPictureTaken(Bundle selectionArgs);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof HostActivityCallbacks))
        {
            throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.photo_card_details_fragment, container, false);
        mPhotoCardFrame = (ImageView)root.findViewById(R.id.ivPhotoCardFrame);
        mTakePictureButton = root.findViewById(R.id.btnTakePicture);
        mSwitchCameraButton = root.findViewById(R.id.btnSwitchCamera);
        mSwitchCameraButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        mSurfaceHolder = ((SurfaceView)root.findViewById(R.id.svCameraPreview)).getHolder();
        mSurfaceHolder.addCallback(this);
        showPhotoCard();
        return root;
    }

    /**
     * Keeps the grid position of the chosen card. It may arrive before or after the view exists.
     */
    public void setData(Bundle selectionArgs)
    {
        mPosition = selectionArgs.getInt(SelectionCriteria.ITEM_POSITION_KEY);
        if (mPhotoCardFrame != null)
        {
            showPhotoCard();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mTakePictureButton.setOnClickListener(this);
        mSwitchCameraButton.setOnClickListener(this);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            openCamera();
        } else if (!mPermissionRequested)
        {
            // Asked once; the activity resumes after the answer and this method opens the camera then.
            mPermissionRequested = true;
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        } else
        {
            Toast.makeText(getActivity(), R.string.photocard_camera_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mTakePictureButton.setOnClickListener(null);
        mSwitchCameraButton.setOnClickListener(null);
        releaseCamera();
    }

    @Override
    public void onClick(View view)
    {
        if (view == mTakePictureButton && mCamera != null && !mTakingPicture)
        {
            mTakingPicture = true;
            EssenceOmnitureUtil.trackPhotoCardButtons("take photo", getPhotoCardName(), false);
            mCamera.takePicture(null, null, new Camera.PictureCallback()
            {
                @Override
                public void onPictureTaken(byte[] data, Camera camera)
                {
                    mTakingPicture = false;
                    onPhotoCaptured(data);
                }
            });
        } else if (view == mSwitchCameraButton && !mTakingPicture)
        {
            EssenceOmnitureUtil.trackPhotoCardButtons("switch camera", getPhotoCardName(), false);
            mUseFrontCamera = !mUseFrontCamera;
            releaseCamera();
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The surface was resized or rotated: restart the preview on it.
        if (mCamera != null)
        {
            mCamera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
        }
    }

    @Override
    public String actionBarTitle()
    {
        return "PHOTOCARDS";
    }

    private void onPhotoCaptured(byte[] jpeg)
    {
        Bitmap photo = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        EssenceBaseActivity host = (EssenceBaseActivity)getActivity();
        host.putData(".photoBitmap", photo);
        host.putData(".photoCardBitmap", getPhotoCardBitmap());

        Bundle args = new Bundle();
        args.putInt(SelectionCriteria.ITEM_POSITION_KEY, mPosition);
        args.putBoolean(".isFrontFacingCamera", mUseFrontCamera);
        EssenceOmnitureUtil.trackPhotoCardPreviewScreen(getPhotoCardName());
        mHostActivity.onPictureTaken(args);
    }

    /**
     * The card as loaded into the frame view, or null while it is still loading or when none exists.
     */
    private Bitmap getPhotoCardBitmap()
    {
        Drawable drawable = mPhotoCardFrame.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : null;
    }

    /**
     * Online the card comes from the feed's photo URL; offline the bundled card of the same
     * position is used, as in the grid.
     */
    private void showPhotoCard()
    {
        mPhotoCardFrame.setImageDrawable(null);
        if (!AndroidUtils.isNetworkAvailable(getActivity()))
        {
            if (mPosition < OFFLINE_PHOTO_CARDS.length)
            {
                mPhotoCardFrame.setImageResource(OFFLINE_PHOTO_CARDS[mPosition]);
            }
        } else
        {
            PhotoCardsFeed.Items photoCard = getPhotoCard();
            if (photoCard != null && !TextUtils.isEmpty(photoCard.getPhoto()))
            {
                Picasso.with(getActivity())
                        .load(photoCard.getPhoto())
                        .error(R.drawable.photocard_3)
                        .into(mPhotoCardFrame);
            }
        }
    }

    private PhotoCardsFeed.Items getPhotoCard()
    {
        PhotoCardsFeed feed = feedModelCache.getmPhotoCardsFeed();
        if (feed == null || feed.getItems() == null || mPosition >= feed.getItems().length)
        {
            return null;
        }
        return feed.getSortedItems()[mPosition];
    }

    private String getPhotoCardName()
    {
        PhotoCardsFeed.Items photoCard = getPhotoCard();
        return photoCard == null || photoCard.getName() == null ? "" : photoCard.getName();
    }

    private void openCamera()
    {
        int wanted = mUseFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted)
            {
                cameraId = i;
                break;
            }
        }
        try
        {
            mCamera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, info);
            mUseFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mCamera.setDisplayOrientation(getDisplayOrientation(info));
            startPreview();
        } catch (RuntimeException e)
        {
            Log.e(TAG, "Cannot open camera " + cameraId, e);
            mCamera = null;
            Toast.makeText(getActivity(), R.string.photocard_camera_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the preview upright for the current display rotation; the front camera is mirrored.
     */
    private int getDisplayOrientation(Camera.CameraInfo info)
    {
        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Starts the preview once both the camera and its surface exist.
     */
    private void startPreview()
    {
        if (mCamera == null || mSurfaceHolder.getSurface() == null || !mSurfaceHolder.getSurface().isValid())
        {
            return;
        }
        try
        {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e)
        {
            Log.e(TAG, "Cannot start camera preview", e);
        }
    }

    private void releaseCamera()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mTakingPicture = false;
    }
}
