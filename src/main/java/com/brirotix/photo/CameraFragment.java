/*
 * Runs the camera inside the fragment's lifecycle. permissionGranted, set by the permission result
 * or restored from saved state, gates startCamera, which both onActivityResult and onResume call.
 * onPause releases the camera, so each resume opens it again. The preview is bound to the
 * SurfaceView's holder in startPreview, and again in surfaceCreated when the surface arrives after
 * the camera opened. A capture disables the button, writes the JPEG in the picture callback and
 * swaps this fragment for ReviewFragment in the same container on the back stack.
 */
package com.brirotix.photo;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brirotix.photo.activities.CameraActivity;
import com.brirotix.photo.activities.RuntimePermissionActivity;
import com.brirotix.photo.rd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The live camera with a capture button. The camera permission is asked through
 * RuntimePermissionActivity; a captured JPEG is written to the app's cache folder and shown in a
 * review step on the back stack, where CameraActivity's onCancel retakes and "use photo" returns
 * the file's URI.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {
    /**
     * Package-visible request code sent to RuntimePermissionActivity; onActivityResult ignores
     * results with any other code.
     */
    static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final String KEY_GRANTED = "granted";

    /**
     * Kept under KEY_GRANTED across recreation, so that onCreate can restore it instead of asking
     * again.
     */
    private boolean permissionGranted;
    /**
     * Non-null only between a successful Camera.open and onPause; takePicture and the surface
     * callbacks check it before use.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Enabled by startPreview and disabled by takePicture, so taps only reach a running preview.
     */
    private View captureButton;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation; a recreated fragment, as after a rotation, restores the
        // earlier answer instead of showing the permission screen again.
        if (savedInstanceState == null) {
            RuntimePermissionActivity.startForFragment(this, REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        } else {
            permissionGranted = savedInstanceState.getBoolean(KEY_GRANTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        surfaceHolder = ((SurfaceView) view.findViewById(R.id.camera_preview)).getHolder();
        surfaceHolder.addCallback(this);
        captureButton = view.findViewById(R.id.capture_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // Only an intent carrying "requested_permission" true counts as granted, and resultCode is
        // not checked; a null intent counts as denied, which closes the host activity.
        permissionGranted = data != null && data.getBooleanExtra("requested_permission", false);
        if (permissionGranted) {
            // If this arrives before the fragment is resumed, startCamera returns early and
            // onResume opens the camera instead, since permissionGranted is now set.
            startCamera();
        } else {
            Toast.makeText(requireContext(), R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
            requireActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first creation this is false until the permission result arrives, so nothing opens
        // yet.
        if (permissionGranted) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause and the field cleared, so that startCamera opens
        // it anew on the next resume.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_GRANTED, permissionGranted);
    }

    private void startCamera() {
        // Both onActivityResult and onResume may call this; the null check keeps it to one open
        // camera.
        if (camera != null || !isResumed()) {
            return;
        }
        try {
            // Camera.open returns null when there is no back-facing camera and throws when it
            // can't be opened; both cases end at the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ErrorLogger.log(e, "CameraFragment");
        }
        if (camera == null) {
            Toast.makeText(requireContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
            return;
        }
        setDisplayOrientation();
        startPreview();
    }

    /**
     * Turns the live preview by the camera's mounting (Camera.open opens the first back-facing
     * camera) less the display's rotation. The JPEG stays as the sensor gives it.
     */
    private void setDisplayOrientation() {
        // The loop stops at the first back-facing camera; with none, info is left holding the last
        // camera checked.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Back camera mounted at 90 with the display at 90: (90 - 90 + 360) % 360 = 0. Front
        // camera at 270 with the display at 0: (360 - 270) % 360 = 90, the extra turn offsetting
        // the mirrored preview.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Reached only when binding and starting succeed; on IOException the button stays
            // disabled.
            captureButton.setEnabled(true);
        } catch (IOException e) {
            ErrorLogger.log(e, "CameraFragment");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can be created after startCamera has already run, so the preview is bound
        // here for that order.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; only the preview stops, and surfaceCreated restarts it when a new
        // surface comes.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Taps are ignored until the review step shows or the preview runs again: the camera
        // fails on a second takePicture while the first is being taken.
        captureButton.setEnabled(false);
        // Only the JPEG callback is given; shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera shot) {
                savePicture(data);
            }
        });
    }

    /**
     * Writes the JPEG to the cache folder and puts the review step on the back stack.
     */
    private void savePicture(byte[] jpeg) {
        // The clock in milliseconds gives each capture its own name in the cache folder.
        File file = new File(requireContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            ErrorLogger.log(e, "CameraFragment");
            Toast.makeText(requireContext(), R.string.error_while_saving, Toast.LENGTH_LONG).show();
            // The preview stops after a capture, so it is restarted here to let the user retake,
            // which also re-enables the button.
            startPreview();
            return;
        }
        // getId() is the container holding this fragment, so the review takes its place; the
        // back-stack entry lets back return to the camera.
        getParentFragmentManager().beginTransaction()
                .replace(getId(), ReviewFragment.newInstance(Uri.fromFile(file)))
                .addToBackStack(null)
                .commit();
    }

    /**
     * The review step: the photo just taken, "retake" (CameraActivity.onCancel, in the layout)
     * and "use photo".
     */
    public static class ReviewFragment extends Fragment {

        /**
         * The URI travels in the arguments, so a recreated ReviewFragment still finds it.
         */
        static ReviewFragment newInstance(Uri uri) {
            ReviewFragment fragment = new ReviewFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("uri", uri);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_camera_review, container, false);
            // The URI came from Uri.fromFile, so getPath is the cache file's path that decodeFile
            // reads, at full size.
            final Uri uri = requireArguments().getParcelable("uri");
            ((ImageView) view.findViewById(R.id.review_image)).setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            // Hands the cache file's URI to the host activity, which this cast requires to be a
            // CameraActivity.
            view.findViewById(R.id.btn_use_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CameraActivity) requireActivity()).finishWithResult(uri);
                }
            });
            return view;
        }
    }
}
