/*
 * Opens the single local SQLite file, creating its seven tables on first use, and returns readable
 * or writable handles to the migration classes. Those classes create a new helper for each
 * operation and report failures through errorDB.
 */
package com.tormevia.koo.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevia.koo.utils.Config;

public class MigrationHelper extends SQLiteOpenHelper {

    public MigrationHelper(Context context) {
        // The schema version is fixed at 1; raising it triggers onUpgrade on existing installs.
        super(context, "TormeVia.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE photos(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,imageUrl TEXT,thumbnailUrl TEXT,isDisplay TEXT,isDeleted INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE gifts(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,name TEXT,amount INTEGER,imageUrl TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE questions(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,question TEXT,section TEXT)");
        // The matches table takes its definition from MatchMigration, so the column list is kept
        // in one place.
        sqLiteDatabase.execSQL(MatchMigration.CREATE_TABLE_MATCH);
        sqLiteDatabase.execSQL("CREATE TABLE chats(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,uniqueKey TEXT,userAId INTEGER,userBId INTEGER,message TEXT,status INTEGER,date TEXT )");
        sqLiteDatabase.execSQL("CREATE TABLE comments(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,uniqueKey TEXT,userAId INTEGER,userBId INTEGER,comment TEXT,status INTEGER,conversationUniqueKey TEXT,date TEXT )");
        sqLiteDatabase.execSQL("CREATE TABLE qnAs(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,uniqueKey TEXT,userAId INTEGER,userBId INTEGER,question TEXT,answer TEXT,isLike INTEGER,statusQ INTEGER,statusA INTEGER,dateQ TEXT,dateA TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS photos");
        db.execSQL("DROP TABLE IF EXISTS gifts");
        db.execSQL("DROP TABLE IF EXISTS questions");
        db.execSQL("DROP TABLE IF EXISTS " + MatchMigration.TABLE_MATCH);
        db.execSQL("DROP TABLE IF EXISTS chats");
        db.execSQL("DROP TABLE IF EXISTS comments");
        db.execSQL("DROP TABLE IF EXISTS qnAs");
        onCreate(db);
    }

    public SQLiteDatabase getReadableDB(){
        return this.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDB(){
        return this.getWritableDatabase();
    }

    /**
     * Only logs the exception text, so callers go on with their default return values.
     */
    public void errorDB(Context context, Exception e) {
        Config.logd("database", e.toString());
    }

}
