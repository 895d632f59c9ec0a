/*
 * Keeps a local SQLite copy of question records and reads it back as QuestionModel objects.
 * setQuestions replaces the whole questions table in one transaction, while getQuestion,
 * getQuestions and getQuestionsOfSection read it by id, in full, or by section. Every method gets
 * the application context from ApplicationContextProvider, builds its own MigrationHelper, and
 * opens and closes its own database handle. Exceptions are passed to helper.errorDB rather than
 * thrown, so on failure callers get an empty list or an empty QuestionModel.
 */
package com.tormevia.koo.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormevia.koo.models.QuestionModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.util.ArrayList;

public class QuestionMigration {

    public static final String TABLE_QUESTION = "questions";
    /**
     * _id is the autoincrement row key. id holds the question's own id and is neither unique nor
     * indexed, so the same id is stored twice if the input list holds it twice.
     */
    public static final String CREATE_TABLE_QUESTION = "CREATE TABLE " + TABLE_QUESTION + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id INTEGER," +
            "question TEXT," +
            "section TEXT" +
            ")";

    public void setQuestions(ArrayList<QuestionModel> questions) {
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper helper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDB();

            db.beginTransaction();
            // The delete runs inside the transaction, so it is undone with the inserts if one fails.
            db.execSQL("delete from " + TABLE_QUESTION);

            // One ContentValues is reused for every row. Each iteration overwrites the same three
            // keys, so no value carries over from one question to the next. An empty list leaves
            // the table empty after the delete.
            ContentValues values = new ContentValues();
            for (QuestionModel q : questions) {
                values.put("id", q.getId());
                values.put("question", q.getQuestion());
                values.put("section", q.getSection());
                db.insert(TABLE_QUESTION, null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            helper.errorDB(context, e);
        }
    }

    public QuestionModel getQuestion(int questionId) {
        QuestionModel question;
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper helper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDB();
            // The projection names the columns explicitly, so the cursor indexes are 0 for id, 1
            // for question and 2 for section. If several rows share the id, moveToFirst takes the
            // first row the query returns.
            Cursor cursor = db.query(TABLE_QUESTION, new String[]{"id", "question", "section"}, "id=?", new String[]{String.valueOf(questionId)}, null, null, null, null);
            if (cursor != null) {
                // When no row matches, moveToFirst returns false and the following getInt throws.
                // The catch then hands the exception to errorDB, and the method returns an empty
                // QuestionModel.
                cursor.moveToFirst();
                question = new QuestionModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                cursor.close();
                db.close();
            } else {
                question = new QuestionModel();
                db.close();
            }
        } catch (Exception e) {
            helper.errorDB(context, e);
            question = new QuestionModel();
        }
        return question;
    }


    public ArrayList<QuestionModel> getQuestions() {
        ArrayList<QuestionModel> questionList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper helper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDB();
            // SELECT * returns _id first, so the cursor indexes below are shifted by one: 1 is id,
            // 2 is question and 3 is section.
            String query = "SELECT  * FROM " + TABLE_QUESTION;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QuestionModel question = new QuestionModel();
                        question.setId(cursor.getInt(1));
                        question.setQuestion(cursor.getString(2));
                        question.setSection(cursor.getString(3));
                        questionList.add(question);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            helper.errorDB(context, e);
        }
        return questionList;
    }

    public ArrayList<QuestionModel> getQuestionsOfSection(String section) {
        ArrayList<QuestionModel> questionList = new ArrayList<>();
        Context context = ApplicationContextProvider.getContext();
        MigrationHelper helper = new MigrationHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDB();
            String query = "SELECT  * FROM " + TABLE_QUESTION + " WHERE section = ?";
            // The section is bound as a parameter rather than joined into the SQL. String.valueOf
            // turns a null section into the text "null", which then matches only rows whose
            // section is literally that text.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(section)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        QuestionModel question = new QuestionModel();
                        question.setId(cursor.getInt(1));
                        question.setQuestion(cursor.getString(2));
                        question.setSection(cursor.getString(3));
                        questionList.add(question);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            helper.errorDB(context, e);
        }
        return questionList;
    }

}
