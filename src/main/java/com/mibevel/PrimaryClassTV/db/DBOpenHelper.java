/*
 * Keeps one process-wide SQLiteOpenHelper for the file Book.db and hands out a shared writable
 * database. The data classes call getInstance().getDataBase() once in their constructors and keep
 * the result. The first open of a new file runs onCreate, which builds the USER, BOOKS, BOOK_USER,
 * VIDEO and CHAPTER tables. getInstance must run before getDataBase yields anything, because
 * getDataBase opens through the static helper rather than through this object. closeDatabase
 * closes the shared connection and drops both references, so the next getInstance builds a fresh
 * helper.
 */
package com.mibevel.PrimaryClassTV.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibevel.PrimaryClassTV.MyApplication;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and set back to null by closeDatabase.
     */
    private static DBOpenHelper dbOpenHelper;
    /**
     * Passed to SQLiteOpenHelper. onUpgrade is empty, so raising this number leaves the tables of
     * existing databases unchanged.
     */
    public static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Book.db";
    /**
     * Cached connection, reused across getDataBase calls until it is found closed or read-only.
     */
    private SQLiteDatabase database;

    private DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the helper on first use with MyApplication.getInstance() as context. It returns the
     * same object on every later call until closeDatabase clears it.
     */
    public static DBOpenHelper getInstance() {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DBOpenHelper(MyApplication.getInstance());
        }

        return dbOpenHelper;
    }

    /**
     * Returns the cached connection when it is open and writable, and otherwise asks the helper
     * for a writable one. If the disk is full, SQLiteFullException is caught and
     * getReadableDatabase is used instead, which may return a read-only connection. When the
     * static helper is null, as after closeDatabase, nothing is opened and the cached value, which
     * is then null, is returned.
     */
    public SQLiteDatabase getDataBase() {
        try {
            if (database == null) {
                if (dbOpenHelper != null) {
                    database = dbOpenHelper.getWritableDatabase();
                }
            } else {
                // A read-only connection, such as one taken in the disk-full branch, is replaced
                // on the next call so that writes can resume.
                if (database.isOpen() == false || database.isReadOnly() == true) {
                    if (dbOpenHelper != null) {
                        database = dbOpenHelper.getWritableDatabase();
                    }
                }
            }
        } catch (SQLiteFullException e) {
            // 空间不足
            e.printStackTrace();

            if (dbOpenHelper != null) {
                database = dbOpenHelper.getReadableDatabase();
            }
        }

        return database;
    }

    /**
     * Data objects that already hold the old connection keep a closed reference, so they must be
     * created again afterwards.
     */
    public void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }

        // Clearing the singleton makes getInstance build a new helper, because this instance's
        // getDataBase no longer opens anything.
        dbOpenHelper = null;
        database = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file does not exist yet. IF NOT EXISTS in each statement
        // keeps a rerun harmless.
        createUserTable(db);
        createBookTable(db);
        createUserBookTable(db);
        createVideoTable(db);
        createChapterTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createUserTable(SQLiteDatabase db) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("CREATE TABLE IF NOT EXISTS USER (");
        // uid is the key, so UserData's REPLACE for the same uid overwrites the existing row.
        sBuilder.append("uid varchar(10) primary key,");
        sBuilder.append("mobile varchar(50),");
        sBuilder.append("password varchar(50),");
        sBuilder.append("lastLoginTime DATETIME,");
        sBuilder.append("sid varchar(80))");

        String sql = sBuilder.toString();
        db.execSQL(sql);
    }

    private void createBookTable(SQLiteDatabase db) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("CREATE TABLE IF NOT EXISTS BOOKS (");
        // The bookID key is what lets BookData.insertBook use REPLACE as an upsert.
        sBuilder.append("bookID varchar(10) primary key,");
        sBuilder.append("subjectID integer,");
        sBuilder.append("editionID integer,");
        sBuilder.append("gradeID integer,");
        sBuilder.append("bookName varchar(50),");
        sBuilder.append("coverPicPath varchar(80),");
        sBuilder.append("freeFlag varchar(2),");
        sBuilder.append("type integer)");


        String sql = sBuilder.toString();
        db.execSQL(sql);
    }

    private void createUserBookTable(SQLiteDatabase db) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("CREATE TABLE IF NOT EXISTS BOOK_USER (");
        // Holds uid + "_" + bookID as built by UserBookData, so each user and book pair has at
        // most one row.
        sBuilder.append("uidBookID varchar(10) primary key, ");
        sBuilder.append("uid varchar(10), ");
        sBuilder.append("bookID varchar(10))");

        String sql = sBuilder.toString();
        db.execSQL(sql);
    }


    private void createChapterTable(SQLiteDatabase db) {
        StringBuilder sBuilder = new StringBuilder();
        // No primary key, so inserting the same chapter again adds a duplicate row.
        sBuilder.append("CREATE TABLE IF NOT EXISTS CHAPTER (");
        sBuilder.append("chapterID varchar(10) , ");
        sBuilder.append("bookID varchar(10), ");
        sBuilder.append("chapterName varchar(20))");


        String sql = sBuilder.toString();
        db.execSQL(sql);
    }


    private void createVideoTable(SQLiteDatabase db) {
        StringBuilder sBuilder = new StringBuilder();
        // No primary key, so inserting the same video again adds a duplicate row.
        sBuilder.append("CREATE TABLE IF NOT EXISTS VIDEO (");
        sBuilder.append("bookID varchar(10) , ");
        sBuilder.append("chapterID varchar(10) ,");
        sBuilder.append("videoID varchar(10),  ");
        sBuilder.append("videoName varchar(20) , ");
        sBuilder.append("downloadUrl varchar(100))");

        String sql = sBuilder.toString();
        db.execSQL(sql);
    }
}
