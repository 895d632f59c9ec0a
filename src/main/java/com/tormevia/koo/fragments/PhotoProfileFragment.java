/*
 * Shows the user's profile photos as a three-column grid of nine slots, where each slot can be
 * filled from Facebook or the device gallery, replaced or deleted. Tapping a slot stores its
 * position, its photo id (-1 for an empty slot) and its two image views in shared fields. The
 * dialog choice then asks for storage permission: a gallery pick goes through a square crop, while
 * any link found in the static image_url when the fragment resumes is saved to a file. Both routes
 * end in uploadPhoto, whose PhotoService callbacks write the result into photoList and the tapped
 * cell. The next button checks the stored photo count before UserService sends the update, and
 * that callback hands off to Config.screenLoader.
 */
package com.tormevia.koo.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.kishan.askpermission.AskPermission;
import com.kishan.askpermission.PermissionCallback;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.FacebookPhotoAlbumsActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.DialogueListAdapter;
import com.tormevia.koo.adapters.PhotoProfileAdapter;
import com.tormevia.koo.interfaces.PhotoServiceInterface;
import com.tormevia.koo.interfaces.UserServiceInterface;
import com.tormevia.koo.migrations.PhotoMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.services.PhotoService;
import com.tormevia.koo.services.UserService;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own permission, photo service and user service callback, so each request made here
 * reports back to this same instance.
 */
public class PhotoProfileFragment extends Fragment implements PermissionCallback,
        PhotoServiceInterface, UserServiceInterface {
    
    private RecyclerView recyclerView, recyclerViewPhoto;
    public static View.OnClickListener gridOnClickListener;
    /**
     * Padded to nine entries by loadPhotos, with empty slots held as PhotoModel objects of id -1;
     * the service callbacks set or remove entries by grid position, so positions must stay in step
     * with the grid.
     */
    public ArrayList<PhotoModel> photoList = new ArrayList<>();
    RecyclerView.Adapter adapter;
    AppCompatImageView nextButton;
    /**
     * These two views belong to the most recently tapped cell and are set in showPhotoOptions;
     * they stay null until a cell is tapped.
     */
    ImageView imgNone;
    ImageView imgVisible;
    /**
     * Only reset here in this class; onResume uploads the image at a non-empty link using the
     * stored width and height, and onPause clears all four values.
     */
    public static String image_url = "";
    public static int image_height = 0;
    public static int image_width = 0;
    public static boolean added_from_facebook = false;
    /**
     * Position and server id of the tapped slot; an id of -1 means the slot is empty, which makes
     * uploadPhoto post a new photo instead of updating one.
     */
    public static int selectedGridPosition = 0;
    public static int selectedGridPositionId = -1;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_profile, container, false);
        nextButton = view.findViewById(R.id.next);
        // Hides the activity's floating button and shows its bottom bar while this screen is up.
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);
        setupNextButton();
        // loadPhotos replaces photoList with a new list, so it has to run before initRecyclerView
        // hands that list to the adapter.
        loadPhotos();
        initRecyclerView(view);
        return view;
    }
    
    /**
     * On API 16 and up both storage permissions are requested, and the answer arrives in
     * onPermissionsGranted or onPermissionsDenied with the same request code; older versions go
     * straight to the granted path. Code 1011 stands for the Facebook choice and 1012 for the
     * gallery choice.
     */
    public void askPermission(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new AskPermission.Builder(this)
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setCallback(this)
                    .request(requestCode);
        } else {
            onPermissionsGranted(requestCode);
        }
    }
    
    @Override
    public void onPermissionsGranted(int requestCode) {
        // 1012 opens the system image picker, whose result returns as request 2112 in
        // onActivityResult; 1011 opens the Facebook album screen.
        if (requestCode == 1012)
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2112);
        else if (requestCode == 1011)
            openFacebookGallery();
    }
    
    @Override
    public void onPermissionsDenied(int requestCode) {
        Config.toastShortMessage(getActivity(), "Gallery Permission is required to upload images. :)");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick or crop changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // A finished crop uploads the cropped file's path into the tapped slot.
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                uploadPhoto(resultUri.getPath());
            } else if (requestCode == 2112) {
                final Uri resultUri = data.getData();
                if (resultUri != null) {
                    // The crop output goes to a new PNG in a Single folder on external storage,
                    // named from the current time down to the second.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                            Locale.ENGLISH).format(new Date());
                    File direct = new File(Environment
                            .getExternalStorageDirectory(), "Single");
                    direct.mkdirs();
                    File file = new File(direct, "Cropped" + timeStamp + ".png");
                    final Uri imageUri = Uri.fromFile(file);
                    final UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.most_used));
                    options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.most_used));
                    options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.most_used));
                    options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                    
                    // Starts a square crop capped at 800 by 800 pixels; its result comes back to
                    // this fragment as UCrop.REQUEST_CROP and is uploaded above.
                    UCrop.of(resultUri, imageUri)
                            .withAspectRatio(1, 1)
                            .withOptions(options)
                            .withMaxResultSize(800, 800)
                            .start(getActivity(), this);
                }
            }
        }
    }
    
    public void openFacebookGallery() {
        // Logs an app activation event with the Facebook SDK before opening the album screen.
        AppEventsLogger.activateApp(getContext());
        Intent intent = new Intent(getActivity(), FacebookPhotoAlbumsActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Clearing the link here means an image is picked up by onResume only once.
        image_url = "";
        image_height = 0;
        image_width = 0;
        added_from_facebook = false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A non-empty link is loaded as a bitmap at the stored width and height, then saved to a
        // file and uploaded through prepareImageFromLink.
        if (!image_url.isEmpty()) {
            added_from_facebook = true;
            Glide.with(this)
                    .asBitmap()
                    .load(image_url)
                    .apply(RequestOptions.centerCropTransform()
                            .error(R.drawable.add)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new SimpleTarget<Bitmap>(image_width, image_height) {
                        
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            setImage(resource, transition);
                        }
                        
                        public void setImage(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            prepareImageFromLink(resource);
                        }
                    });
        }
    }
    
    /**
     * Writes the bitmap as a PNG into a Koo folder on external storage and uploads the file's
     * path. The name uses whole seconds since the epoch, so 1700000000123 ms gives
     * Image_1700000000.png. PNG is lossless, so the quality value 80 is ignored.
     */
    public void prepareImageFromLink(Bitmap resource) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + "Koo");
        if (!myDir.exists())
            myDir.mkdirs();
        Long fileName = System.currentTimeMillis() / 1000;
        String name = "Image_" + fileName.toString() + ".png";
        File file = new File(myDir, name);
        String file_path = file.getAbsolutePath();
        try {
            // The try-with-resources block closes the stream before the upload reads the file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                resource.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.flush();
            }
            Thread.sleep(100);
            uploadPhoto(file_path);
        } catch (Exception e) {
            e.printStackTrace();
            Config.toastShortMessage(getActivity(), "Error Occurred. Kindly try again :(");
        }
    }
    
    /**
     * Both calls carry the slot position, so the finished callback can set the same photoList
     * entry; an existing photo is updated by its server id.
     */
    void uploadPhoto(String resultUrl) {
        PhotoService photoService = new PhotoService(this);
        if (selectedGridPositionId == -1)
            photoService.postPhoto(resultUrl, selectedGridPosition);
        else photoService.updatePhoto(resultUrl, selectedGridPosition, selectedGridPositionId, "imageUrl");
    }
    
    /**
     * The position is passed along so that deletePhotoFinished removes the matching entry.
     */
    public void delete(int position) {
        PhotoModel pModel = photoList.get(position);
        new PhotoService(this).deletePhoto(position, pModel);
    }
    
    /**
     * Stores the server's photo model at the slot's position, then loads its image at 200 by 200
     * pixels into the background of the last tapped cell.
     */
    @Override
    public void postPhotoFinished(int position, PhotoModel photoModel) {
        photoList.set(position, photoModel);
        try {
            Glide.with(this)
                    .asBitmap()
                    .load(photoModel.getImageUrl())
                    .apply(RequestOptions.centerCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.add))
                    .into(new SimpleTarget<Bitmap>(200, 200) {
                        
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            setImage(resource, transition);
                        }
                        
                        public void setImage(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // imgNone and imgVisible belong to the last tapped cell, so the image
                            // shows in that cell. If no cell was tapped both are null; Glide calls
                            // this after the catch below is left, so it returns instead.
                            if (imgNone == null) return;
                            imgNone.setVisibility(View.GONE);
                            imgVisible.setVisibility(View.VISIBLE);
                            BitmapDrawable background = new BitmapDrawable(ApplicationContextProvider.getContext().getResources(), resource);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                imgVisible.setBackground(background);
                            else
                                imgVisible.setBackgroundDrawable(background);
                        }
                    });
            // These lines run right away, before the image arrives; if no cell was tapped, imgNone
            // is null and the NullPointerException becomes an error toast.
            imgNone.setVisibility(View.GONE);
            imgVisible.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Config.toastShortMessage(getActivity(), "Error Occurred. Kindly try again :(");
        }
    }
    
    @Override
    public void updatePhotoFinished(int position, PhotoModel photoModel) {
        // Works like postPhotoFinished, except that the cell's views switch only once the image is
        // ready.
        photoList.set(position, photoModel);
        try {
            Glide.with(this)
                    .asBitmap()
                    .load(photoModel.getImageUrl())
                    .apply(RequestOptions.centerCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.add))
                    .into(new SimpleTarget<Bitmap>(200, 200) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            setImage(resource, transition);
                        }
                        
                        public void setImage(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (imgNone == null) return;
                            imgNone.setVisibility(View.GONE);
                            imgVisible.setVisibility(View.VISIBLE);
                            BitmapDrawable background = new BitmapDrawable(ApplicationContextProvider.getContext().getResources(), resource);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                imgVisible.setBackground(background);
                            else
                                imgVisible.setBackgroundDrawable(background);
                        }
                    });
        }
        catch (NullPointerException e){
            Config.toastShortMessage(getActivity(), "Error Occurred. Kindly try again :(");
        }
    }
    
    @Override
    public void deletePhotoFinished(int position) {
        // After removing the photo a blank placeholder is added at the end, so the grid always
        // keeps nine entries; the grid is told of both changes.
        photoList.remove(position);
        photoList.trimToSize();
        photoList.add(new PhotoModel(-1, "", "", "-1", 0));
        adapter.notifyItemRemoved(position);
        adapter.notifyItemInserted(photoList.size() - 1);
        // Returns the last tapped cell to its empty look.
        imgNone.setVisibility(View.VISIBLE);
        imgVisible.setVisibility(View.GONE);
    }
    
    @Override
    public void postUserFinished(UserModel userModel, ArrayList<PhotoModel> photoModels) {
    }
    
    /**
     * Saves the updated user fields, onboarding step and verification status locally, then asks
     * Config.screenLoader for the screen that follows this one.
     */
    @Override
    public void updateUserFinished(JsonObject request, int onboardingStep, int verificationStatus) {
        UserMigration user = new UserMigration();
        user.updateUser(request);
        user.setOnboardingStepAndVerificationStatus(onboardingStep, verificationStatus);
        new Config().screenLoader(-1, getActivity(), PhotoProfileFragment.class);
    }
    
    private void setupNextButton() {
        final UserService userService = new UserService(this);
        // The service is created once and reused for every tap; an update is sent only after
        // validatePhotos passes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePhotos()) {
                    userService.updatePhoto(getActivity());
                }
            }
        });
    }
    
    /**
     * Replaces photoList with the stored photos and pads it with placeholders. For example, three
     * stored photos get six placeholders, giving nine slots.
     */
    private void loadPhotos() {
        PhotoMigration photoMigration = new PhotoMigration();
        photoList = photoMigration.getPhotos();
        int i = photoList.size();
        // Fill the grid up to nine slots with empty placeholders
        while (i < 9) {
            i++;
            photoList.add(new PhotoModel(-1, "", "", "-1", 0));
        }
    }
    
    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // Static so that PhotoProfileAdapter can attach this listener to each cell; cleared when
        // the view is destroyed.
        gridOnClickListener = new GridClickListener(getActivity());
        // The adapter holds this same photoList instance, so the set, remove and add calls made
        // later in the callbacks act on the grid's data.
        adapter = new PhotoProfileAdapter(photoList, getContext());
        recyclerView.setAdapter(adapter);
        recyclerViewPhoto = view.findViewById(R.id.recyclerViewPhoto);
    }
    
    /**
     * Shows an option dialog for a tapped cell, and an empty slot gets no Delete entry.
     */
    private class GridClickListener implements View.OnClickListener {
        String[] activeOptions;
        private final Context context;
        String[] fullOptions = {"Choose From Facebook", "Choose From Gallery", "Delete"};
        String[] noDeleteOptions = {"Choose From Facebook", "Choose From Gallery"};
        
        private GridClickListener(Context context) {
            this.context = context;
        }
        
        @Override
        public void onClick(View v) {
            showPhotoOptions(v);
        }
        
        private void showPhotoOptions(View view) {
            // Stores which slot and which cell views the later upload and delete callbacks will
            // act on.
            selectedGridPosition = recyclerView.getChildAdapterPosition(view);
            imgNone = view.findViewById(R.id.img_none);
            imgVisible = view.findViewById(R.id.img_visible);
            try {
                // An id of -1 marks a placeholder, so only Facebook and Gallery are offered and an
                // upload will post a new photo.
                if (photoList.get(selectedGridPosition).getId() == -1) {
                    activeOptions = noDeleteOptions;
                    selectedGridPositionId = -1;
                } else {
                    activeOptions = fullOptions;
                    selectedGridPositionId = photoList.get(selectedGridPosition).getId();
                }
                final DialogueListAdapter dialogAdapter = new DialogueListAdapter(getActivity(), activeOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = dialogAdapter.getItem(which);
                        // Facebook and Gallery first ask for permission with codes 1011 and 1012,
                        // while Delete removes the photo in the stored slot.
                        if (strName == "Choose From Facebook")
                            askPermission(1011);
                        else if (strName == "Choose From Gallery")
                            askPermission(1012);
                        else if (strName == "Delete")
                            delete(selectedGridPosition);
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            } catch (ArrayIndexOutOfBoundsException e) {
                Config.toastShortMessage(getActivity(), "Another Image is uploading. Kindly wait :)");
            }
        }
    }
    
    /**
     * Reads the gender and photo count from local storage: Female needs at least one photo and any
     * other value needs at least four. For example, three photos pass for Female but fail
     * otherwise, with a toast.
     */
    private Boolean validatePhotos() {
        UserMigration userMigration = new UserMigration();
        PhotoMigration photoMigration = new PhotoMigration();
        String gender = userMigration.getGender();
        int numberOfPhotos = photoMigration.getNumberOfPhotos();
        if (gender.equals("Female")) {
            if (numberOfPhotos > 0)
                return true;
            else {
                Config.toastShortMessage(getContext(), "Upload at least one photo :)");
                return false;
            }
        } else {
            if (numberOfPhotos > 3)
                return true;
            else {
                Config.toastShortMessage(getContext(), "Upload at least four photo :)");
                return false;
            }
        }
    }
    
    /**
     * Clears the static listener so the adapter no longer reaches this fragment after its view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gridOnClickListener = null;
        Runtime.getRuntime().freeMemory();
    }
}
