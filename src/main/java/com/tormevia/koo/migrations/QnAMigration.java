/*
 * Keeps a local SQLite table of question-and-answer rows, each tying a userAId and a userBId
 * together under a uniqueKey, with separate status numbers for the question and the answer plus an
 * isLike value. Every method builds its own MigrationHelper from the application context, opens
 * the database, does one job and closes it, so calls share no connection or state. setQnAs and
 * addQnA write rows, and each update method first reads the current value through getStatusQ,
 * getStatusA or getIsLike and writes only when that field's rule allows it. The query methods pick
 * rows by which user column holds the caller's id and by status value, then map each row into a
 * QnAModel or QnAResponse. Any exception is handed to errorDB, and the method returns its starting
 * value: an empty list, 0, -1 or false.
 */
package com.tormevia.koo.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevia.koo.models.CommentModel;
import com.tormevia.koo.models.QnAModel;
import com.tormevia.koo.responses.QnAResponse;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.util.ArrayList;

/**
 * Holds no instance fields, so any number of instances can be created and used the same way; all
 * table access goes through the database opened inside each method.
 */
public class QnAMigration {
    public static final String TABLE_QnA = "qnAs";
    /**
     * The readers below address columns by position: _id is 0, id is 1, uniqueKey is 2 and so on
     * up to dateA at 11, because SELECT * returns columns in this declared order. Adding or
     * reordering a column here shifts every cursor index in this class. uniqueKey has no UNIQUE
     * constraint, so the schema itself does not stop two rows from sharing a key.
     */
    public static final String CREATE_TABLE_QnA = "CREATE TABLE " + TABLE_QnA + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id INTEGER," +
            "uniqueKey TEXT," +
            "userAId INTEGER," +
            "userBId INTEGER," +
            "question TEXT," +
            "answer TEXT," +
            "isLike INTEGER," +
            "statusQ INTEGER," +
            "statusA INTEGER," +
            "dateQ TEXT," +
            "dateA TEXT" +
            " )";


    // replaces all stored qnAs with the given list
    public void setQnAs(ArrayList<QnAModel> qnAModels) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();
            // The whole table is cleared for every user before the new list is written. An empty
            // list therefore leaves the table empty.
            // Wrapping the delete and the inserts in one transaction commits them together, instead
            // of once per row, and undoes the delete if an insert fails.
            db.beginTransaction();
            db.execSQL("delete from " + TABLE_QnA);
            // One ContentValues is reused for every row. Each put replaces the previous row's
            // value under the same key, and all eleven columns are set on every pass, so no value
            // from an earlier row carries over into the next insert.
            ContentValues values = new ContentValues();
            for (QnAModel qnAModel : qnAModels) {
                // Rows from this bulk load get id 0, while addQnA writes 1. Apart from being the
                // second sort key in the ordered queries, id is not read anywhere in this class.
                values.put("id", 0);
                values.put("uniqueKey", qnAModel.getUniqueKey());
                values.put("userAId", qnAModel.getUserAId());
                values.put("userBId", qnAModel.getUserBId());
                values.put("question", qnAModel.getQuestion());
                values.put("answer", qnAModel.getAnswer());
                values.put("isLike", qnAModel.getIsLike());
                values.put("statusQ", qnAModel.getStatusQ());
                values.put("statusA", qnAModel.getStatusA());
                values.put("dateQ", qnAModel.getDateQ());
                values.put("dateA", qnAModel.getDateA());
                db.insert(QnAMigration.TABLE_QnA, null, values);
            }
            // setTransactionSuccessful has to come before endTransaction. Without it,
            // endTransaction rolls the delete and all inserts back, and the table keeps its old
            // rows.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
    }

    /**
     * Appends a single row and does not check whether the uniqueKey is already stored. Calling it
     * twice with the same key leaves two rows. Updates by key then change both rows, while
     * getStatusQ, getStatusA and getIsLike each report the value from just one of them.
     */
    public void addQnA(QnAModel qnAModel) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = migrationHelper.getWritableDB();
            ContentValues values = new ContentValues();
            // Rows added one at a time are marked with id 1, where setQnAs uses 0.
            values.put("id", 1);
            values.put("uniqueKey", qnAModel.getUniqueKey());
            values.put("userAId", qnAModel.getUserAId());
            values.put("userBId", qnAModel.getUserBId());
            values.put("question", qnAModel.getQuestion());
            values.put("answer", qnAModel.getAnswer());
            values.put("isLike", qnAModel.getIsLike());
            values.put("statusQ", qnAModel.getStatusQ());
            values.put("statusA", qnAModel.getStatusA());
            values.put("dateQ", qnAModel.getDateQ());
            values.put("dateA", qnAModel.getDateA());
            db.insert(QnAMigration.TABLE_QnA, null, values);
            db.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
    }

    /**
     * Only moves statusQ upward. getStatusQ opens and closes its own connection first and returns
     * -1 when no row has the key, so a missing row skips the write. For example, with a stored
     * value of 1, a new value of 2 is written, while 1 or 0 is ignored. A stored -1 looks the same
     * as a missing row and is never raised.
     */
    public void updateQnAStatusQ(String qnAuniqueKey, int statusQ) {
        int currentStatusQ = getStatusQ(qnAuniqueKey);
        if (currentStatusQ != -1 && statusQ > currentStatusQ) {
            Context context = ApplicationContextProvider.getContext();
            MigrationHelper migrationHelper = new MigrationHelper(context);
            try {
                SQLiteDatabase db = migrationHelper.getWritableDB();
                ContentValues values = new ContentValues();
                values.put("statusQ", statusQ);
                // The key is bound as an argument, not spliced into the SQL. Every row carrying
                // this key is updated.
                db.update(QnAMigration.TABLE_QnA, values, "uniqueKey = ?", new String[]{qnAuniqueKey});
                db.close();
            } catch (Exception exception) {
                migrationHelper.errorDB(context, exception);
            }
        }
    }

    /**
     * Same forward-only rule as updateQnAStatusQ, applied to statusA. For example, with a stored
     * 0, a new 1 is written. A stored -1 or a missing row leaves the table unchanged.
     */
    public void updateQnAStatusA(String qnAuniqueKey, int statusA) {
        int currentStatusA = getStatusA(qnAuniqueKey);
        if (currentStatusA != -1 && statusA > currentStatusA) {
            Context context = ApplicationContextProvider.getContext();
            MigrationHelper migrationHelper = new MigrationHelper(context);
            try {
                SQLiteDatabase db = migrationHelper.getWritableDB();
                ContentValues values = new ContentValues();
                values.put("statusA", statusA);
                db.update(QnAMigration.TABLE_QnA, values, "uniqueKey = ?", new String[]{qnAuniqueKey});
                db.close();
            } catch (Exception exception) {
                migrationHelper.errorDB(context, exception);
            }
        }
    }

    /**
     * Writes the answer text, its status and its date in one update, but only while statusA is
     * still -1 or 0. Once statusA is above 0, later calls leave the stored answer alone. For
     * example, a stored 0 followed by a call with statusA 1 writes the answer, and a second call
     * then finds 1 and does nothing.
     */
    public void updateQnAAnswer(String qnAuniqueKey, String answer, int statusA, String dateA) {
        int currentStatusA = getStatusA(qnAuniqueKey);
        // getStatusA returns -1 both when no row has the key and when the stored statusA is -1. In
        // the first case the update below matches no row and changes nothing. In the second case
        // the row is updated.
        if (currentStatusA == -1 || currentStatusA == 0) {
            Context context = ApplicationContextProvider.getContext();
            MigrationHelper migrationHelper = new MigrationHelper(context);
            try {
                SQLiteDatabase db = migrationHelper.getWritableDB();
                ContentValues values = new ContentValues();
                values.put("answer", answer);
                values.put("statusA", statusA);
                values.put("dateA", dateA);
                db.update(QnAMigration.TABLE_QnA, values, "uniqueKey = ?", new String[]{qnAuniqueKey});
                db.close();
            } catch (Exception exception) {
                migrationHelper.errorDB(context, exception);
            }
        }
    }

    /**
     * Writes isLike only when it differs from the stored value, which avoids a write when the
     * value is unchanged. For example, a stored 0 with a new 1 is written, and a stored 1 with a
     * new 1 is skipped. A stored -1 is treated like a missing row and is left as it is.
     */
    public void updateQnAIsLike(String qnAuniqueKey, int isLike) {
        int currentIsLike = getIsLike(qnAuniqueKey);
        if (currentIsLike != -1 && currentIsLike != isLike) {
            Context context = ApplicationContextProvider.getContext();
            MigrationHelper migrationHelper = new MigrationHelper(context);
            try {
                SQLiteDatabase db = migrationHelper.getWritableDB();
                ContentValues values = new ContentValues();
                values.put("isLike", isLike);
                db.update(QnAMigration.TABLE_QnA, values, "uniqueKey = ?", new String[]{qnAuniqueKey});
                db.close();
            } catch (Exception exception) {
                migrationHelper.errorDB(context, exception);
            }
        }
    }

    /**
     * Collects every row where the user appears on either side, as userAId or as userBId. Each row
     * is mapped into a QnAResponse, which, unlike the QnAModel lists below, also carries a comment
     * list.
     */
    public ArrayList<QnAResponse> getQnAs(int userId) {
        ArrayList<QnAResponse> qnAResponsesList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            // userId is an int, so joining it into the SQL text can only add a number. Rows come
            // back in insertion order because _id grows with each insert.
            Cursor cursor = database.rawQuery("SELECT  * FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userAId = " + userId + " OR " +
                    "userBId = " + userId + " " +
                    "ORDER BY _id ASC, id ASC ", null);
            if (cursor != null) {
                // moveToFirst returns false on an empty result. That skips the do-while, so no
                // column is read from a cursor that has no rows, and the method returns an empty
                // list.
                if (cursor.moveToFirst()) {
                    do {
                        QnAResponse qnAResponse = new QnAResponse();
                        // Index 2 is uniqueKey. The indices follow the column order in
                        // CREATE_TABLE_QnA, and _id and id at positions 0 and 1 are not copied.
                        qnAResponse.setUniqueKey(cursor.getString(2));
                        qnAResponse.setUserAId(cursor.getInt(3));
                        qnAResponse.setUserBId(cursor.getInt(4));
                        qnAResponse.setQuestion(cursor.getString(5));
                        qnAResponse.setAnswer(cursor.getString(6));
                        qnAResponse.setIsLike(cursor.getInt(7));
                        qnAResponse.setStatusQ(cursor.getInt(8));
                        qnAResponse.setStatusA(cursor.getInt(9));
                        qnAResponse.setDateQ(cursor.getString(10));
                        qnAResponse.setDateA(cursor.getString(11));
                        // Every response gets its own, empty comment list.
                        qnAResponse.setCommentList(new ArrayList<CommentModel>());
                        qnAResponsesList.add(qnAResponse);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return qnAResponsesList;
    }

    /**
     * Uses the same WHERE clause as getQnAs, so it returns the number of rows that getQnAs would
     * map, without building any objects. It returns 0 when nothing matches or the read fails.
     */
    public int getTotalQnAs(int userId) {
        int totalQnAs = 0;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            // COUNT(*) always yields exactly one row, so the ORDER BY has no effect and the total
            // sits in column 0.
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userAId = " + userId + " OR " +
                    "userBId = " + userId + " " +
                    "ORDER BY _id ASC, id ASC ", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    totalQnAs = cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return totalQnAs;
    }

    /**
     * Returns only the question text of rows where the user is userBId, in insertion order. A row
     * whose question is NULL adds a null entry, because Cursor.getString returns null for SQL
     * NULL.
     */
    public ArrayList<String> getQnAsSent(int userId) {
        ArrayList<String> questionsSentList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT question FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userBId = " + userId + " " +
                    "ORDER BY _id ASC, id ASC ", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        questionsSentList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return questionsSentList;
    }

    /**
     * Selects rows where the user is userAId and statusQ is 2 or less. That covers 0, 1 and 2 as
     * well as any negative value. There is no ORDER BY, so the order of the list is whatever
     * SQLite returns.
     */
    public ArrayList<QnAModel> getUnseenQnAQuestions(int userId) {
        ArrayList<QnAModel> qnAModelsList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT  * FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userAId = " + userId + " AND " +
                    "statusQ <= 2 ", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The mapping uses the same column positions as getQnAs, but it fills a
                        // QnAModel and sets no comment list.
                        QnAModel qnAModel = new QnAModel();
                        qnAModel.setUniqueKey(cursor.getString(2));
                        qnAModel.setUserAId(cursor.getInt(3));
                        qnAModel.setUserBId(cursor.getInt(4));
                        qnAModel.setQuestion(cursor.getString(5));
                        qnAModel.setAnswer(cursor.getString(6));
                        qnAModel.setIsLike(cursor.getInt(7));
                        qnAModel.setStatusQ(cursor.getInt(8));
                        qnAModel.setStatusA(cursor.getInt(9));
                        qnAModel.setDateQ(cursor.getString(10));
                        qnAModel.setDateA(cursor.getString(11));
                        qnAModelsList.add(qnAModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return qnAModelsList;
    }

    /**
     * Selects rows where the user is userBId and statusA is 2 or less, excluding -1. That leaves
     * 0, 1, 2 and any other negative value. Compared with the question query, the side is flipped:
     * answers are matched on userBId.
     */
    public ArrayList<QnAModel> getUnseenQnAAnswers(int userId) {
        ArrayList<QnAModel> qnAModelsList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT  * FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userBId = " + userId + " AND " +
                    "statusA <= 2 AND statusA != -1", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QnAModel qnAModel = new QnAModel();
                        qnAModel.setUniqueKey(cursor.getString(2));
                        qnAModel.setUserAId(cursor.getInt(3));
                        qnAModel.setUserBId(cursor.getInt(4));
                        qnAModel.setQuestion(cursor.getString(5));
                        qnAModel.setAnswer(cursor.getString(6));
                        qnAModel.setIsLike(cursor.getInt(7));
                        qnAModel.setStatusQ(cursor.getInt(8));
                        qnAModel.setStatusA(cursor.getInt(9));
                        qnAModel.setDateQ(cursor.getString(10));
                        qnAModel.setDateA(cursor.getString(11));
                        qnAModelsList.add(qnAModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return qnAModelsList;
    }

    /**
     * Selects rows where the user is userBId and statusQ is exactly 1. getUnsentQnAQuestions
     * instead matches userAId with statusQ 0, so the user column switches between the status-0 and
     * status-1 question queries.
     */
    public ArrayList<QnAModel> getUndeliveredQnAQuestions(int userId) {
        ArrayList<QnAModel> qnAModelsList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT  * FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userBId = " + userId + " AND " +
                    "statusQ = 1 ", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QnAModel qnAModel = new QnAModel();
                        qnAModel.setUniqueKey(cursor.getString(2));
                        qnAModel.setUserAId(cursor.getInt(3));
                        qnAModel.setUserBId(cursor.getInt(4));
                        qnAModel.setQuestion(cursor.getString(5));
                        qnAModel.setAnswer(cursor.getString(6));
                        qnAModel.setIsLike(cursor.getInt(7));
                        qnAModel.setStatusQ(cursor.getInt(8));
                        qnAModel.setStatusA(cursor.getInt(9));
                        qnAModel.setDateQ(cursor.getString(10));
                        qnAModel.setDateA(cursor.getString(11));
                        qnAModelsList.add(qnAModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return qnAModelsList;
    }

    /**
     * Selects rows where the user is userAId and statusA is exactly 1. This is the mirror of
     * getUndeliveredQnAQuestions: the answer side uses userAId where the question side uses
     * userBId.
     */
    public ArrayList<QnAModel> getUndeliveredQnAAnswers(int userId) {
        ArrayList<QnAModel> qnAModelsList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT  * FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userAId = " + userId + " AND " +
                    "statusA = 1 ", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QnAModel qnAModel = new QnAModel();
                        qnAModel.setUniqueKey(cursor.getString(2));
                        qnAModel.setUserAId(cursor.getInt(3));
                        qnAModel.setUserBId(cursor.getInt(4));
                        qnAModel.setQuestion(cursor.getString(5));
                        qnAModel.setAnswer(cursor.getString(6));
                        qnAModel.setIsLike(cursor.getInt(7));
                        qnAModel.setStatusQ(cursor.getInt(8));
                        qnAModel.setStatusA(cursor.getInt(9));
                        qnAModel.setDateQ(cursor.getString(10));
                        qnAModel.setDateA(cursor.getString(11));
                        qnAModelsList.add(qnAModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return qnAModelsList;
    }

    /**
     * Selects rows where the user is userAId and statusQ is exactly 0. A row whose statusQ
     * updateQnAStatusQ has raised above 0 no longer appears here.
     */
    public ArrayList<QnAModel> getUnsentQnAQuestions(int userId) {
        ArrayList<QnAModel> qnAModelsList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT  * FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userAId = " + userId + " AND " +
                    "statusQ = 0 ", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QnAModel qnAModel = new QnAModel();
                        qnAModel.setUniqueKey(cursor.getString(2));
                        qnAModel.setUserAId(cursor.getInt(3));
                        qnAModel.setUserBId(cursor.getInt(4));
                        qnAModel.setQuestion(cursor.getString(5));
                        qnAModel.setAnswer(cursor.getString(6));
                        qnAModel.setIsLike(cursor.getInt(7));
                        qnAModel.setStatusQ(cursor.getInt(8));
                        qnAModel.setStatusA(cursor.getInt(9));
                        qnAModel.setDateQ(cursor.getString(10));
                        qnAModel.setDateA(cursor.getString(11));
                        qnAModelsList.add(qnAModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return qnAModelsList;
    }

    /**
     * Selects rows where the user is userBId and statusA is exactly 0. Rows with statusA -1 or
     * above 0 are left out, and updateQnAAnswer stops writing answers to a row once its statusA is
     * above 0.
     */
    public ArrayList<QnAModel> getUnsentQnAAnswers(int userId) {
        ArrayList<QnAModel> qnAModelsList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT  * FROM " + QnAMigration.TABLE_QnA +
                    " WHERE userBId = " + userId + " AND " +
                    "statusA = 0 ", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QnAModel qnAModel = new QnAModel();
                        qnAModel.setUniqueKey(cursor.getString(2));
                        qnAModel.setUserAId(cursor.getInt(3));
                        qnAModel.setUserBId(cursor.getInt(4));
                        qnAModel.setQuestion(cursor.getString(5));
                        qnAModel.setAnswer(cursor.getString(6));
                        qnAModel.setIsLike(cursor.getInt(7));
                        qnAModel.setStatusQ(cursor.getInt(8));
                        qnAModel.setStatusA(cursor.getInt(9));
                        qnAModel.setDateQ(cursor.getString(10));
                        qnAModel.setDateA(cursor.getString(11));
                        qnAModelsList.add(qnAModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return qnAModelsList;
    }

    /**
     * Returns -1 when no row has the key or the read fails, so callers cannot tell a missing row
     * from a stored -1 or from an error. String.valueOf turns a null key into the text "null",
     * which then matches only a row whose key is that exact text.
     */
    public int getStatusQ(String qnAUniqueKey) {
        int statusQ = -1;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT statusQ FROM " + QnAMigration.TABLE_QnA + " WHERE uniqueKey = ?", new String[]{String.valueOf(qnAUniqueKey)});
            if (cursor != null) {
                // The getCount check keeps moveToFirst and getInt off an empty cursor. If several
                // rows share the key, only the first row the cursor returns is reported.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    statusQ = cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return statusQ;
    }

    /**
     * Same lookup as getStatusQ, but for statusA. It backs both updateQnAStatusA and
     * updateQnAAnswer, which treat its -1 result differently: the first skips the write, the
     * second still tries it.
     */
    public int getStatusA(String qnAUniqueKey) {
        int statusA = -1;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT statusA FROM " + QnAMigration.TABLE_QnA + " WHERE uniqueKey = ?", new String[]{String.valueOf(qnAUniqueKey)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    statusA = cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return statusA;
    }

    /**
     * Same lookup for isLike. Its -1 result makes updateQnAIsLike skip the write, whether the row
     * is missing or its stored isLike is -1.
     */
    public int getIsLike(String qnAUniqueKey) {
        int isLike = -1;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT isLike FROM " + QnAMigration.TABLE_QnA + " WHERE uniqueKey = ?", new String[]{String.valueOf(qnAUniqueKey)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isLike = cursor.getInt(0);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return isLike;
    }

    /**
     * True whenever at least one row has the key, whatever its statusQ holds, including -1. False
     * on an empty result or a failed read.
     */
    public boolean isPresentQ(String qnAUniqueKey) {
        boolean present = false;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT statusQ FROM " + QnAMigration.TABLE_QnA + " WHERE uniqueKey = ?", new String[]{String.valueOf(qnAUniqueKey)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    present = true;
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return present;
    }

    /**
     * Unlike isPresentQ, a row alone is not enough here: the first matching row must also have
     * statusA above 0. For example, a stored 3 gives true, while 0 or -1 gives false, just as a
     * missing row does.
     */
    public boolean isPresentA(String qnAUniqueKey) {
        boolean present = false;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper migrationHelper = new MigrationHelper(context);
        try {
            SQLiteDatabase database = migrationHelper.getReadableDB();
            Cursor cursor = database.rawQuery("SELECT statusA FROM " + QnAMigration.TABLE_QnA + " WHERE uniqueKey = ?", new String[]{String.valueOf(qnAUniqueKey)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first row is checked, so with duplicate keys the result depends on
                    // which row the cursor returns first.
                    if (cursor.getInt(0) > 0) {
                        present = true;
                    }
                }
                cursor.close();
            }
            database.close();
        } catch (Exception exception) {
            migrationHelper.errorDB(context, exception);
        }
        return present;
    }
}
