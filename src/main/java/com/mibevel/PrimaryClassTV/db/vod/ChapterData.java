/*
 * Stores and reads book chapters in the CHAPTER table, using the database handle shared through
 * DBOpenHelper. Each instance takes the handle when it is constructed and keeps it until release
 * clears it. After release, every database step throws inside its try block and the exception is
 * printed, so writes do nothing, isExist reports false and selectChapters returns null.
 * insertChapter asks isExist whether the (bookID, chapterID) pair is present, then either renames
 * that row or inserts a new one. deleteChapter removes every chapter of one book.
 */
package com.mibevel.PrimaryClassTV.db.vod;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibevel.PrimaryClassTV.db.DBOpenHelper;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: ChapterData
 * Package:com.mibevel.PrimaryClassTV.db.vod
 */
public class ChapterData {

    /**
     * Handle taken from the DBOpenHelper singleton; release sets it to null.
     */
    private SQLiteDatabase db;

    public ChapterData(){
        db = DBOpenHelper.getInstance().getDataBase();
    }

    public void release(){
        db = null;
    }

    /**
     * 插入章节
     * @param bookID 
     * @param chapterID
     * @param chapterName
     */
    public void insertChapter(String bookID,String chapterID,String chapterName){
        // All three values are required. If StringUtil.isEmpty reports any of them empty, nothing
        // is written.
        if(StringUtil.isEmpty(bookID) || StringUtil.isEmpty(chapterID) || StringUtil.isEmpty(chapterName)){
            return;
        }

        // A failed lookup counts as absent, so the REPLACE branch is taken in that case.
        if(isExist(bookID,chapterID)){
            try {
                Object obj[] = {chapterName,bookID,chapterID};
                String sql = "UPDATE CHAPTER SET chapterName =? where bookID = ? and chapterID = ? ";
                db.execSQL(sql, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            try {
                Object obj[] = {bookID,chapterID,chapterName};
                String sql = "REPLACE INTO CHAPTER (bookID,chapterID,chapterName) VALUES(?,?,?)";
                db.execSQL(sql, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 本章是否存在
     * @param bookID
     * @param chapterID
     * @return
     */
    public boolean isExist(String bookID,String chapterID){
        boolean isExist = false;
        String arg[] = {bookID,chapterID};
        String sql = "SELECT * FROM CHAPTER WHERE bookID = ? and chapterID = ?";
        try {
            // Only the row count is read. Any matching row for the pair makes the result true.
            Cursor cursor = db.rawQuery(sql,arg);
            if(cursor.getCount() > 0){
                isExist = true;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * 删除章节
     * @param bookID
     */
    public void deleteChapter(String bookID){
        // An empty bookID is skipped, so this never runs a delete without a filter.
        if(StringUtil.isEmpty(bookID)){
            return;
        }
        String arg[] = {bookID};
        String sb = "DELETE FROM CHAPTER where bookID = ? ";
        try {
            db.execSQL(sb, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有章节
     * @param bookID
     */
    public List<Chapter> selectChapters(String bookID){
        // Null comes back for an empty bookID, for a failed query and when no rows match, so
        // callers must check for null before iterating.
        if(StringUtil.isEmpty(bookID)){
            return null;
        }
        List<Chapter> chapters = null;
        Cursor cursor = null;
        try {
            String arg[] = {bookID};
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM CHAPTER ");
            sb.append("WHERE bookID=?");
            cursor = db.rawQuery(sb.toString(), arg);
            if (cursor.getCount() > 0) {
                chapters = new ArrayList<Chapter>();
                while(cursor.moveToNext()){
                    Chapter chapter = new Chapter();
                    chapter.setChapterID(cursor.getString(cursor.getColumnIndex("chapterID")));
                    chapter.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
                    // The book ID is copied from the argument rather than read from the row. The
                    // two are equal because the query filters on it.
                    chapter.setBookID(bookID);
                    chapters.add(chapter);
                }
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return chapters;
    }
}
