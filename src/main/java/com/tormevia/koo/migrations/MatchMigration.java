/*
 * Stores match profiles in the local SQLite table declared here and reads them back as MatchModel
 * objects for several listings and counts. Each public method builds its own MigrationHelper from
 * the application context, opens the database, runs one insert, query or update and closes it
 * again, so no connection is held between calls. Exceptions thrown during the database work go to
 * errorDB and the method returns a default: an empty list, zero, false or a blank model. Photos
 * and gift data are kept as Gson JSON text and parsed back on read. Rows move between the listings
 * through the update methods, which find rows by the JSON field userId, and through the expiry
 * step that runs before matches are counted.
 */
package com.tormevia.koo.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormevia.koo.models.MatchModel;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.responses.GiftSentResponse;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MatchMigration {

    public final static String TABLE_MATCH = "matches";
    /**
     * _id is the local autoincrement key, while id holds the match's own id and has no unique
     * constraint, so setMatches depends on filterNewMatches to keep one row per id. The INTEGER
     * flag columns are compared against literal values in the queries below.
     */
    public static final String CREATE_TABLE_MATCH = "CREATE TABLE " + TABLE_MATCH +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id INTEGER," +
            "firstName TEXT," +
            "lastName TEXT," +
            "imageUrl TEXT," +
            "thumbnailUrl TEXT," +
            "age INTEGER," +
            "height TEXT," +
            "religion TEXT," +
            "city TEXT," +
            "company TEXT," +
            "position TEXT," +
            "salary TEXT," +
            "college TEXT," +
            "degree TEXT," +
            "job TEXT," +
            "interests TEXT," +
            "photo TEXT," +
            "giftSentByMe TEXT," +
            "giftSentToMe TEXT," +
            "isInterested INTEGER," +
            "seenDateTime TEXT," +
            "isExpired INTEGER," +
            "expiryDateTime TEXT," +
            "isChatInitiated INTEGER," +
            "mutualLikeExpiryDate TEXT," +
            "isBlocked INTEGER)";

    /**
     * Inserts the given matches in one transaction after filterNewMatches has removed those whose
     * id is already stored, so calling it again with the same list adds nothing.
     */
    public void setMatches(ArrayList<MatchModel> matchSet){
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        // Drop matches that are already stored
        matchSet = filterNewMatches(matchSet);
        try {
            SQLiteDatabase database = migrationHelper.getWritableDB();

            /* Inserting Records */
            database.beginTransaction();
            Gson gson = new Gson();
            // One ContentValues is reused for every row; this works only because every column
            // except _id is put on each pass and overwrites the previous match's value, so a
            // column added to the table must also be put here or it would carry over from the row
            // before.
            ContentValues contentValues = new ContentValues();
            for (MatchModel match : matchSet) {
                contentValues.put("id", match.getId());
                contentValues.put("firstName", match.getFirstName());
                contentValues.put("lastName", match.getLastName());
                contentValues.put("imageUrl", match.getImageUrl());
                contentValues.put("thumbnailUrl", match.getThumbnailUrl());
                contentValues.put("age", match.getAge());
                contentValues.put("height", match.getHeight());
                contentValues.put("religion", match.getReligion());
                contentValues.put("city", match.getCity());
                contentValues.put("company", match.getCompany());
                contentValues.put("position", match.getPosition());
                contentValues.put("salary", match.getSalary());
                contentValues.put("college", match.getCollege());
                contentValues.put("degree", match.getDegree());
                contentValues.put("job", match.getJob());
                contentValues.put("interests", match.getInterests());
                // Nested objects are written as JSON text so that parsePhotos and parseGiftSent
                // can turn them back into objects when the row is read.
                contentValues.put("photo", gson.toJson(match.getPhoto()));
                contentValues.put("giftSentByMe", gson.toJson(match.getGiftSentByMe()));
                contentValues.put("giftSentToMe", gson.toJson(match.getGiftSentToMe()));
                contentValues.put("isInterested", match.getIsInterested());
                contentValues.put("seenDateTime", match.getSeenDateTime());
                contentValues.put("isExpired", match.getIsExpired());
                contentValues.put("expiryDateTime", match.getExpiryDateTime());
                contentValues.put("isChatInitiated", match.getIsChatInitiated());
                contentValues.put("mutualLikeExpiryDate", match.getMutualLikeExpiryDate());
                contentValues.put("isBlocked", match.getIsBlocked());
                database.insert(TABLE_MATCH, null, contentValues);
            }
            // Marking the transaction successful before endTransaction commits all inserts
            // together; without it, endTransaction would roll the whole batch back.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {
            // errorDB only logs, so a failed batch is reported to the caller as nothing at all.
            migrationHelper.errorDB(context, e);
        }
    }

    /**
     * Reads the first row whose id equals matchId. The columns mutualLikeExpiryDate and isExpired
     * are not selected, so they keep whatever default MatchModel gives them.
     */
    public MatchModel getMatch(int matchId){
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        MatchModel match;
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            // The cursor indexes used below follow the order of this projection, so inserting or
            // reordering a column here means renumbering every getInt and getString call after it.
            Cursor cursor = database.query(
                    TABLE_MATCH,
                    new String[]{
                            "id",
                            "firstName",
                            "lastName",
                            "imageUrl",
                            "thumbnailUrl",
                            "age",
                            "height",
                            "religion",
                            "city",
                            "company",
                            "position",
                            "salary",
                            "college",
                            "degree",
                            "job",
                            "interests",
                            "photo",
                            "giftSentByMe",
                            "giftSentToMe",
                            "isInterested",
                            "seenDateTime",
                            "expiryDateTime",
                            "isChatInitiated",
                            "isBlocked"},
                    "id=?",
                    new String[]{String.valueOf(matchId)},
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                // The result of moveToFirst is not checked, so a missing id makes the following
                // reads throw; the catch block then returns a blank model.
                cursor.moveToFirst();
                match = new MatchModel();
                match.setId(cursor.getInt(0));
                match.setFirstName(cursor.getString(1));
                match.setLastName(cursor.getString(2));
                match.setImageUrl(cursor.getString(3));
                match.setThumbnailUrl(cursor.getString(4));
                match.setAge(cursor.getInt(5));
                match.setHeight(cursor.getString(6));
                match.setReligion(cursor.getString(7));
                match.setCity(cursor.getString(8));
                match.setCompany(cursor.getString(9));
                match.setPosition(cursor.getString(10));
                match.setSalary(cursor.getString(11));
                match.setCollege(cursor.getString(12));
                match.setDegree(cursor.getString(13));
                match.setJob(cursor.getString(14));
                match.setInterests(cursor.getString(15));
                match.setPhoto(parsePhotos(cursor.getString(16)));
                match.setGiftSentByMe(parseGiftSent(cursor.getString(17)));
                match.setGiftSentToMe(parseGiftSent(cursor.getString(18)));
                match.setIsInterested(cursor.getInt(19));
                match.setSeenDateTime(cursor.getString(20));
                match.setExpiryDateTime(cursor.getString(21));
                match.setIsChatInitiated(cursor.getInt(22));
                match.setIsBlocked(cursor.getInt(23));
                cursor.close();
                database.close();
            } else {
                // A blank model rather than null is returned here and in the catch block, so
                // callers always get an object.
                match = new MatchModel();
                database.close();
            }
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
            // The database is not closed on this path.
            match = new MatchModel();
        }
        return match;
    }

    /**
     * Returns the matches still waiting for a decision: isInterested at or below 0 and isExpired
     * equal to 0. getNumberOfMatches counts rows with the same condition.
     */
    public ArrayList<MatchModel> getMatches(){
        ArrayList<MatchModel> matchSet = new ArrayList<MatchModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            // Columns are read by position, 0 for id up to 21 for expiryDateTime, so this SELECT
            // list and the setters below must change together.
            String query = "SELECT " +
                    "id," +
                    "firstName," +
                    "lastName," +
                    "imageUrl," +
                    "thumbnailUrl," +
                    "age," +
                    "height," +
                    "religion," +
                    "city," +
                    "company," +
                    "position," +
                    "salary," +
                    "college," +
                    "degree," +
                    "job," +
                    "interests," +
                    "photo," +
                    "giftSentByMe," +
                    "giftSentToMe," +
                    "isInterested," +
                    "seenDateTime," +
                    "expiryDateTime FROM " + TABLE_MATCH + " WHERE isInterested <=0 AND isExpired =0 ";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                // moveToFirst returns false on an empty result, which skips the do-while loop and
                // leaves the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        MatchModel match = new MatchModel();
                        match.setId(cursor.getInt(0));
                        match.setFirstName(cursor.getString(1));
                        match.setLastName(cursor.getString(2));
                        match.setImageUrl(cursor.getString(3));
                        match.setThumbnailUrl(cursor.getString(4));
                        match.setAge(cursor.getInt(5));
                        match.setHeight(cursor.getString(6));
                        match.setReligion(cursor.getString(7));
                        match.setCity(cursor.getString(8));
                        match.setCompany(cursor.getString(9));
                        match.setPosition(cursor.getString(10));
                        match.setSalary(cursor.getString(11));
                        match.setCollege(cursor.getString(12));
                        match.setDegree(cursor.getString(13));
                        match.setJob(cursor.getString(14));
                        match.setInterests(cursor.getString(15));
                        match.setPhoto(parsePhotos(cursor.getString(16)));
                        match.setGiftSentByMe(parseGiftSent(cursor.getString(17)));
                        match.setGiftSentToMe(parseGiftSent(cursor.getString(18)));
                        match.setIsInterested(cursor.getInt(19));
                        match.setSeenDateTime(cursor.getString(20));
                        match.setExpiryDateTime(cursor.getString(21));
                        matchSet.add(match);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return matchSet;
    }

    /**
     * Returns the rows with isInterested above 0 or isExpired equal to 1. For rows where neither
     * flag is null and isExpired is 0 or 1, each row lands either here or in getMatches, never in
     * both.
     */
    public ArrayList<MatchModel> getHistory(){
        ArrayList<MatchModel> matchSet = new ArrayList<MatchModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            // Ordering by _id descending puts the most recently inserted rows first.
            String query = "SELECT " +
                    "id," +
                    "firstName," +
                    "lastName," +
                    "imageUrl," +
                    "thumbnailUrl," +
                    "isInterested FROM " + TABLE_MATCH + " WHERE isInterested >0 OR isExpired =1 ORDER BY _id DESC";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MatchModel match = new MatchModel();
                        match.setId(cursor.getInt(0));
                        match.setFirstName(cursor.getString(1));
                        match.setLastName(cursor.getString(2));
                        match.setImageUrl(cursor.getString(3));
                        match.setThumbnailUrl(cursor.getString(4));
                        match.setIsInterested(cursor.getInt(5));
                        matchSet.add(match);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return matchSet;
    }

    /**
     * Returns matches whose isInterested is 3 and whose chat has not been started; only the id,
     * name and image fields are filled.
     */
    public ArrayList<MatchModel> getConnectedQnA() {
        ArrayList<MatchModel> matchSet = new ArrayList<MatchModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        String query = "SELECT id," +
                "firstName," +
                "lastName," +
                "imageUrl," +
                "thumbnailUrl FROM " + TABLE_MATCH +
                " WHERE isInterested =3 AND isChatInitiated = 0" +
                " ORDER BY _id DESC";
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MatchModel match = new MatchModel();
                        match.setId(cursor.getInt(0));
                        match.setFirstName(cursor.getString(1));
                        match.setLastName(cursor.getString(2));
                        match.setImageUrl(cursor.getString(3));
                        match.setThumbnailUrl(cursor.getString(4));
                        matchSet.add(match);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return matchSet;
    }

    /**
     * Counterpart of getConnectedQnA for rows whose isChatInitiated is 1. updateIsChatInitiated
     * moves a row from that list into this one.
     */
    public ArrayList<MatchModel> getConnectedChat() {
        ArrayList<MatchModel> matchSet = new ArrayList<MatchModel>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        String query = "SELECT " +
                "id," +
                "firstName," +
                "lastName," +
                "imageUrl," +
                "thumbnailUrl FROM " + TABLE_MATCH +
                " WHERE isInterested = 3 AND isChatInitiated = 1" +
                " ORDER BY _id DESC";
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MatchModel match = new MatchModel();
                        match.setId(cursor.getInt(0));
                        match.setFirstName(cursor.getString(1));
                        match.setLastName(cursor.getString(2));
                        match.setImageUrl(cursor.getString(3));
                        match.setThumbnailUrl(cursor.getString(4));
                        matchSet.add(match);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return matchSet;
    }

    /**
     * Runs clearExpiredMatches first so that rows past their 24-hour window are marked expired and
     * left out of the count, which otherwise uses the same condition as getMatches.
     */
    public int getNumberOfMatches() {
        clearExpiredMatches();
        int matches = 0;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            String query = "SELECT COUNT(*) FROM " + TABLE_MATCH + " WHERE isInterested <=0" +
                    " AND isExpired =0";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                // COUNT(*) always yields one row, so this check passes whenever the query itself
                // succeeds.
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    matches = cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return matches;
    }

    /**
     * Counts every row with isInterested equal to 3, whether or not its chat has started, which
     * makes it the total of getConnectedQnA and getConnectedChat.
     */
    public int getNumberOfConnectedMatches() {
        int matches = 0;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            String query = "SELECT COUNT(*) FROM " + TABLE_MATCH + " WHERE isInterested =3";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    matches = cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return matches;
    }

    /**
     * Uses the same condition as getHistory, so the count matches that list's size.
     */
    public int getNumberOfHistoryMatches() {
        int matches = 0;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            String query = "SELECT COUNT(*) FROM " + TABLE_MATCH + " WHERE isInterested >0" +
                    " OR isExpired =1";
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    matches = cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return matches;
    }

    /**
     * Sets isExpired to 1 on undecided rows (isInterested exactly 0) whose seenDateTime is earlier
     * than 24 hours ago and later than the fixed lower bound in the query; rows at or before that
     * bound are never expired here.
     */
    private void clearExpiredMatches() {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getWritableDB();
            // SQLite's DATE() keeps only the yyyy-MM-dd part of the cutoff, and seenDateTime is
            // compared to it as text, so any seenDateTime on the cutoff day sorts after the bare
            // date and is not expired. The effective window is therefore between 24 and 48 hours.
            String query = "UPDATE " + TABLE_MATCH +
                    " SET isExpired =1" +
                    " WHERE isExpired =0" +
                    " AND isInterested =0" +
                    " AND seenDateTime < DATE('" + getDateTime24HoursAgo() + "')" +
                    " AND seenDateTime > DATE('2016-01-01 01:01:01')";
            database.execSQL(query);
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
    }

    /**
     * Stores the seen and expiry times for one match and resets isInterested to 0, which makes the
     * row a candidate for clearExpiredMatches. Returns the number of rows updated, or 0 after a
     * database error.
     */
    public int updateIsSeen(JsonObject jsonObject) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        // These reads are outside the try block, so a missing or null field throws straight to the
        // caller instead of going to errorDB.
        String expiryDate = jsonObject.get("expiryDateTime").getAsString();
        String seenDate = jsonObject.get("seenDateTime").getAsString();
        int id = jsonObject.get("userId").getAsInt();
        int count = 0;

        try {
            SQLiteDatabase database = migrationHelper.getWritableDB();
            ContentValues contentValues = new ContentValues();
            contentValues.put("expiryDateTime", expiryDate);
            contentValues.put("seenDateTime", seenDate);
            contentValues.put("isInterested", 0);
            count = database.update(
                    TABLE_MATCH,
                    contentValues,
                    "id = ?",
                    new String[]{String.valueOf(id)}
            );
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return count;
    }

    /**
     * Writes the new isInterested value for one match. When the value is 3, it also copies
     * mutualLikeExpiryDate and both names from the JSON.
     */
    public int updateIsInterested(JsonObject jsonObject) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        int isInterested = jsonObject.get("isInterested").getAsInt();
        int id = jsonObject.get("userId").getAsInt();
        // The count starts at 1 and the result of update is ignored, so the method returns 1 even
        // when no row has this id and 0 only after an exception.
        int count = 1;

        try {
            SQLiteDatabase database = migrationHelper.getWritableDB();
            ContentValues contentValues = new ContentValues();
            // The extra fields are read inside the try block, so if one is missing for value 3,
            // the exception is caught and nothing is updated.
            if (isInterested == 3) {
                contentValues.put("mutualLikeExpiryDate", jsonObject.get("mutualLikeExpiryDate").getAsString());
                contentValues.put("firstName", jsonObject.get("firstName").getAsString());
                contentValues.put("lastName", jsonObject.get("lastName").getAsString());
            }
            contentValues.put("isInterested", isInterested);
            database.update(
                    TABLE_MATCH,
                    contentValues,
                    "id = ?",
                    new String[]{String.valueOf(id)}
            );
            database.close();
        } catch (Exception e) {
            count = 0;
            migrationHelper.errorDB(context, e);
        }
        return count;
    }

    /**
     * Sets isChatInitiated to 1 and clears isBlocked in the same update, so starting a chat also
     * removes a block. Returns the number of rows changed.
     */
    public int updateIsChatInitiated (JsonObject jsonObject) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        int id = jsonObject.get("userId").getAsInt();
        int count = 0;

        try {
            SQLiteDatabase database = migrationHelper.getWritableDB();
            ContentValues contentValues = new ContentValues();
            contentValues.put("isChatInitiated", 1);
            contentValues.put("isBlocked", 0);
            count = database.update(
                    TABLE_MATCH,
                    contentValues,
                    "id = ?",
                    new String[]{String.valueOf(id)}
            );
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return count;
    }

    /**
     * Copies the isBlocked value from the JSON unchanged onto the row with the given userId and
     * returns how many rows changed.
     */
    public int updateIsBlocked (JsonObject jsonObject) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        int id = jsonObject.get("userId").getAsInt();
        int isBlocked = jsonObject.get("isBlocked").getAsInt();
        int count = 0;

        try {
            SQLiteDatabase database = migrationHelper.getWritableDB();
            ContentValues contentValues = new ContentValues();
            contentValues.put("isBlocked", isBlocked);
            count = database.update(
                    TABLE_MATCH,
                    contentValues,
                    "id = ?",
                    new String[]{String.valueOf(id)}
            );
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return count;
    }

    /**
     * Returns true when at least one row has this id. The result stays false both when no row is
     * found and when a database error occurs.
     */
    public Boolean isMatchPresent(int id) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);

        Boolean hasMatch = false;

        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            // The id is an int, so concatenating it can only insert digits and a possible minus
            // sign into the SQL.
            String query = "SELECT COUNT(*) FROM " + TABLE_MATCH + " WHERE id = " + id;
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) hasMatch = true;
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }
        return hasMatch;
    }

    /**
     * Returns the matches whose id is not yet stored, preserving their order. Two entries with the
     * same new id both pass, since the input is only compared against the database. If the lookup
     * fails, existing stays empty and every match is returned.
     */
    private ArrayList<MatchModel> filterNewMatches(ArrayList<MatchModel> matchSet) {
        // An empty list has nothing to look up
        if (matchSet.size() < 1) {
            return matchSet;
        }

        // Each id becomes one bind argument, in the same order as the placeholders that
        // buildPlaceholders creates.
        String[] values = new String[matchSet.size()];
        int i = 0;

        // Collect the ids of the given matches
        for (MatchModel match : matchSet){
            values[i] = String.valueOf(match.getId());
            i++;
        }

        // Ids of these matches that are already in the database
        List<Integer> existing = new ArrayList<>();
        ArrayList<MatchModel> filtered = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            String query = "SELECT id FROM " + TABLE_MATCH +
                    " WHERE id IN ("+buildPlaceholders(matchSet.size())+ " )";
            Cursor cursor = database.rawQuery(query, values);
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    do {
                        existing.add(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            migrationHelper.errorDB(context, e);
        }

        // List.contains is a linear scan, so this loop costs input size times the number of stored
        // ids found.
        for (MatchModel match : matchSet) {
            if (!existing.contains(match.getId())) {
                filtered.add(match);
            }
        }

        return filtered;
    }

    /**
     * Builds a comma-separated list of question marks for an SQL IN clause; for example, 3 gives
     * "?,?,?". A length below 1 throws, which is why filterNewMatches returns early for an empty
     * list.
     */
    private String buildPlaceholders(int length) {
        if (length < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // Each placeholder takes one character and each separator another, so 2n-1 characters
            // is the exact length: 5 for n = 3.
            StringBuilder sb = new StringBuilder(length * 2 - 1);
            sb.append("?");
            for (int i = 1; i < length; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Formats the moment 24 hours before now as yyyy-MM-dd HH:mm:ss in the default time zone, with
     * HH giving a 24-hour clock.
     */
    private String getDateTime24HoursAgo() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // Adding -24 to the HOUR field rolls the day and month back as needed.
        calendar.add(Calendar.HOUR, -24);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Reverses the gson.toJson call in setMatches; the TypeToken keeps the element type, so the
     * result holds PhotoModel objects rather than generic maps.
     */
    private ArrayList<PhotoModel> parsePhotos(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<PhotoModel>>(){}.getType());
    }

    /**
     * Parses the JSON text written by setMatches for either gift column back into a
     * GiftSentResponse.
     */
    private GiftSentResponse parseGiftSent(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GiftSentResponse.class);
    }

}
