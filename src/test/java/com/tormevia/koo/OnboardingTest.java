/*
 * Walks accounts through onboarding on the profile tab: basic information in BasicProfileActivity,
 * then photos, education, work and interests as fragments of LoggedInActivity. After each step the
 * tests check the test backend's stored user, the local UserMigration and PhotoMigration rows, and
 * which fragment is shown. The gallery pick and the uCrop crop, which the app starts for a result,
 * are answered by hand through host.external and host.answer, using PNGs written by png so there
 * are real images to read. Facebook albums are read from the directory named by the
 * koo.facebook.photos property, and forgetTheFacebookPhotos clears it after every test. pick and
 * pickInDialog choose options by their text in the latest dialog.
 */
package com.tormevia.koo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tormevia.koo.activities.BasicProfileActivity;
import com.tormevia.koo.activities.FacebookPhotoAlbumGalleryActivity;
import com.tormevia.koo.activities.FacebookPhotoAlbumsActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.FacebookPhotoAlbumsAdapter;
import com.tormevia.koo.fragments.EducationProfileFragment;
import com.tormevia.koo.fragments.InterestsProfileFragment;
import com.tormevia.koo.fragments.MyCompleteProfileFragment;
import com.tormevia.koo.fragments.MyIncompleteProfileFragment;
import com.tormevia.koo.fragments.PhotoProfileFragment;
import com.tormevia.koo.fragments.WorkProfileFragment;
import com.tormevia.koo.migrations.PhotoMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4.2 to 4.4: from the basic information to a complete profile. */
@RunWith(KooTestRunner.class)
public class OnboardingTest {
    /**
     * RAVI and MEERA start without a profile and land on BasicProfileActivity; MEERA needs one
     * photo and RAVI four, while PRIYA already has a complete profile.
     */
    private static final String RAVI = "10000000001";
    private static final String MEERA = "10000000002";
    private static final String PRIYA = "20000000001";

    @Rule
    public final AppHost host = new AppHost();

    @After
    public void forgetTheFacebookPhotos() {
        // System properties outlive a test; without this, the albums would still be listed in a
        // later test that expects none.
        System.clearProperty("koo.facebook.photos");
    }

    @Test
    public void basicInformationIsPickedSavedAndTheProfileStepFollows() {
        BasicProfileActivity basic = (BasicProfileActivity) host.loginAs(RAVI);
        EditText city = basic.findViewById(R.id.city);
        RecyclerView predictions = basic.findViewById(R.id.recyclerView);
        // Typing starts the Places lookup; its predictions arrive later, hence the wait.
        city.setText("beng");
        host.waitFor("the Places predictions", () -> predictions.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, predictions.getVisibility());
        // Choosing a prediction fills the field with its full text and hides the list.
        row(predictions, 0).performClick();
        assertEquals("Bengaluru, India", city.getText().toString());
        assertEquals(View.GONE, predictions.getVisibility());
        pick(basic.findViewById(R.id.height), "5'10");
        pick(basic.findViewById(R.id.religion), "Sikh");
        // Next sends the three fields to the backend and opens the logged-in screen.
        basic.findViewById(R.id.next).performClick();

        host.waitFor("the profile tab", () -> host.current() instanceof LoggedInActivity);
        JsonObject stored = AppHost.backend().user(RAVI);
        assertEquals("Bengaluru, India", stored.get("city").getAsString());
        assertEquals("5'10", stored.get("height").getAsString());
        assertEquals("Sikh", stored.get("religion").getAsString());
        UserMigration user = new UserMigration();
        assertEquals("Bengaluru, India", user.getCity());
        // Basic information gives step 1; photos move it to 2 and interests to 5.
        assertEquals(1, user.getOnboardingStep());
        assertTrue(screen() instanceof MyIncompleteProfileFragment);
        // updatenow on the incomplete profile opens the first missing step, photos.
        screen().getView().findViewById(R.id.updatenow).performClick();
        host.settle();
        assertTrue(screen() instanceof PhotoProfileFragment);
    }

    @Test
    public void aCityWithoutPredictionsTakesTheEarlierOnesOffTheList() {
        BasicProfileActivity basic = (BasicProfileActivity) host.loginAs(RAVI);
        EditText city = basic.findViewById(R.id.city);
        RecyclerView predictions = basic.findViewById(R.id.recyclerView);
        city.setText("beng");
        // getChildCount counts laid-out rows, so these checks are on what is on screen, not only
        // on the adapter.
        host.waitFor("the Places predictions", () -> predictions.getChildCount() == 1);
        // A query with no predictions must empty the list rather than keep the previous ones.
        city.setText("bengx");
        host.waitFor("no predictions on the list", () -> predictions.getChildCount() == 0);
    }

    @Test
    public void basicInformationWithAnEmptyFieldIsRefused() {
        // Religion is left unpicked.
        BasicProfileActivity basic = (BasicProfileActivity) host.loginAs(RAVI);
        ((EditText) basic.findViewById(R.id.city)).setText("Pune, India");
        pick(basic.findViewById(R.id.height), "5'10");
        basic.findViewById(R.id.next).performClick();
        host.settle();

        assertEquals("Fill the basic information :)", ShadowToast.getTextOfLatestToast());
        host.current(BasicProfileActivity.class);
        // The backend's city is still empty, so nothing was sent.
        assertEquals("", AppHost.backend().user(RAVI).get("city").getAsString());
    }

    @Test
    public void photoFromTheGalleryIsCroppedUploadedAndTheEducationStepFollows() throws IOException {
        PhotoProfileFragment photos = toPhotos(MEERA);
        addFromGallery(photos, 0, Color.RED);

        assertEquals(1, new PhotoMigration().getNumberOfPhotos());
        assertEquals(1, AppHost.backend().user(MEERA).get("photo").getAsJsonArray().size());
        // The list entry carries the id that the local store gave the photo.
        assertEquals(new PhotoMigration().getPhotos().get(0).getId(), photos.photoList.get(0).getId());
        // img_visible shows on a cell that holds a photo.
        assertEquals(View.VISIBLE, cell(photos, 0).findViewById(R.id.img_visible).getVisibility());

        photos.getView().findViewById(R.id.next).performClick();
        host.waitFor("the education step", () -> screen() instanceof EducationProfileFragment);
        // Next records step 2 on both the backend and the local store.
        assertEquals(2, AppHost.backend().user(MEERA).get("onboardingStep").getAsInt());
        assertEquals(2, new UserMigration().getOnboardingStep());
    }

    @Test
    public void photoFromAFacebookAlbumIsUploadedInItsOwnShape() throws IOException {
        // The album is a subdirectory of the property's directory, and the album name is the
        // directory name.
        File album = new File(Files.createTempDirectory("facebook").toFile(), "Holidays");
        // One landscape and one portrait image; the size check below expects the 400x300 one to be
        // the photo picked.
        png(new File(album, "beach.png"), 400, 300, Color.BLUE);
        png(new File(album, "hills.png"), 300, 400, Color.GREEN);
        System.setProperty("koo.facebook.photos", album.getParent());
        PhotoProfileFragment photos = toPhotos(MEERA);

        // Cell 1, the second cell, is where the upload should land.
        cell(photos, 1).performClick();
        pickInDialog("Choose From Facebook");
        FacebookPhotoAlbumsActivity albums = host.current(FacebookPhotoAlbumsActivity.class);
        RecyclerView albumList = albums.findViewById(R.id.albumRecyclerview);
        // The adapter appears only once the albums are loaded.
        host.waitFor("the albums", () -> albumList.getAdapter() != null);
        View albumRow = row(albumList, 0);
        assertEquals("Holidays", ((TextView) albumRow.findViewById(R.id.firstLine)).getText().toString());
        assertEquals("2 Photos", ((TextView) albumRow.findViewById(R.id.photoCount)).getText().toString());
        albumRow.performClick();
        host.settle();
        RecyclerView gallery = host.current(FacebookPhotoAlbumGalleryActivity.class).findViewById(R.id.recyclerView);
        host.waitFor("the album's photos", () -> gallery.getAdapter() != null);
        assertEquals(2, gallery.getAdapter().getItemCount());
        row(gallery, 0).performClick();
        host.settle();
        // Back leaves the album screens, and the photo step finishes the upload.
        host.pressBack();
        host.waitFor("the upload", () -> new PhotoMigration().getNumberOfPhotos() == 1);

        // The photo fills position 1, the cell tapped.
        assertEquals(new PhotoMigration().getPhotos().get(0).getId(), photos.photoList.get(1).getId());
        // Only the bounds of the saved copy are decoded, which is enough to read its size.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Koo").listFiles();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        // 400 by 300, the picked image's own shape, so no crop was applied to it.
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }

    @Test
    public void facebookWithoutAlbumsLeavesNoSpinner() {
        PhotoProfileFragment photos = toPhotos(MEERA);
        cell(photos, 0).performClick();
        pickInDialog("Choose From Facebook");
        host.current(FacebookPhotoAlbumsActivity.class);
        // The spinner is the latest dialog right after the albums screen opens; with no albums it
        // must still be dismissed.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();

        host.waitFor("the spinner to go", () -> !spinner.isShowing());
    }

    @Test
    public void replacedAndDeletedPhotosKeepTheNineCellsInStep() throws IOException {
        PhotoProfileFragment photos = toPhotos(MEERA);
        addFromGallery(photos, 0, Color.RED);
        addFromGallery(photos, 1, Color.GREEN);
        // Ids and the first URL are kept to show that replacing and deleting move the right
        // entries.
        int first = photos.photoList.get(0).getId(), second = photos.photoList.get(1).getId();
        String firstUrl = photos.photoList.get(0).getImageUrl();

        // Picking again for a filled cell replaces its image but keeps its id.
        pickFromGallery(photos, 0, Color.BLUE);
        host.waitFor("the replaced photo", () -> !photos.photoList.get(0).getImageUrl().equals(firstUrl));
        assertEquals(first, photos.photoList.get(0).getId());
        assertEquals(photos.photoList.get(0).getImageUrl(), new PhotoMigration().getPhoto(first).getImageUrl());

        cell(photos, 0).performClick();
        // Deleting cell 0 shifts the second photo into it; the list keeps nine entries, with the
        // empty ones after it.
        pickInDialog("Delete");
        host.waitFor("the deletion", () -> new PhotoMigration().getNumberOfPhotos() == 1);
        assertEquals(1, AppHost.backend().user(MEERA).get("photo").getAsJsonArray().size());
        assertEquals(9, photos.photoList.size());
        assertEquals(second, photos.photoList.get(0).getId());
        RecyclerView grid = laidOut(photos.getView().findViewById(R.id.recyclerView));
        assertEquals(9, grid.getChildCount());
        // Only cell 0 shows a photo; the other eight show the empty marker.
        for (int i = 0; i < 9; i++) {
            View c = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("cell " + i, i == 0 ? View.VISIBLE : View.GONE, c.findViewById(R.id.img_visible).getVisibility());
            assertEquals("cell " + i, i == 0 ? View.GONE : View.VISIBLE, c.findViewById(R.id.img_none).getVisibility());
        }
    }

    @Test
    public void aCellReboundWhileItsPhotoLoadsShowsOnlyWhatItsNewPositionHolds() throws IOException {
        PhotoProfileFragment photos = toPhotos(MEERA);
        addFromGallery(photos, 0, Color.RED);
        RecyclerView grid = laidOut(photos.getView().findViewById(R.id.recyclerView));
        PhotoModel photo = photos.photoList.get(0);
        photo.imageUrl = fresh(photo.imageUrl);

        // An empty cell is bound to the photo, then back to its empty slot before the photo is in,
        // as a list reuses its cells.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
        // Cell 1's holder is bound to position 0 (the photo), then back to 1 (an empty slot)
        // before the image is in.
        grid.getAdapter().bindViewHolder(cell, 0);
        grid.getAdapter().bindViewHolder(cell, 1);
        // Once this URL's image arrives, it must not appear in the cell that is now bound to an
        // empty slot.
        loaded(host, photo.imageUrl, 200);
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.img_visible).getVisibility());
    }

    @Test
    public void aRemovedAlbumTakesItsCoverAndCountAlong() throws IOException {
        // Two albums: Family with one photo, Holidays with two; png creates their directories.
        File root = Files.createTempDirectory("facebook").toFile();
        png(new File(root, "Family/home.png"), 40, 30, Color.BLUE);
        png(new File(root, "Holidays/beach.png"), 40, 30, Color.BLUE);
        png(new File(root, "Holidays/hills.png"), 40, 30, Color.GREEN);
        System.setProperty("koo.facebook.photos", root.getPath());
        cell(toPhotos(MEERA), 1).performClick();
        pickInDialog("Choose From Facebook");
        RecyclerView albums = host.current(FacebookPhotoAlbumsActivity.class).findViewById(R.id.albumRecyclerview);
        host.waitFor("the albums", () -> albums.getAdapter() != null);

        ((FacebookPhotoAlbumsAdapter) albums.getAdapter()).remove(0);
        // After rebinding, row 0 must show Holidays' own name and count, not values left over from
        // the removed album.
        rebound(albums);
        assertEquals("Holidays", text(albums, 0, R.id.firstLine));
        assertEquals("2 Photos", text(albums, 0, R.id.photoCount));
    }

    @Test
    public void aWomanNeedsOnePhoto() {
        PhotoProfileFragment photos = toPhotos(MEERA);
        // With no photo the step is refused.
        photos.getView().findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("Upload at least one photo :)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof PhotoProfileFragment);
        // The step stays at 1.
        assertEquals(1, AppHost.backend().user(MEERA).get("onboardingStep").getAsInt());
    }

    @Test
    public void aManNeedsFourPhotos() throws IOException {
        PhotoProfileFragment photos = toPhotos(RAVI);
        // One photo, enough for MEERA but not for RAVI.
        addFromGallery(photos, 0, Color.RED);
        photos.getView().findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("Upload at least four photo :)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHost.backend().user(RAVI).get("onboardingStep").getAsInt());
    }

    @Test
    public void educationWorkAndInterestsCompleteTheProfile() throws IOException {
        PhotoProfileFragment photos = toPhotos(MEERA);
        addFromGallery(photos, 0, Color.RED);
        photos.getView().findViewById(R.id.next).performClick();
        host.waitFor("the education step", () -> screen() instanceof EducationProfileFragment);

        View education = screen().getView();
        ((EditText) education.findViewById(R.id.college)).setText("IIT Bombay");
        pick(education.findViewById(R.id.degree), "Masters");
        pick(education.findViewById(R.id.job), "Working");
        education.findViewById(R.id.next).performClick();
        host.waitFor("the work step", () -> screen() instanceof WorkProfileFragment);
        assertEquals("Masters", new UserMigration().getDegree());

        View work = screen().getView();
        ((EditText) work.findViewById(R.id.company)).setText("Acme");
        ((EditText) work.findViewById(R.id.position)).setText("Engineer");
        pick(work.findViewById(R.id.salary), "5 Lakhs - 10 Lakhs");
        work.findViewById(R.id.next).performClick();
        host.waitFor("the interests step", () -> screen() instanceof InterestsProfileFragment);
        assertEquals("Acme", new UserMigration().getCompany());

        RecyclerView interests = laidOut(screen().getView().findViewById(R.id.recyclerView));
        // Taps six interests; the sixth is refused with a toast, so the first five positions are
        // the ones saved.
        for (int i = 0; i < 6; i++) {
            interests.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image).performClick();
        }
        assertEquals("Select at max five :)", ShadowToast.getTextOfLatestToast());
        screen().getView().findViewById(R.id.next).performClick();
        host.waitFor("the complete profile", () -> screen() instanceof MyCompleteProfileFragment);

        JsonObject stored = AppHost.backend().user(MEERA);
        assertEquals("IIT Bombay", stored.get("college").getAsString());
        assertEquals("Working", stored.get("job").getAsString());
        assertEquals("5 Lakhs - 10 Lakhs", stored.get("salary").getAsString());
        assertEquals(5, stored.get("onboardingStep").getAsInt());
        // Interests are stored as one comma-joined string and compared as sets, so their order
        // does not matter.
        Set<String> saved = new HashSet<>(Arrays.asList(stored.get("interests").getAsString().split(",")));
        assertEquals(new HashSet<>(Arrays.asList("Dancing", "Gymnastic", "Cooking", "Painting", "Gaming")), saved);
        assertEquals(saved, new UserMigration().getInterests());
        assertEquals(5, new UserMigration().getOnboardingStep());
        // The profile tab is item 2 of the bottom navigation.
        assertEquals(2, LoggedInActivity.bottomNavigation.getCurrentItem());
    }

    @Test
    public void emptyEducationWorkAndInterestsAreRefused() {
        host.loginAs(PRIYA);
        LoggedInActivity.bottomNavigation.setCurrentItem(2);
        host.settle();
        Fragment profile = screen();

        // Each edit button opens its step from the complete profile; back returns to it.
        profile.getView().findViewById(R.id.educinfoedit).performClick();
        host.settle();
        ((EditText) screen().getView().findViewById(R.id.college)).setText(" ");
        screen().getView().findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("Fill the education information :)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof EducationProfileFragment);

        host.pressBack();
        profile.getView().findViewById(R.id.workinfoedit).performClick();
        host.settle();
        ((EditText) screen().getView().findViewById(R.id.salary)).setText("");
        screen().getView().findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("Fill the work information :)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof WorkProfileFragment);

        host.pressBack();
        profile.getView().findViewById(R.id.interestedinfoedit).performClick();
        host.settle();
        RecyclerView interests = laidOut(screen().getView().findViewById(R.id.recyclerView));
        // Tapping PRIYA's three chosen interests unselects them all, leaving none.
        for (int i : new int[]{0, 3, 5}) {  // Priya's Dancing, Painting and Traveling
            interests.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image).performClick();
        }
        screen().getView().findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("Select at least one :)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof InterestsProfileFragment);

        // The backend still holds PRIYA's earlier values, so none of the refused steps was sent.
        JsonObject stored = AppHost.backend().user(PRIYA);
        assertEquals("St. Xavier's College", stored.get("college").getAsString());
        assertEquals("8-10 LPA", stored.get("salary").getAsString());
        assertEquals("Dancing,Painting,Traveling", stored.get("interests").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in as a new user, saves the basic information and opens the photo step. */
    private PhotoProfileFragment toPhotos(String facebookId) {
        BasicProfileActivity basic = (BasicProfileActivity) host.loginAs(facebookId);
        ((EditText) basic.findViewById(R.id.city)).setText("Pune, India");
        pick(basic.findViewById(R.id.height), "5'6");
        pick(basic.findViewById(R.id.religion), "Hindu");
        basic.findViewById(R.id.next).performClick();
        host.waitFor("the profile tab", () -> host.current() instanceof LoggedInActivity);
        screen().getView().findViewById(R.id.updatenow).performClick();
        host.settle();
        // Storage permissions are granted before the photo step's picks, which read and write
        // image files.
        shadowOf(host.app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (PhotoProfileFragment) screen();
    }

    private void addFromGallery(PhotoProfileFragment photos, int position, int color) throws IOException {
        // The count is taken first so that the wait ends only when a new row appears; a
        // replacement would not raise it.
        int before = new PhotoMigration().getNumberOfPhotos();
        pickFromGallery(photos, position, color);
        host.waitFor("the upload", () -> new PhotoMigration().getNumberOfPhotos() > before);
    }

    /** Taps a cell, picks an image in the gallery and crops it, as the user and Android would. */
    private void pickFromGallery(PhotoProfileFragment photos, int position, int color) throws IOException {
        cell(photos, position).performClick();
        pickInDialog("Choose From Gallery");
        // The gallery's answer is a PNG of the given colour, passed back as the picked URI.
        File picked = png(File.createTempFile("picked", ".png"), 40, 30, color);
        host.answer(external(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The app then starts uCrop; the cropped file has to be written to the output URI it asked
        // for before the answer is sent.
        ShadowActivity.IntentForResult crop = external(UCropActivity.class.getName());
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        png(new File(output.getPath()), 40, 30, color);
        host.answer(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** The request sent to another app, found by its action (gallery) or its activity (uCrop). */
    private ShadowActivity.IntentForResult external(String actionOrActivity) {
        // host.external holds the requests the app started for a result; the first match is
        // returned.
        for (ShadowActivity.IntentForResult request : host.external) {
            Intent intent = request.intent;
            if (actionOrActivity.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrActivity.equals(intent.getComponent().getClassName())) {
                return request;
            }
        }
        throw new AssertionError("not started: " + actionOrActivity + "; started: " + host.external);
    }

    private static File png(File file, int width, int height, int color) throws IOException {
        // Parent directories are created for album paths such as Family/home.png.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private View cell(PhotoProfileFragment photos, int position) {
        RecyclerView grid = photos.getView().findViewById(R.id.recyclerView);
        return row(grid, position);
    }

    private Fragment screen() {
        // The current step is whichever fragment LoggedInActivity shows in R.id.fragment.
        return host.current(LoggedInActivity.class).getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps a picker field and chooses the option with the text given. */
    private void pick(View field, String option) {
        field.performClick();
        host.settle();
        pickInDialog(option);
    }

    private void pickInDialog(String option) {
        // Reads the latest dialog, which must be a support-library AlertDialog for this cast.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are compared with equals, so options must be given as their exact
            // text.
            if (option.equals(adapter.getItem(i))) {
                // Clicks the row as a tap would, then settles so the dialog's choice takes effect
                // before the next step.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }
}
