/*
 * Robolectric tests of ProfileOptionsFragment, the profile editor, hosted in MainActivity. Each
 * test signs up its own user through TestAccounts, so server-side changes do not leak between
 * tests. Tests drive the editor through its views and answer the intents it starts (gallery,
 * camera, place autocomplete, date picker) with Robolectric shadows. save() then waits for the
 * editor to pop itself off the back stack, and onServer() reads the saved profile back to check
 * what was stored.
 */
package de.solrivel.solrivel.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The profile editor in its host, MainActivity, as ProfileFragment opens it; each test signs up its own user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOptionsFragmentTest {

    /**
     * An empty Bundle is set as the arguments. addToBackStack lets save() detect that the editor
     * closed, because the back-stack count drops to 0.
     */
    private static ProfileOptionsFragment openEditor(MainActivity host) {
        ProfileOptionsFragment editor = ProfileOptionsFragment.newInstance();
        editor.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, editor).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Saves and waits until the editor has closed itself. */
    private static void save(MainActivity host, View editor) throws InterruptedException {
        assertTrue(editor.findViewById(R.id.tvSave).isEnabled());
        editor.findViewById(R.id.tvSave).performClick();
        // The save runs asynchronously, so this polls up to 200 times with 50 ms sleeps (about 10
        // s). Idling the main looper on each turn lets the fragment's pop run.
        for (int i = 0; i < 200 && host.getSupportFragmentManager().getBackStackEntryCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Taps a slot, picks "photos" in its sheet and answers as the gallery does. */
    private static void pickPhoto(MainActivity host, ProfileOptionsFragment editor, int slot, File photo) {
        editor.getView().findViewById(slot).performClick();
        editor.getView().findViewById(R.id.tvOptionsPhotos).performClick();
        galleryAnswers(host, photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Answers the gallery that the host started as the gallery does: a media uri that resolves to the file. */
    public static void galleryAnswers(Activity host, File photo) {
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answer is a content uri. A one-row cursor with the MediaStore DATA column
        // lets any query on that uri resolve to the file's path.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{photo.getPath()}});
        Uri picked = Uri.parse("content://gallery/images/" + photo.getName());
        shadowOf(host.getContentResolver()).setCursor(picked, row);
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Taps a slot, picks "camera" in its sheet and answers as a camera does: the photo written to the EXTRA_OUTPUT uri, or cancelled when photo is null. */
    private static void takePhoto(MainActivity host, ProfileOptionsFragment editor, int slot, File photo) throws Exception {
        // FileProvider keeps the folders of an earlier test's application
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Registers a component with an ACTION_IMAGE_CAPTURE filter in the default category, so
        // the package manager can resolve the capture intent the editor sends.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        editor.getView().findViewById(slot).performClick();
        // The slot tap may have started intents of its own. Clearing them makes the next started
        // activity the capture intent.
        shadowOf(host).clearNextStartedActivities();
        editor.getView().findViewById(R.id.tvOptionsCamera).performClick();
        Intent capture = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The editor chooses the output uri. The photo bytes are written there through the content
        // resolver, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (photo != null) {
            try (OutputStream out = host.getContentResolver().openOutputStream(output)) {
                Files.copy(photo.toPath(), out);
            }
        }
        // A null photo answers RESULT_CANCELED with no data intent.
        shadowOf(host).receiveResult(capture, photo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Copies a drawable resource into the cache directory as a PNG file. REPLACE_EXISTING lets
     * repeated names overwrite earlier copies.
     */
    private static File photo(MainActivity host, String name) throws Exception {
        File file = new File(host.getCacheDir(), name + ".png");
        try (InputStream png = host.getResources().openRawResource(R.drawable.ic_image_holder)) {
            Files.copy(png, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Reads the profile back from the server with getUserProfile, so assertions see what was saved
     * rather than the editor's state.
     */
    private static RestUser onServer(int id) throws Exception {
        return new ObjectMapperStyled().readValue(NetworkConnection.getUserProfile(id).getResponse(), RestUser.class);
    }

    @Test
    public void theEditorSavesTheProfile() throws Exception {
        RestUser user = TestAccounts.signUp("Hana");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        View editor = openEditor(host).getView();
        // Save starts disabled while nothing has changed.
        assertFalse(editor.findViewById(R.id.tvSave).isEnabled());

        ((EditText) editor.findViewById(R.id.etName)).setText("Hana Berg");
        ((EditText) editor.findViewById(R.id.etAbout)).setText("Ferries and islands.");
        // "Ferries and islands." is 20 characters, so a counter reading "235 left" means a limit
        // of 255.
        assertEquals("235 left", ((TextView) editor.findViewById(R.id.tvCharsLeft)).getText().toString());
        editor.findViewById(R.id.tvAuPair).performClick();
        ((ViewGroup) editor.findViewById(R.id.flLanguages)).getChildAt(0).performClick();
        editor.findViewById(R.id.etYourCity).performClick();
        // peek leaves the place-autocomplete intent queued. The real PlaceAutocompleteActivity is
        // then built from it, and its result intent is handed back to the host.
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, request).setup().get();
        EditText place = places.findViewById(android.R.id.edit);
        place.setText("Lisbon, Portugal");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        String city = ((EditText) editor.findViewById(R.id.etYourCity)).getText().toString();
        assertTrue(city, city.startsWith("Lisbon"));
        editor.findViewById(R.id.rl_choose_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 10 is November, and the server stores
        // 1991-11-04.
        picker.updateDate(1991, 10, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(host, editor);

        RestUser saved = onServer(user.getId());
        assertEquals("Hana Berg", saved.getName());
        assertEquals("Ferries and islands.", saved.getAbout_me());
        assertTrue(saved.isAupair());
        assertEquals(city, saved.getLocation());
        assertEquals("1991-11-04", saved.getBirthday());
        // Tapping the first child of flLanguages selects the first language StorageManager lists,
        // and only that code is saved.
        assertArrayEquals(new String[]{StorageManager.getInstance().getLanguage(host.getResources())[0].getCode()}, saved.getLanguages());
    }

    @Test
    public void replacedAndDeletedPhotosAreRemovedAndNewOnesUploaded() throws Exception {
        RestUser user = TestAccounts.signUp("Ina");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera permission is granted along with storage so that tvOptionsCamera reaches the
        // capture intent.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileOptionsFragment editor = openEditor(host);
        pickPhoto(host, editor, R.id.flImageHolder1, photo(host, "first"));
        takePhoto(host, editor, R.id.flImageHolder2, photo(host, "second"));
        save(host, editor.getView());
        List<RestPictures> uploaded = onServer(user.getId()).getPictures();
        // One picked photo and one camera photo are uploaded for slots 1 and 2.
        assertEquals(2, uploaded.size());

        editor = openEditor(host);
        // Tapping a filled slot shows a sheet whose tvOptionsText reads the delete string.
        editor.getView().findViewById(R.id.flImageHolder2).performClick();
        TextView delete = editor.getView().findViewById(R.id.tvOptionsText);
        assertEquals(host.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Slot 1 is replaced by a new photo in the same editor session before saving.
        pickPhoto(host, editor, R.id.flImageHolder1, photo(host, "third"));
        save(host, editor.getView());

        List<RestPictures> left = onServer(user.getId()).getPictures();
        assertEquals(1, left.size());
        // After the delete and the replacement, one picture remains at position 0, the first slot.
        assertEquals(0, left.get(0).getPosition());
        for (RestPictures old : uploaded) {
            // The remaining picture's id must differ from both first uploads, so the replaced
            // photo was uploaded anew.
            assertFalse(old.getId().equals(left.get(0).getId()));
        }
    }

    @Test
    public void aDraggedPhotoIsSavedAtItsNewSlot() throws Exception {
        RestUser user = TestAccounts.signUp("Jo");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileOptionsFragment editor = openEditor(host);
        pickPhoto(host, editor, R.id.flImageHolder2, photo(host, "only"));
        save(host, editor.getView());

        editor = openEditor(host);
        // The raw coordinates are built from the slot container's screen location. For example, a
        // target at left L with width W gets x = screen[0] + L + W/2, and y adds the status-bar
        // height as the existing comment explains.
        View slots = editor.getView().findViewById(R.id.silProfileImages);
        View dragged = slots.findViewById(R.id.flImageHolder2);
        View target = slots.findViewById(R.id.flImageHolder3);
        // the layout reads raw positions as screen positions below the status bar
        int[] screen = new int[2];
        slots.getLocationOnScreen(screen);
        int statusBar = host.getResources().getDimensionPixelSize(
                host.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        float x = screen[0] + target.getLeft() + target.getWidth() / 2f;
        float y = screen[1] + statusBar + target.getTop() + target.getHeight() / 2f;
        touch(dragged, MotionEvent.ACTION_DOWN, screen[0] + dragged.getLeft() + 5, screen[1] + statusBar + dragged.getTop() + 5);
        // Advances the looper one second while the finger is held down, so that delayed callbacks
        // such as a long-press timer can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(dragged, MotionEvent.ACTION_MOVE, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(dragged, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        save(host, editor.getView());

        List<RestPictures> pictures = onServer(user.getId()).getPictures();
        assertEquals(1, pictures.size());
        // The photo dragged from slot 2 onto flImageHolder3 is saved at position 2, the third slot
        // counted from 0.
        assertEquals(2, pictures.get(0).getPosition());
    }

    @Test
    public void aCancelledCameraChangesNoSlot() throws Exception {
        TestAccounts.signUp("Kai");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ProfileOptionsFragment editor = openEditor(host);
        takePhoto(host, editor, R.id.flImageHolder2, null);
        // Cancelling the camera must leave save disabled, meaning no slot changed.
        assertFalse(editor.getView().findViewById(R.id.tvSave).isEnabled());
    }

    @Test
    public void aPhotoDeletedBeforeSavingIsNotUploaded() throws Exception {
        RestUser user = TestAccounts.signUp("Lou");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileOptionsFragment editor = openEditor(host);
        pickPhoto(host, editor, R.id.flImageHolder2, photo(host, "dropped"));
        editor.getView().findViewById(R.id.flImageHolder2).performClick();
        editor.getView().findViewById(R.id.tvOptionsText).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        save(host, editor.getView());
        // The photo was picked and deleted before the save, so the user has no pictures on the
        // server.
        assertTrue(onServer(user.getId()).getPictures().isEmpty());
    }

    @Test
    public void leavingWhileThePhotoUploadsClosesNothingAndKeepsThePhoto() throws Exception {
        RestUser user = TestAccounts.signUp("Mia");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileOptionsFragment editor = openEditor(controller.get());
        pickPhoto(controller.get(), editor, R.id.flImageHolder2, photo(controller.get(), "late"));
        View save = editor.getView().findViewById(R.id.tvSave);
        save.performClick();
        // The activity is destroyed right after the tap, while the upload is still running.
        controller.pause().stop().destroy();
        for (int i = 0; i < 200 && !save.isEnabled(); i++) { // enabled again when the save has ended
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(save.isEnabled());
        // The upload still completes after the host is gone.
        assertEquals(1, onServer(user.getId()).getPictures().size());
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // obtain() puts rawX and rawY in the event's x and y, and downTime 0 is used for every
        // phase. The event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
