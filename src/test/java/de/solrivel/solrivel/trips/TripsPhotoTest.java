/*
 * Drives MainActivity under Robolectric through the trips screen's photo upload, once for each way
 * the chooser can end: a gallery pick with no file path, a gallery pick whose path names a file
 * that does not exist, and a cancelled camera capture. Each test signs up a fresh user through
 * TripsTestSupport and then opens the chooser with openTripsAndChoose. It answers the activity
 * that the chosen option started through the activity shadow, then runs the main looper until the
 * expected screen state appears.
 */
package de.solrivel.solrivel.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.MainActivityTest;
import de.solrivel.solrivel.R;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The trips screen's photo upload, offered while the user has no photo. */
@RunWith(RobolectricTestRunner.class)
public class TripsPhotoTest {

    /**
     * Returns with the chosen option already clicked and its started activity still unanswered, so
     * the caller must answer it through getNextStartedActivity.
     */
    private static MainActivity openTripsAndChoose(int option) throws Exception {
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both permissions are granted before any view is clicked, so neither option meets a
        // denied permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivityTest.row(main, 2).performClick();
        // The null check comes first because the upload container is not found until the screen's
        // views exist, and isShown would otherwise throw.
        TripsTestSupport.waitFor(() -> main.findViewById(R.id.container_upload_image) != null
                && main.findViewById(R.id.container_upload_image).isShown());
        main.findViewById(R.id.tv_upload_image).performClick();
        // Without clearing, getNextStartedActivity could return an activity started before the
        // option was clicked.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(option).performClick();
        return main;
    }

    /** Answers the gallery with a picked image whose DATA column holds the given path. */
    private static void galleryAnswers(MainActivity main, String path) {
        RoboCursor row = new RoboCursor();
        // The cursor has one row and only the DATA column, so the path given here, even null, is
        // what a lookup of that column returns.
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{path}});
        Uri picked = Uri.parse("content://gallery/images/7");
        shadowOf(main.getContentResolver()).setCursor(picked, row);
        // The picked URI also yields real image bytes from a bundled drawable, so the content
        // stays readable when the DATA path is null or missing.
        shadowOf(main.getContentResolver()).registerInputStream(picked, main.getResources().openRawResource(R.drawable.ic_image_holder));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aPickedImageWithoutAFilePathIsUploaded() throws Exception {
        MainActivity main = openTripsAndChoose(R.id.tvOptionsPhotos);
        galleryAnswers(main, null);
        TripsTestSupport.waitFor(() -> main.findViewById(R.id.container_upload_done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedUploadHidesTheProgressAndSaysSo() throws Exception {
        MainActivity main = openTripsAndChoose(R.id.tvOptionsPhotos);
        // No file is ever written at this cache path.
        galleryAnswers(main, main.getCacheDir() + "/gone.jpg");
        TripsTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null
                && main.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCancelledCameraUploadsNothingAndLeavesNoFile() throws Exception {
        // FileProvider keeps the folders of an earlier test's application
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // The camera activity and its intent filter with the DEFAULT category let Robolectric's
        // package manager resolve ACTION_IMAGE_CAPTURE.
        shadowOf(packages).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packages).addIntentFilterForActivity(camera, capturing);
        MainActivity main = openTripsAndChoose(R.id.tvOptionsCamera);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Runs the work that the cancelled result posted to the main looper before the folder is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
    }
}
