/*
 * Robolectric tests drive the app's screens through their own buttons and check which activity
 * each one starts, with what data, extras or result. JpegCamera, registered through @Config,
 * stands in for the device camera in this class, so a capture produces real JPEG bytes the camera
 * screen can save. Camera tests go through answerPermission, which runs the
 * RuntimePermissionActivity the camera screen started and feeds its result back. Gallery and
 * preview tests write real 40 x 30 JPEGs with chosen modification times through photo(), and set
 * the static PhotoStorage.folderPath before building the gallery.
 */
package com.brirotix.photo.activities;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.brirotix.photo.CameraFragment;
import com.brirotix.photo.PhotoStorage;
import com.brirotix.photo.activities.gallery.GalleryActivity;
import com.brirotix.photo.rd.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Home screen, camera, permissions, my photos and preview, as the screens join them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeCameraGalleryTest.JpegCamera.class)
public class HomeCameraGalleryTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so photos written
     * by one test never appear in another's gallery.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The cache directory of this application is where the camera screen's saved photo is expected
     * to land.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Acts as a phone's camera: fails unless the preview runs, stops it, and then hands a real
     * 40 x 30 JPEG to the jpeg callback.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Replaces Camera.takePicture while this shadow is active; the shutter and raw callbacks
         * are ignored.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Since each capture stops the preview, a second takePicture before the preview is
            // restarted reaches this throw, which is how a double capture or a retake without a
            // new preview would fail a test.
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            stopPreview();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An ARGB bitmap compressed at quality 90 gives genuine JPEG bytes; its width of 40 is
            // what the tests later read back after decoding the saved file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The callback is posted rather than called, as on a device, so tests must idle the
            // main looper before the photo reaches the app.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), null));
        }
    }

    @Test
    public void homeStartsCameraAndGalleryAndPassesThePhotoOn() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.btn_take_photo).performClick();
        // Started for result, so the same intent is later used with receiveResult to deliver the
        // camera's answer back to the home screen.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        home.findViewById(R.id.btn_my_photos).performClick();
        assertEquals(GalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Emptying the queue here lets the assertNull below see only activities started in
        // response to the results.
        shadow.clearNextStartedActivities();
        Uri photo = Uri.fromFile(new File(app.getCacheDir(), "photo.jpg"));
        // A cancelled camera result must start nothing.
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        // A successful result's data Uri must be passed on unchanged as the data of the
        // ChooseCountryActivity intent.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ChooseCountryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getData());
    }

    @Test
    public void cameraWithPermissionCapturesJpegAndReturnsItsUri() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CameraFragment") instanceof CameraFragment);
        // With CAMERA already granted, the permission screen finishes during setup with its
        // answer, so answerPermission only has to forward it.
        answerPermission(activity, true);

        activity.findViewById(R.id.capture_button).performClick();
        // Idling delivers the JPEG that JpegCamera posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_retake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retake removes the confirmation screen; the second capture only succeeds if the preview
        // was started again, or JpegCamera throws.
        assertNull(activity.findViewById(R.id.btn_use_photo));
        activity.findViewById(R.id.capture_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_use_photo).performClick();

        assertTrue(activity.isFinishing());
        // Use photo finishes the screen with RESULT_OK and a file Uri in the cache directory.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        File file = new File(uri.getPath());
        assertEquals("file", uri.getScheme());
        assertEquals(app.getCacheDir(), file.getParentFile());
        // Decoding with Options fills outMimeType, so the test proves the file is a JPEG and not
        // just any decodable image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        assertEquals(40, BitmapFactory.decodeFile(file.getPath(), options).getWidth());
        assertEquals("image/jpeg", options.outMimeType);
    }

    @Test
    public void previewTurnsWithTheSensorAndASecondTapIsIgnored() throws Exception {
        // One back camera mounted at 90 degrees, with the display turned to 270: (90 - 270 + 360)
        // % 360 = 180 is the preview rotation expected below.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        answerPermission(activity, true);
        // The opened Camera is a private field of CameraFragment, read by reflection so its
        // shadow's display orientation can be checked.
        Field camera = CameraFragment.class.getDeclaredField("camera");
        camera.setAccessible(true);
        Object fragment = activity.getSupportFragmentManager().findFragmentByTag("CameraFragment");
        assertEquals(180, shadowOf((Camera) camera.get(fragment)).getDisplayOrientation());

        View capture = activity.findViewById(R.id.capture_button);
        capture.performClick();
        // A raw down and up right after the click form a second tap that arrives before the first
        // capture's JPEG has been delivered.
        long now = SystemClock.uptimeMillis();
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A single back-stack entry shows the two taps produced only one confirmation screen.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNotNull(activity.findViewById(R.id.btn_use_photo));
    }

    @Test
    public void cameraWithPermissionDeniedFinishes() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // No permission was granted in this test, so a denial is delivered and the camera screen
        // must close.
        answerPermission(activity, false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswersTrueOnlyWhenAllGranted() {
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With every permission already held, the screen answers true and finishes without asking
        // the system.
        shadowOf(app).grantPermissions(both);
        RuntimePermissionActivity granted = startPermission(both);
        assertTrue(granted.isFinishing());
        assertTrue(shadowOf(granted).getResultIntent().getBooleanExtra("requested_permission", false));

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimePermissionActivity denied = startPermission(both);
        // Only the missing storage permission is requested; CAMERA, still granted, is left out.
        String[] asked = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // The tests always pass request code 1 when answering.
        denied.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_DENIED});
        assertFalse(shadowOf(denied).getResultIntent().getBooleanExtra("requested_permission", true));

        shadowOf(app).denyPermissions(both);
        RuntimePermissionActivity mixed = startPermission(both);
        // One grant and one denial still yield false: the answer is true only when every requested
        // permission is granted.
        mixed.onRequestPermissionsResult(1, both, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertFalse(shadowOf(mixed).getResultIntent().getBooleanExtra("requested_permission", true));

        // When a rationale is due, a dialog comes first; its positive button then asks for both
        // permissions, which are still denied from the step before.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        RuntimePermissionActivity explained = startPermission(both);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("waits for the system's answer", explained.isFinishing());
        assertArrayEquals(both, shadowOf(explained).getLastRequestedPermission().requestedPermissions);
        explained.onRequestPermissionsResult(1, both, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(shadowOf(explained).getResultIntent().getBooleanExtra("requested_permission", false));
    }

    /**
     * The names are out of step with the times, b oldest, a newest and c middle, so sorting by
     * name instead of by date would fail the order check.
     */
    @Test
    public void galleryListsJpegsNewestFirstAndOpensPreview() throws Exception {
        PhotoStorage.folderPath = tmp.getRoot().getPath();
        File oldest = photo("b.jpg", 1_000_000L), newest = photo("a.jpg", 3_000_000L), middle = photo("c.jpg", 2_000_000L);
        // The PNG is the newest file but must be left out, since only the three JPEGs are counted.
        photo("d.png", 4_000_000L);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        assertEquals(3, grid.getAdapter().getCount());
        File[] order = {newest, middle, oldest};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i].getPath(), ((Uri) grid.getAdapter().getItem(i)).getPath());
        }
        // The empty-folder picture stays hidden while there are photos.
        assertFalse(gallery.findViewById(R.id.folder_img).getVisibility() == View.VISIBLE);

        // Position 1 is the middle photo once the list is newest first; the preview receives its
        // plain file path, not a Uri string, in the "uri" extra.
        grid.performItemClick(null, 1, 1);
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(middle.getPath(), preview.getStringExtra("uri"));
    }

    @Test
    public void emptyGalleryShowsFolderAndBackGoesHome() throws Exception {
        PhotoStorage.folderPath = tmp.newFolder("empty").getPath();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gallery_grid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.folder_img).getVisibility());
        // Back starts MainActivity explicitly rather than only finishing the gallery.
        gallery.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewShowsFileAndPrints() throws Exception {
        String path = photo("35_45_1.jpg", 1_000_000L).getPath();
        // picture_saved set to true is what makes the saved notice visible below.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("uri", path).putExtra("picture_saved", true);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The preview keeps the shown path in the static lastImagePath, the same field the print
        // tests set directly.
        assertEquals(path, PreviewActivity.lastImagePath);
        assertEquals(40, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.txt_saved).getVisibility());
        preview.findViewById(R.id.btn_print).performClick();
        assertEquals(PrintActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        preview.findViewById(R.id.btn_back).performClick();
        assertTrue(preview.isFinishing());
    }

    /** Runs the RuntimePermissionActivity the camera asked for and delivers its answer. */
    private void answerPermission(CameraActivity camera, boolean grant) {
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(RuntimePermissionActivity.class.getName(), request.getComponent().getClassName());
        RuntimePermissionActivity asked = Robolectric.buildActivity(RuntimePermissionActivity.class, request).setup().get();
        if (!grant) {
            asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_DENIED});
        }
        shadowOf(camera).receiveResult(request, shadowOf(asked).getResultCode(), shadowOf(asked).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The "requested_permission" key carries the list of permissions in, and the same key carries
     * the boolean answer back in the result intent.
     */
    private RuntimePermissionActivity startPermission(String... permissions) {
        Intent intent = new Intent(app, RuntimePermissionActivity.class)
                .putStringArrayListExtra("requested_permission", new ArrayList<>(Arrays.asList(permissions)));
        return Robolectric.buildActivity(RuntimePermissionActivity.class, intent).setup().get();
    }

    /**
     * Writes a real 40 x 30 JPEG into the temporary folder's root and sets its modification time;
     * the time must be accepted, because the gallery order test depends on it.
     */
    private File photo(String name, long modified) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
