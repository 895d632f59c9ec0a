/*
 * Keeps a local copy of photo records in the SQLite table "photos" and reads it back as PhotoModel
 * objects. Each public method gets the application context, builds a fresh MigrationHelper, opens
 * the database, runs one operation and closes it. Any exception goes to MigrationHelper.errorDB,
 * and the method then returns an empty or zero result instead of throwing. setPhotos replaces the
 * whole table, while the other methods add, read, update, delete or count rows.
 */
package com.tormevia.koo.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.util.ArrayList;

public class PhotoMigration {

    // Database Table Name
    public static final String TABLE_PHOTO = "photos";

    /**
     * The _id column is an autoincrement key separate from the photo id, and id has no UNIQUE
     * constraint, so several rows can share one id. getPhotos reads columns by position, so this
     * column order must stay in step with its indexes.
     */
    public static final  String CREATE_TABLE_PHOTO = "CREATE TABLE " + TABLE_PHOTO + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id INTEGER,"
            + "imageUrl TEXT,"+ "thumbnailUrl TEXT,"
            + "isDisplay TEXT,"+ "isDeleted INTEGER"+ ")";

    /**
     * Clears the table and inserts every model inside one transaction, so readers see either the
     * old set or the full new set. An empty list leaves the table empty.
     */
    public void setPhotos(ArrayList<PhotoModel> photoModels){
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();
            db.beginTransaction();
            db.execSQL("delete from "+ TABLE_PHOTO);
            // One ContentValues is reused for all rows; each put overwrites the same five keys, so
            // no value carries over between photos.
            ContentValues values = new ContentValues();

            for(PhotoModel photoModel : photoModels){

                values.put("id", photoModel.getId());
                values.put("imageUrl", photoModel.getImageUrl());
                values.put("thumbnailUrl", photoModel.getThumbnailUrl());
                values.put("isDisplay", photoModel.getIsDisplay());
                values.put("isDeleted", photoModel.getIsDeleted());

                db.insert(TABLE_PHOTO, null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

        } catch (Exception e){
            migrationHelper.errorDB(context, e);
        }
    }

    /**
     * Inserts without checking for an existing row with the same id, so calling it twice with one
     * model stores two rows.
     */
    public void addPhoto(PhotoModel photoModel) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();

            ContentValues values = new ContentValues();
            values.put("id", photoModel.getId());
            values.put("imageUrl", photoModel.getImageUrl());
            values.put("thumbnailUrl", photoModel.getThumbnailUrl());
            values.put("isDisplay", photoModel.getIsDisplay());
            values.put("isDeleted", photoModel.getIsDeleted());

            db.insert(TABLE_PHOTO, null, values);
            db.close();
        } catch (Exception e){
            migrationHelper.errorDB(context, e);
        }
    }

    /**
     * Selects by the photo id, not by _id; if duplicates exist, the first row the cursor returns
     * is used, and no order is requested.
     */
    public PhotoModel getPhoto(int id) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            SQLiteDatabase db = migrationHelper.getReadableDB();

            Cursor cursor = db.query(TABLE_PHOTO,
                    new String[]{"id", "imageUrl", "thumbnailUrl", "isDisplay", "isDeleted" },
                    "id" + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null) {
                // The result of moveToFirst is ignored. When no row matches, the getInt call below
                // throws, and the catch block returns an empty PhotoModel.
                cursor.moveToFirst();
                PhotoModel model = new PhotoModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4));
                cursor.close();
                db.close();
                return model;
            } else {
                db.close();
                return new PhotoModel();
            }
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
            return new PhotoModel();
        }

    }

    public ArrayList<PhotoModel> getPhotos(){
        ArrayList<PhotoModel> photoModels = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            // SELECT * also returns _id at index 0, which is why the reads below start at index 1.
            String selectQuery = "SELECT  * FROM " + TABLE_PHOTO;

            SQLiteDatabase db = migrationHelper.getReadableDB();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PhotoModel photoModel = new PhotoModel();
                        // Indexes 1 to 5 follow the CREATE_TABLE_PHOTO order: id, imageUrl,
                        // thumbnailUrl, isDisplay, isDeleted.
                        photoModel.setId(cursor.getInt(1));
                        photoModel.setImageUrl(cursor.getString(2));
                        photoModel.setThumbnailUrl(cursor.getString(3));
                        photoModel.setIsDisplay(cursor.getString(4));
                        photoModel.setIsDeleted(cursor.getInt(5));

                        photoModels.add(photoModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return photoModels;
    }

    /**
     * Changes only the two URL columns, leaving isDisplay and isDeleted as they were. It returns
     * the number of rows changed, which can be above 1 when several rows share the id, and 0 when
     * nothing matched or an error occurred.
     */
    public int updatePhoto(PhotoModel photoModel) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();

            ContentValues values = new ContentValues();
            values.put("imageUrl", photoModel.getImageUrl());
            values.put("thumbnailUrl", photoModel.getThumbnailUrl());

            int update = db.update(TABLE_PHOTO, values, "id" + " = ?",
                    new String[]{String.valueOf(photoModel.getId())});
            db.close();
            return update;
        } catch(Exception e){
            migrationHelper.errorDB(context, e);
        }
        return 0;
    }

    /**
     * Removes every row whose id matches, including any duplicates.
     */
    public void deletePhoto(PhotoModel photoModel) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();
            db.delete(TABLE_PHOTO, "id" + " = ?",
                    new String[]{String.valueOf(photoModel.getId())});
            db.close();
        } catch (Exception e){
            migrationHelper.errorDB(context, e);
        }
    }

    /**
     * COUNT(*) always yields exactly one row, so the getCount check only guards the read; count
     * stays 0 if the query fails.
     */
    public int getNumberOfPhotos() {
        int count=0;

        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            String countQuery = "SELECT COUNT(*) FROM " + TABLE_PHOTO;

            SQLiteDatabase db = migrationHelper.getReadableDB();
            Cursor cursor = db.rawQuery(countQuery, null);
            if(cursor!=null){
                if(cursor.getCount()>0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
            db.close();
        }catch (Exception e){
            migrationHelper.errorDB(context, e);
        }
        return count;
    }
}
