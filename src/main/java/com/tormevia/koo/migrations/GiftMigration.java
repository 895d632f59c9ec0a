/*
 * Keeps a local SQLite copy of the gift list: setGifts replaces the whole table in one
 * transaction, and getGifts reads every row back into GiftModel objects. Each method opens its own
 * MigrationHelper and database handle, closes it before returning and passes exceptions to
 * errorDB, so on failure getGifts returns whatever it had read so far.
 */
package com.tormevia.koo.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevia.koo.models.GiftModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.util.ArrayList;

public class GiftMigration {

   /*
    * Gift Table
    */
    public static final String TABLE_GIFT = "gifts";

    // Gifts table create statement
    public static final String CREATE_TABLE_GIFT = "CREATE TABLE "
            + TABLE_GIFT + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " INTEGER,"
            + "name" + " TEXT,"
            + "amount" + " INTEGER,"
            + "imageUrl" + " TEXT"
            + ")";

    public GiftMigration(){

    }

    /**
     * Replaces all stored gifts with the given list.
     */
    public void setGifts(ArrayList<GiftModel> gifts) {

        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();
            // The delete and inserts share this transaction; an empty list simply leaves the table
            // empty.
            db.beginTransaction();
            // The delete runs inside the transaction, so it is undone with the inserts if one fails.
            db.execSQL("delete from " + TABLE_GIFT);
            // The reused ContentValues gets all four keys on each pass, so nothing carries over
            // from the previous gift.
            ContentValues values = new ContentValues();
            //sets a list of gifts in the db
            for (GiftModel gift : gifts) {
                // Unlike the comment table, the gift's own id is stored in the id column and read
                // back by getGifts.
                values.put("id", gift.getId());
                values.put("name", gift.getName());
                values.put("amount", gift.getAmount());
                values.put("imageUrl", gift.getImageUrl());
                db.insert(TABLE_GIFT, null, values);
            }
            // Marking success before endTransaction is what commits the delete and inserts
            // together.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
    }

    public ArrayList<GiftModel> getGifts() {

        ArrayList<GiftModel> gifts = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getReadableDB();
            // With no ORDER BY, gifts come back in the order SQLite returns them.
            String selectQuery = "SELECT  * FROM " + TABLE_GIFT;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GiftModel gift = new GiftModel();
                        // Index 0 is the autoincrement _id and is skipped; 1 to 4 follow id, name,
                        // amount and imageUrl as in the create statement.
                        gift.setId(cursor.getInt(1));
                        gift.setName(cursor.getString(2));
                        gift.setAmount(cursor.getInt(3));
                        gift.setImageUrl(cursor.getString(4));
                        gifts.add(gift);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return gifts;
    }
}
