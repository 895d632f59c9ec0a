/*
 * Keeps chat messages in a local SQLite table through MigrationHelper, with each row identified by
 * its uniqueKey. Every method takes the application context, opens its own database, does one
 * operation and closes it. On an exception, errorDB is called and the method returns its starting
 * value: an empty or partial list, -1 or false. setChats replaces the whole table, addChat appends
 * one row, and updateChat only ever raises a stored status. The getters select rows by sender
 * (userAId) or receiver (userBId) and by status. Bulk-loaded rows get id 0 and added rows id 1;
 * getChats orders by _id, then id.
 */
package com.tormevia.koo.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevia.koo.models.ChatModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.util.ArrayList;

public class ChatMigration {
    public static final String TABLE_CHAT = "chats";
    /**
     * The getters use SELECT * and read by fixed cursor index (uniqueKey at 2 through date at 7),
     * so adding or reordering columns here shifts every read.
     */
    public static final String CREATE_TABLE_CHAT = "CREATE TABLE "
        + TABLE_CHAT + "("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"   //Auto-increment id
        + "id INTEGER,"
        + "uniqueKey TEXT,"
        + "userAId INTEGER,"                         //Chats from User_A
        + "userBId INTEGER,"                         //to User_B
        + "message TEXT,"                            //Message
        + "status INTEGER,"                          //Chat status
        + "date TEXT " + ")";

    /**
     * An empty list leaves the table empty, since the delete still runs and commits.
     */
    public void setChats(ArrayList<ChatModel> chats){
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            // Open database
            SQLiteDatabase mDB = migrationHelper.getWritableDB();
            mDB.beginTransaction();
            // The delete runs inside the transaction, so it is undone with the inserts if one fails.
            mDB.execSQL("delete from " + TABLE_CHAT);

            // One ContentValues is reused; every key is put again for each item, so no value
            // carries over from the previous row.
            ContentValues values = new ContentValues();
            for (ChatModel item : chats) {
                // Rows loaded here get id 0, while addChat writes 1.
                values.put("id", 0);
                values.put("uniqueKey", item.getUniqueKey());
                values.put("userAId", item.getUserAId());
                values.put("userBId", item.getUserBId());
                values.put("message", item.getMessage());
                values.put("status", item.getStatus());
                values.put("date", item.getDate());
                mDB.insert(TABLE_CHAT, null, values);
            }

            // Marking success before endTransaction is what commits the delete and inserts;
            // without it, ending the transaction rolls them all back.
            mDB.setTransactionSuccessful();
            mDB.endTransaction();

            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
    }

    /**
     * Nothing here checks uniqueKey, so an existing key gets a second row; isPresent can be asked
     * first.
     */
    public void addChat(ChatModel chat){
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        try {
            // Open database
            SQLiteDatabase mDB = migrationHelper.getWritableDB();

            ContentValues values = new ContentValues();
            values.put("id", 1);
            values.put("uniqueKey", chat.getUniqueKey());
            values.put("userAId", chat.getUserAId());
            values.put("userBId", chat.getUserBId());
            values.put("message", chat.getMessage());
            values.put("status", chat.getStatus());
            values.put("date", chat.getDate());
            mDB.insert(TABLE_CHAT, null, values);

            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
    }

    public void updateChat(String uniqueKey, int status){

        // Status only moves forward: with 1 stored, a new 2 is written and a new 1 is ignored. A
        // result of -1 means no row was found or the read failed, and then nothing is written.
        int previousStatus = getStatus(uniqueKey);
        if (previousStatus!=-1 && status > previousStatus) {

            Context context = ApplicationContextProvider.getContext();
            MigrationHelper migrationHelper = new MigrationHelper(context);

            try {
                // Open database
                SQLiteDatabase mDB = migrationHelper.getWritableDB();

                ContentValues values = new ContentValues();
                values.put("status", status);

                // Every row with this uniqueKey is updated, not just the first.
                mDB.update(TABLE_CHAT, values, "uniqueKey = ?",
                    new String[]{uniqueKey});

                mDB.close();
            } catch (Exception e) {
                migrationHelper.errorDB(context, e);
            }
        }

    }

    /**
     * Returns messages the user sent or received, in insertion order, since _id autoincrements.
     */
    public ArrayList<ChatModel> getChats(int userId){
        ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase mDB = migrationHelper.getReadableDB();

            String selectQuery = "SELECT  * FROM " + TABLE_CHAT
                + " WHERE userAId = "+userId+" OR userBId = "+userId+
                " ORDER BY _id ASC, id ASC ";

            Cursor cursor = mDB.rawQuery(selectQuery, null);
            if (cursor != null) {
                // moveToFirst is false on an empty result, so the loop is skipped and an empty
                // list is returned.
                if (cursor.moveToFirst()) {
                    do {
                        ChatModel chat = new ChatModel();
                        chat.setUniqueKey(cursor.getString(2));
                        chat.setUserAId(cursor.getInt(3));
                        chat.setUserBId(cursor.getInt(4));
                        chat.setMessage(cursor.getString(5));
                        chat.setStatus(cursor.getInt(6));
                        chat.setDate(cursor.getString(7));
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return chats;
    }

    /**
     * Messages sent by userId with status 0, 1 or 2.
     */
    public ArrayList<ChatModel> getUnseenChats(int userId){
        ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase mDB = migrationHelper.getReadableDB();

            String selectQuery = "SELECT  * FROM " + TABLE_CHAT
                    + " WHERE userAId = "+userId+" AND status <= 2 ";

            Cursor cursor = mDB.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ChatModel chat = new ChatModel();
                        chat.setUniqueKey(cursor.getString(2));
                        chat.setUserAId(cursor.getInt(3));
                        chat.setUserBId(cursor.getInt(4));
                        chat.setMessage(cursor.getString(5));
                        chat.setStatus(cursor.getInt(6));
                        chat.setDate(cursor.getString(7));
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return chats;
    }

    /**
     * Messages received by userId whose status is exactly 1.
     */
    public ArrayList<ChatModel> getUndeliveredChats(int userId){
        ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase mDB = migrationHelper.getReadableDB();

            String selectQuery = "SELECT  * FROM " + TABLE_CHAT
                    + " WHERE userBId = "+userId+" AND status = 1 ";

            Cursor cursor = mDB.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ChatModel chat = new ChatModel();
                        chat.setUniqueKey(cursor.getString(2));
                        chat.setUserAId(cursor.getInt(3));
                        chat.setUserBId(cursor.getInt(4));
                        chat.setMessage(cursor.getString(5));
                        chat.setStatus(cursor.getInt(6));
                        chat.setDate(cursor.getString(7));
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return chats;
    }

    /**
     * Messages sent by userId whose status is exactly 0.
     */
    public ArrayList<ChatModel> getUnsentChats(int userId){
        ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase mDB = migrationHelper.getReadableDB();

            String selectQuery = "SELECT  * FROM " + TABLE_CHAT
                    + " WHERE userAId = "+userId+" AND status = 0 ";

            Cursor cursor = mDB.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ChatModel chat = new ChatModel();
                        chat.setUniqueKey(cursor.getString(2));
                        chat.setUserAId(cursor.getInt(3));
                        chat.setUserBId(cursor.getInt(4));
                        chat.setMessage(cursor.getString(5));
                        chat.setStatus(cursor.getInt(6));
                        chat.setDate(cursor.getString(7));
                        chats.add(chat);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return chats;
    }

    /**
     * Returns the status of the first row with this key, or -1 when there is none or the read
     * fails.
     */
    public int getStatus(String uniqueKey){
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        int status=-1;
        try {
            SQLiteDatabase mDB = migrationHelper.getReadableDB();

            String selectQuery = "SELECT status FROM " + TABLE_CHAT
                + " WHERE uniqueKey = ?";

            Cursor cursor = mDB.rawQuery(selectQuery, new String[]{String.valueOf(uniqueKey)});
            if (cursor != null) {
                // The count is checked before moving, so an empty result leaves status at -1
                // instead of reading a missing row.
                if(cursor.getCount()>0) {
                    cursor.moveToFirst();
                    status = cursor.getInt(0);
                }
                cursor.close();
            }
            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return status;
    }

    /**
     * True when at least one row has this key; it reuses the status query but reads only the row
     * count.
     */
    public boolean isPresent(String uniqueKey){
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        boolean present=false;
        try {
            SQLiteDatabase mDB = migrationHelper.getReadableDB();

            String selectQuery = "SELECT status FROM " + TABLE_CHAT
                    + " WHERE uniqueKey = ?";

            Cursor cursor = mDB.rawQuery(selectQuery, new String[]{String.valueOf(uniqueKey)});
            if (cursor != null) {
                if(cursor.getCount()>0)
                    present=true;
                cursor.close();
            }
            mDB.close();
        }catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return present;
    }
}
