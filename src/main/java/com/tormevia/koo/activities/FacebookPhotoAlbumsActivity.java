/*
 * Lists the Facebook photo albums of the user whose Facebook id is stored through UserMigration. A
 * Graph request for that user's albums is parsed into four parallel lists of cover URL, photo
 * count label, name and id. An AsyncTask that does no background work then dismisses the progress
 * dialog and sets a FacebookPhotoAlbumsAdapter over those lists on the main thread.
 */
package com.tormevia.koo.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.tormevia.koo.R;
import com.tormevia.koo.adapters.FacebookPhotoAlbumsAdapter;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPhotoAlbumsActivity extends AppCompatActivity {

    private RecyclerView albumRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ProgressDialog progressDialog;
    /**
     * Parallel lists: index i in coverUrls, photoCounts, albumNames and albumIds describes the
     * same album; they start empty, so add(i, ...) appends.
     */
    ArrayList<String> coverUrls = new ArrayList<>();
    ArrayList<String> photoCounts = new ArrayList<>();
    ArrayList<String> albumNames = new ArrayList<>();
    ArrayList<String> albumIds = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_photo_albums);
        layoutManager = new LinearLayoutManager(FacebookPhotoAlbumsActivity.this);
        albumRecyclerView = findViewById(R.id.albumRecyclerview);
        albumRecyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(albumRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        albumRecyclerView.setLayoutManager(layoutManager);
        albumRecyclerView.addItemDecoration(dividerItemDecoration);

        getImageURLs();
        showProgressDialog();
    }

    public void getImageURLs()
    {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            // Without a "data" key, or with an empty array, the list stays empty.
                            if(object.has("data")) {
                                JSONArray albumsArray = object.getJSONArray("data");
                                for (int i = 0; i < albumsArray.length(); i++) {
                                    int photoCount = albumsArray.getJSONObject(i).getInt("count");
                                    String albumName = albumsArray.getJSONObject(i).getString("name");
                                    String albumId = albumsArray.getJSONObject(i).getString("id");
                                    String pictureUrl = albumsArray.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
                                    coverUrls.add(i, pictureUrl);
                                    // Example: a count of 12 becomes the label "12 Photos".
                                    photoCounts.add(i, photoCount + " Photos");
                                    albumNames.add(i, albumName);
                                    albumIds.add(i, albumId);
                                }
                            }
                        }
                        catch(Exception e){
                            // A parse failure on one album stops the loop; albums parsed before it
                            // are still shown.
                            Config.toastShortMessage(getApplicationContext(), "Error Occurred. Kindly try again :(");
                            e.printStackTrace();
                        }
                        // Runs once per answer, albums or none, so the dialog always goes.
                        backgroundTask();
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "cover_photo,name,count,picture");
        // The graph path uses the Facebook id stored by UserMigration and replaces newMeRequest's
        // default path.
        request.setGraphPath(new UserMigration().getFacebookId()+"/albums");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //Need to call method with execute, to start thread
    public void backgroundTask() {
        new LoadAlbumsTask().execute(new String[0]);
    }
    // Dismisses the progress dialog and shows the loaded albums
    private class LoadAlbumsTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... params)
        {
            // The cast holds because backgroundTask passes a String[] as the varargs array itself;
            // no work is done here.
            return runInBackground((String[])params);
        }

        protected String runInBackground(String[] params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            showAlbums((String) result);
        }

        protected void showAlbums(String result)
        {
            progressDialog.dismiss();
            // The adapter receives the four lists themselves together with the application
            // context.
            albumRecyclerView.setAdapter(new FacebookPhotoAlbumsAdapter(albumNames, albumIds, coverUrls, photoCounts, getApplicationContext()));
        }
    }

    private void showProgressDialog(){
        progressDialog = new ProgressDialog(FacebookPhotoAlbumsActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }
}
