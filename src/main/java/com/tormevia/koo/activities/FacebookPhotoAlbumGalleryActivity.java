/*
 * Lets the user pick one photo from a Facebook album whose id arrives as the "id" extra. A Graph
 * request for the album's photos is parsed into parallel lists holding one reduced-size image per
 * photo; an AsyncTask that does no background work then dismisses the progress dialog on the main
 * thread and builds a three-column staggered grid. Tapping a photo toggles its selection flag,
 * writes its source URL and size into static fields of PhotoProfileFragment and closes the screen.
 * All state lives in fields shared by the Graph callback, the task and the click listener.
 */
package com.tormevia.koo.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.tormevia.koo.R;
import com.tormevia.koo.adapters.FacebookPhotoAlbumGalleryAdapter;
import com.tormevia.koo.fragments.PhotoProfileFragment;
import com.tormevia.koo.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPhotoAlbumGalleryActivity extends AppCompatActivity {
    private RecyclerView galleryRecyclerView;
    /**
     * One flag per loaded photo, created once the photo list is known; selectedPosition holds the
     * index of the single selected photo, or -1 for none.
     */
    boolean[] selectedStates;
    FacebookPhotoAlbumGalleryAdapter galleryAdapter;
    /**
     * imageUrls, imageSources, imageHeights and imageWidths are parallel: index i in each
     * describes the same chosen image size.
     */
    ArrayList<String> imageUrls;
    ArrayList<String> imageSources;
    int selectedPosition;
    ProgressDialog progressDialog;
    String albumId;
    ImageView backButton;
    View finalImageSelectedView;
    ArrayList<Integer> imageHeights = new ArrayList<>();
    ArrayList<Integer> imageWidths = new ArrayList<>();
    /**
     * Public and static; set to a SelectImageListener just before the adapter is created and
     * cleared in onDestroy.
     */
    public static View.OnClickListener imageClickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_photo_album_gallery);
        galleryRecyclerView = findViewById(R.id.recyclerView);
        finalImageSelectedView = findViewById(R.id.finalimageselected);
        Bundle extras = getIntent().getExtras();
        imageUrls = new ArrayList<>();
        imageSources = new ArrayList<>();
        selectedPosition = -1;
        backButton = findViewById(R.id.back);
        // A missing "id" extra yields the string "null" as the album id.
        albumId = extras.getString("id", "null");
        getImageURLs();

        showProgressDialog();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void getImageURLs()
    {
        // newMeRequest only supplies the access token and callback here; the graph path is
        // replaced with albumId plus "/photos" before the request runs.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try{
                            JSONArray imageData = object.getJSONArray("data");
                            for(int i = 0; i<imageData.length(); i++)
                            {
                                // Take the first size of each photo whose shorter side is below 600
                                JSONArray images = imageData.getJSONObject(i).getJSONArray("images");
                                for (int j=0; j<images.length(); j++) {
                                    JSONObject imageDetails = images.getJSONObject(j);
                                    int imageHeight = imageDetails.getInt("height");
                                    int imageWidth = imageDetails.getInt("width");
                                    // Example: a photo offered at 720x1080 and then 320x480 takes
                                    // the second size, since min(720,1080)=720 is not below 600
                                    // but min(320,480)=320 is. Photos with no such size are
                                    // skipped, so list indexes need not match album positions.
                                    if(Math.min(imageHeight,imageWidth) < 600) {
                                        imageSources.add(imageDetails.getString("source"));
                                        imageUrls.add(imageDetails.getString("source"));
                                        imageHeights.add(imageDetails.getInt("height"));
                                        imageWidths.add(imageDetails.getInt("width"));
                                        break;
                                    }
                                }
                            }
                            // Any exception while parsing shows a toast and skips this call, so
                            // the grid is never built; the catch dismisses the dialog instead.
                            backgroundTask();
                        }
                        catch(Exception e){
                            progressDialog.dismiss();
                            Config.toastShortMessage(getApplicationContext(), "Error Occurred. Kindly try again :(");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,images");
        request.setGraphPath(albumId+"/photos");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //Need to call method with execute, to start thread
    public void backgroundTask() {
        new LoadImagesTask().execute(new String[0]);
    }
    // Dismisses the progress dialog and shows the loaded images
    private class LoadImagesTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... params)
        {
            // The cast holds because backgroundTask passes a String[] as the varargs array itself.
            return runInBackground((String[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            showResults((String)result);
        }
        protected String runInBackground(String[] params)
        {
            // No work is done off the main thread; the task only moves showResults into
            // onPostExecute, which runs on the main thread.
            return null;
        }
        protected void showResults(String result)
        {
            progressDialog.dismiss();
            // With no usable photo, the dialog is dismissed and the grid stays empty.
            if(imageUrls.size() > 0)
            {
                selectedStates = new boolean[imageUrls.size()];
                galleryRecyclerView.setHasFixedSize(true);
                // Three columns of varying height, laid out vertically.
                galleryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                galleryRecyclerView.setItemAnimator(new DefaultItemAnimator());
                galleryRecyclerView.setNestedScrollingEnabled(false);
                imageClickListener = new SelectImageListener(FacebookPhotoAlbumGalleryActivity.this);
                galleryAdapter = new FacebookPhotoAlbumGalleryAdapter(imageUrls, selectedStates, FacebookPhotoAlbumGalleryActivity.this);
                galleryRecyclerView.setAdapter(galleryAdapter);
            }
        }
    }

    private class SelectImageListener implements View.OnClickListener{
        private final Context context;
        private SelectImageListener(final Context context) {
            this.context = context;
        }
        @Override
        public void onClick(View v) {
            int itemPosition = galleryRecyclerView.getChildPosition(v);
            // Example: with photo 2 selected, tapping photo 5 flips flag 2, flips flag 5 and sets
            // selectedPosition to 5; tapping the selected photo flips its flag and resets
            // selectedPosition to -1.
            if (selectedPosition != -1) {
                if (selectedPosition == itemPosition) {
                    selectedStates[itemPosition] = !selectedStates[itemPosition];
                    selectedPosition = -1;
                } else {
                    selectedStates[selectedPosition] = !selectedStates[selectedPosition];
                    selectedStates[itemPosition] = !selectedStates[itemPosition];
                    selectedPosition = itemPosition;
                }
            } else {
                selectedStates[itemPosition] = !selectedStates[itemPosition];
                selectedPosition = itemPosition;
            }
            galleryAdapter.notifyDataSetChanged();
            // The tapped photo's source and size are written on every tap, even one that clears
            // the selection, and finish() follows, so each launch handles a single tap.
            PhotoProfileFragment.image_url = imageSources.get(itemPosition);
            PhotoProfileFragment.image_height = imageHeights.get(itemPosition);
            PhotoProfileFragment.image_width = imageWidths.get(itemPosition);
            finish();
        }
    }

    /**
     * Spinner that cannot be dismissed by touching outside it; showResults dismisses it.
     */
    private void showProgressDialog(){
        progressDialog = new ProgressDialog(FacebookPhotoAlbumGalleryActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageClickListener = null;
        Runtime.getRuntime().freeMemory();
    }
}
