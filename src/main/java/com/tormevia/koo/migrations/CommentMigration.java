/*
 * Stores and reads chat comments in a local SQLite table whose layout CREATE_TABLE_COMMENT
 * defines. Every method gets the application context, builds a fresh MigrationHelper, opens its
 * own database handle and closes it before returning. Exceptions go to MigrationHelper.errorDB
 * instead of being thrown, so callers get an empty or partial list, -1 or false. The read methods
 * map rows by column position, so they depend on the column order in the create statement.
 * updateComment calls getStatus first, so a status change opens the database twice.
 */
package com.tormevia.koo.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevia.koo.models.CommentModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.util.ArrayList;

public class CommentMigration {

   /*
    * Comment Table
    */
    public static final String TABLE_COMMENT = "comments";
    /**
     * These names are used both in the create statement and in every query, so the stored schema
     * and the queries stay in step only while both use these constants.
     */
    public static final String COMMENT_UNIQUE_KEY = "uniqueKey";
    public static final String COMMENT_USER_A_ID = "userAId";
    public static final String COMMENT_USER_B_ID = "userBId";
    public static final String COMMENT_COMMENT = "comment";
    public static final String COMMENT_STATUS = "status";
    public static final String COMMENT_CONVERSATION_UNIQUE_KEY = "conversationUniqueKey";
    public static final String COMMENT_DATE = "date";

    // Comments table create statement
    public static final String CREATE_TABLE_COMMENT = "CREATE TABLE "
            + TABLE_COMMENT + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " INTEGER,"
            + COMMENT_UNIQUE_KEY + " TEXT,"
            + COMMENT_USER_A_ID + " INTEGER,"
            + COMMENT_USER_B_ID + " INTEGER,"
            + COMMENT_COMMENT + " TEXT,"
            + COMMENT_STATUS + " INTEGER,"
            + COMMENT_CONVERSATION_UNIQUE_KEY + " TEXT,"
            + COMMENT_DATE + " TEXT"
            + " )";

    public CommentMigration(){

    }

    /**
     * Replaces all stored comments with the given list.
     */
    public void setComments(ArrayList<CommentModel> comments) {


        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();
            // An empty list still clears the table, because the delete does not depend on the
            // loop.
            db.beginTransaction();
            // The delete runs inside the transaction, so it is undone with the inserts if one fails.
            db.execSQL("delete from " + TABLE_COMMENT);
            // One ContentValues is reused for every row; all seven keys are overwritten on each
            // pass, so no value carries over from the previous comment.
            ContentValues values = new ContentValues();
            // sets a list of comments in the db
            for (CommentModel comment : comments) {
                // Every row written here gets id 0, while addComment writes 1; getComments sorts
                // on _id first, so this value does not change the order of rows.
                values.put("id", 0);
                values.put(COMMENT_UNIQUE_KEY, comment.getUniqueKey());
                values.put(COMMENT_USER_A_ID, comment.getUserAId());
                values.put(COMMENT_USER_B_ID, comment.getUserBId());
                values.put(COMMENT_COMMENT, comment.getComment());
                values.put(COMMENT_STATUS, comment.getStatus());
                values.put(COMMENT_CONVERSATION_UNIQUE_KEY, comment.getConversationUniqueKey());
                values.put(COMMENT_DATE, comment.getDate());
                db.insert(TABLE_COMMENT, null, values);
            }
            // Without setTransactionSuccessful, endTransaction rolls back both the delete and the
            // inserts.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
    }

    public void addComment(CommentModel comment) {

        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            // The row is appended on its own with no transaction; a second call with the same
            // uniqueKey adds a second row, and isPresent reports whether a key is already stored.
            SQLiteDatabase db = migrationHelper.getWritableDB();
            ContentValues values = new ContentValues();
            // set id
            values.put("id", 1);
            values.put(COMMENT_UNIQUE_KEY, comment.getUniqueKey());
            values.put(COMMENT_USER_A_ID, comment.getUserAId());
            values.put(COMMENT_USER_B_ID, comment.getUserBId());
            values.put(COMMENT_COMMENT, comment.getComment());
            values.put(COMMENT_STATUS, comment.getStatus());
            values.put(COMMENT_CONVERSATION_UNIQUE_KEY, comment.getConversationUniqueKey());
            values.put(COMMENT_DATE, comment.getDate());
            // insert row
            db.insert(TABLE_COMMENT, null, values);
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
    }

    /**
     * gets the comments where the given user is userA or userB
     */
    public ArrayList<CommentModel> getComments(int userId) {

        ArrayList<CommentModel> comments = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getReadableDB();
            // userId is concatenated as an int. _id is unique and assigned in increasing order, so
            // rows come back in insertion order and the id and conversation key terms never break
            // a tie.
            String selectQuery = "SELECT  * FROM " + TABLE_COMMENT
                    + " WHERE " + COMMENT_USER_A_ID + " = " + userId + " OR " + COMMENT_USER_B_ID + " = " + userId
                    + " ORDER BY " + "_id" + " ASC, " + "id" + " ASC, " + COMMENT_CONVERSATION_UNIQUE_KEY + " ASC ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CommentModel comment = new CommentModel();
                        // Positions follow the create statement: 0 is _id, 1 is id, then 2
                        // uniqueKey through 8 date; neither stored id is copied into the model.
                        comment.setUniqueKey(cursor.getString(2));
                        comment.setUserAId(cursor.getInt(3));
                        comment.setUserBId(cursor.getInt(4));
                        comment.setComment(cursor.getString(5));
                        comment.setStatus(cursor.getInt(6));
                        comment.setConversationUniqueKey(cursor.getString(7));
                        comment.setDate(cursor.getString(8));
                        comments.add(comment);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        // If an exception is thrown partway through, the list holds the rows read before it.
        return comments;
    }

    /**
     * updates comment status, only if the comment exists and the new status is higher
     */
    public void updateComment(String uniqueKey, int status) {
        // Example: stored 1 and new 2 updates the row; new 1, or a missing comment (-1), leaves
        // the table unchanged, so status never goes down and no row is created here.
        int localStatus = getStatus(uniqueKey);
        if (localStatus != -1 && status > localStatus) {
            Context context = ApplicationContextProvider.getContext();
            MigrationHelper migrationHelper = new MigrationHelper(context);
            try {
                SQLiteDatabase db = migrationHelper.getWritableDB();
                ContentValues values = new ContentValues();
                values.put(COMMENT_STATUS, status);
                // Every row whose uniqueKey matches gets the new status.
                db.update(TABLE_COMMENT, values, COMMENT_UNIQUE_KEY + " = ?", new String[]{uniqueKey});
                db.close();
            } catch (Exception e) {
                migrationHelper.errorDB(context, e);
            }
        }
    }

    /**
     * gets the comments of userA that still have status 0
     */
    public ArrayList<CommentModel> getUnsentComments(int userId) {
        ArrayList<CommentModel> comments = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getReadableDB();
            // Only rows where the user is userA match, and with no ORDER BY the rows come back in
            // whatever order SQLite returns them.
            String selectQuery = "SELECT  * FROM " + TABLE_COMMENT
                    + " WHERE " + COMMENT_USER_A_ID + " = " + userId + " AND " + COMMENT_STATUS + " = 0 ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CommentModel comment = new CommentModel();
                        comment.setUniqueKey(cursor.getString(2));
                        comment.setUserAId(cursor.getInt(3));
                        comment.setUserBId(cursor.getInt(4));
                        comment.setComment(cursor.getString(5));
                        comment.setStatus(cursor.getInt(6));
                        comment.setConversationUniqueKey(cursor.getString(7));
                        comment.setDate(cursor.getString(8));
                        comments.add(comment);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return comments;
    }

    /**
     * @return the stored status of the comment, or -1 if it is not found
     */
    public int getStatus(String uniqueKey) {
        int status = -1;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getReadableDB();
            String selectQuery = "SELECT " + COMMENT_STATUS + " FROM " + TABLE_COMMENT + " WHERE " + COMMENT_UNIQUE_KEY + " = ?";
            // String.valueOf turns a null key into the text "null", so the bound argument is never
            // null.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uniqueKey)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // If several rows share the key, the status of the first row the cursor
                    // returns is used.
                    cursor.moveToFirst();
                    status = cursor.getInt(0);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return status;
    }

    /**
     * Runs the same lookup as getStatus but only tests whether any row matched; a failed query
     * gives false.
     */
    public boolean isPresent(String uniqueKey) {
        boolean present = false;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getReadableDB();
            String selectQuery = "SELECT " + COMMENT_STATUS + " FROM " + TABLE_COMMENT + " WHERE " + COMMENT_UNIQUE_KEY + " = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uniqueKey)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    present = true;
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return present;
    }
}
