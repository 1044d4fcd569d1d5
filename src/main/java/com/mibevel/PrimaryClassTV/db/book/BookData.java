/*
 * Reads and writes the BOOKS table through the shared connection from DBOpenHelper and maps each
 * row to a Book. insertBook upserts by bookID, and isExistBook and selectBookWithBookID look up a
 * single id. The two list queries select rows by their freeFlag value and sort them by subjectID.
 * Each method catches database errors, prints the stack trace and returns its default of false,
 * null or no change. After release the connection field is null, so every later call fails inside
 * its try block and only prints the error.
 */
package com.mibevel.PrimaryClassTV.db.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibevel.PrimaryClassTV.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BookData {

    /**
     * Taken once in the constructor. If DBOpenHelper.closeDatabase runs later, this field points
     * to a closed database and a new BookData is needed.
     */
    private SQLiteDatabase db = null;

    public BookData() {
        db = DBOpenHelper.getInstance().getDataBase();
    }

    public void release() {
        db = null;
    }

    /**
     * A null book is ignored.
     */
    public void insertBook(Book book) {
        if (book != null) {
            try {
                // Values follow the column list in the SQL below (bookName second, gradeID before
                // subjectID), not the table's declared order. Keep the array and the column list
                // in step when editing either one.
                Object obj[] = new Object[]{
                        book.getBookId(),
                        book.getBookName(),
                        book.getGradeID(),
                        book.getSubjectID(),
                        book.getEditionID(),
                        book.getBookCoverUrl(),
                        book.getIsFree(),
                        book.getType()
                };

                // REPLACE removes any row with the same bookID before inserting, so saving a book
                // twice leaves one row that holds the latest values.
                String sql = "REPLACE INTO BOOKS (bookID,bookName,gradeID,subjectID,editionID,coverPicPath,freeFlag,type) VALUES(?,?,?,?,?,?,?,?)";
                db.execSQL(sql, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The book must be non-null, because its id is read before the try block. Returns true when at
     * least one row has that bookID.
     */
    public boolean isExistBook(Book book) {
        boolean has = false;
        Cursor cursor;
        String arg[] = new String[]{book.getBookId()};
        String sql = "SELECT * FROM BOOKS WHERE bookID = ? ";
        try {
            cursor = db.rawQuery(sql, arg);
            if (cursor.getCount() > 0) {
                has = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return has;
    }

    /**
     * Removes every row of BOOKS. An empty argument array is passed because the statement has no
     * placeholders.
     */
    public void deleteBooks() {
        String sql = "DELETE FROM BOOKS";
        try {
            String arg[] = new String[]{};
            db.execSQL(sql, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when no row matches or the query fails. Otherwise it maps the first matching
     * row field by field.
     */
    public Book selectBookWithBookID(String bookID) {
        Book book = null;
        Cursor cursor;

        String sql = "SELECT * FROM BOOKS WHERE bookID = ? ";
        try {
            String arg[] = new String[]{bookID};

            cursor = db.rawQuery(sql, arg);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst() == true) {
                    book = new Book();

                    book.setBookId(cursor.getString(cursor.getColumnIndex("bookID")));
                    book.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
                    book.setBookCoverUrl(cursor.getString(cursor.getColumnIndex("coverPicPath")));
                    book.setIsFree(cursor.getString(cursor.getColumnIndex("freeFlag")));
                    book.setSubjectID(cursor.getInt(cursor.getColumnIndex("subjectID")));
                    book.setGradeID(cursor.getInt(cursor.getColumnIndex("gradeID")));
                    book.setEditionID(cursor.getInt(cursor.getColumnIndex("editionID")));
                    book.setType(cursor.getInt(cursor.getColumnIndex("type")));
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return book;

    }

    /**
     * Returns null, not an empty list, when no row has freeFlag 'f' or the query fails, so callers
     * must check for null.
     */
    public List<Book> selectFreeBooks() {
        List<Book> books = null;

        Cursor cursor;

        String sql = "SELECT * FROM BOOKS WHERE freeFlag=\'f\' ORDER BY subjectID ASC";
        try {
            cursor = db.rawQuery(sql, null);

            if (cursor.getCount() > 0) {
                books = new ArrayList<Book>();

                // moveToNext starts from before the first row, so the loop visits every row in
                // ascending subjectID order.
                while (cursor.moveToNext()) {
                    Book book = new Book();

                    book.setBookId(cursor.getString(cursor.getColumnIndex("bookID")));
                    book.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
                    book.setBookCoverUrl(cursor.getString(cursor.getColumnIndex("coverPicPath")));
                    book.setIsFree(cursor.getString(cursor.getColumnIndex("freeFlag")));
                    book.setSubjectID(cursor.getInt(cursor.getColumnIndex("subjectID")));
                    book.setGradeID(cursor.getInt(cursor.getColumnIndex("gradeID")));
                    book.setEditionID(cursor.getInt(cursor.getColumnIndex("editionID")));
                    book.setType(cursor.getInt(cursor.getColumnIndex("type")));

                    books.add(book);
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return books;
    }

    /**
     * Uses the same mapping as selectFreeBooks but for freeFlag 'y'. It also returns null when
     * nothing matches.
     */
    public List<Book> selectTryBooks() {
        List<Book> books = null;

        Cursor cursor;

        String sql = "SELECT * FROM BOOKS WHERE freeFlag=\'y\' ORDER BY subjectID ASC";
        try {
            cursor = db.rawQuery(sql, null);

            if (cursor.getCount() > 0) {
                books = new ArrayList<Book>();

                while (cursor.moveToNext()) {
                    Book book = new Book();

                    book.setBookId(cursor.getString(cursor.getColumnIndex("bookID")));
                    book.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
                    book.setBookCoverUrl(cursor.getString(cursor.getColumnIndex("coverPicPath")));
                    book.setIsFree(cursor.getString(cursor.getColumnIndex("freeFlag")));
                    book.setSubjectID(cursor.getInt(cursor.getColumnIndex("subjectID")));
                    book.setGradeID(cursor.getInt(cursor.getColumnIndex("gradeID")));
                    book.setEditionID(cursor.getInt(cursor.getColumnIndex("editionID")));
                    book.setType(cursor.getInt(cursor.getColumnIndex("type")));

                    books.add(book);
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return books;
    }

}
