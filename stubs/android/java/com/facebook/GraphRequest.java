/*
 * Stand-in for the Facebook SDK's Graph request (com.facebook): Facebook's servers are not
 * available. Written from the app's callers only. It answers the two paths the app asks, from the
 * local folder named by the system property koo.facebook.photos (each sub-folder is an album, its
 * image files the photos, both in name order):
 *   "<userId>/albums"  -> {"data":[{"id":<folder name>,"name":<folder name>,"count":<images>,
 *                          "picture":{"data":{"url":<file:// URI of the first image, or "">}}}]}
 *   "<albumId>/photos" -> {"data":[{"images":[{"source":<file:// URI>,"width":w,"height":h}]}]}
 * Any other path, or no folder, gives {"data":[]}. The requested fields are ignored. executeAsync
 * reads the folder at once and posts the callback to the main thread.
 */
package com.facebook;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private String graphPath = "me";

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject answer;
        try {
            answer = answer();
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }

    private JSONObject answer() throws JSONException {
        JSONArray data = new JSONArray();
        String root = System.getProperty("koo.facebook.photos", "");
        if (!root.isEmpty() && graphPath.endsWith("/albums")) {
            for (File album : sorted(new File(root).listFiles())) {
                if (!album.isDirectory()) {
                    continue;
                }
                List<File> images = images(album);
                JSONObject picture = new JSONObject().put("data", new JSONObject()
                        .put("url", images.isEmpty() ? "" : Uri.fromFile(images.get(0)).toString()));
                data.put(new JSONObject()
                        .put("id", album.getName())
                        .put("name", album.getName())
                        .put("count", images.size())
                        .put("picture", picture));
            }
        } else if (!root.isEmpty() && graphPath.endsWith("/photos")) {
            String albumId = graphPath.substring(0, graphPath.length() - "/photos".length());
            for (File image : images(new File(root, albumId))) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                JSONObject size = new JSONObject()
                        .put("source", Uri.fromFile(image).toString())
                        .put("width", Math.max(options.outWidth, 0))
                        .put("height", Math.max(options.outHeight, 0));
                data.put(new JSONObject().put("images", new JSONArray().put(size)));
            }
        }
        return new JSONObject().put("data", data);
    }

    private static List<File> images(File album) {
        List<File> images = new ArrayList<>();
        for (File file : sorted(album.listFiles())) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp")
                    || name.endsWith(".bmp"))) {
                images.add(file);
            }
        }
        return images;
    }

    private static List<File> sorted(File[] files) {
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }
}
