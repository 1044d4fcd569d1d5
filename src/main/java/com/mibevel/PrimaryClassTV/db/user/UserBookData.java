/*
 * Records which user owns which book in BOOK_USER and joins those records with BOOKS to return the
 * owned books. Each row is keyed by uid + "_" + bookID, so insertUserBook and
 * isCurrentUserExistTheBook must build the key in the same way. Both join queries keep only BOOKS
 * rows with type 2. selectBuyLastBook fetches one given book, and selectUserBooksWithUserId fills
 * a caller's list with the others, skipping that id. Errors are printed and swallowed, leaving the
 * default result.
 */
package com.mibevel.PrimaryClassTV.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibevel.PrimaryClassTV.db.DBOpenHelper;
import com.mibevel.PrimaryClassTV.db.book.Book;

import java.util.List;

public class UserBookData {

    private SQLiteDatabase db = null;

    public UserBookData() {
        db = DBOpenHelper.getInstance().getDataBase();
    }

    public void release() {
        db = null;
    }

    /**
     * For uid "u1" and bookID "b9" the key is "u1_b9". Because of REPLACE, storing the same pair
     * again overwrites its row instead of adding a new one.
     */
    public void insertUserBook(String uid, String bookID) {
        try {
            String sql = "REPLACE INTO BOOK_USER (uidBookID, bookID, uid) VALUES(?, ?, ?)";
            Object[] obj = new Object[]{
                    uid + "_" + bookID,
                    bookID,
                    uid
            };
            db.execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the user has any row in BOOK_USER, whatever the book.
     */
    public boolean isBuyBook(String uid) {
        boolean has = false;
        Cursor cursor;
        String arg[] = new String[]{uid};
        String sql = "SELECT * FROM BOOK_USER WHERE uid = ? ";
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
     * Queries the composite key, so it matches exactly the pair that insertUserBook stored.
     */
    public boolean isCurrentUserExistTheBook(String uid, String bookID) {
        boolean has = false;
        Cursor cursor;
        String arg[] = new String[]{uid + "_" + bookID};
        String sql = "SELECT * FROM BOOK_USER WHERE uidBookID = ? ";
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

    public Book selectBuyLastBook(String uid, String lastBookID) {
        Book book = null;
        Cursor cursor;

        // The WHERE clause requires a matching BOOKS row, so despite the LEFT join only pairs with
        // an existing book of type 2 come back. SELECT * returns bookID from both tables, but the
        // join makes the two equal, so reading "bookID" by name gives the same value either way.
        String sql = "SELECT * FROM BOOK_USER as a LEFT join BOOKS as b WHERE a.uid=? and a.bookID=b.bookID and a.bookID=? and b.type=2";
        try {
            String[] arg = new String[]{uid, lastBookID};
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
     * Appends to bookList, which the caller owns. Nothing is added when the list is null or no row
     * matches. lastBookID must be non-null whenever a row matches, because equals is called on it.
     */
    public void selectUserBooksWithUserId(String uid, String lastBookID, List<Book> bookList) {
        Cursor cursor;

        // Sorted by subjectID in descending order, the opposite of BookData's lists.
        String sql = "SELECT * FROM BOOK_USER as a LEFT join BOOKS as b WHERE a.uid=? and a.bookID=b.bookID and b.type=2 ORDER BY b.subjectID DESC";
        try {
            String arg[] = new String[]{uid};
            cursor = db.rawQuery(sql, arg);

            if (cursor.getCount() > 0 && bookList != null) {
                while (cursor.moveToNext() == true) {
                    String bookID = cursor.getString(cursor.getColumnIndex("bookID"));

                    // Rows whose bookID equals lastBookID are left out of the list.
                    if (!lastBookID.equals(bookID)) {
                        Book book = new Book();

                        book.setBookId(bookID);
                        book.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
                        book.setBookCoverUrl(cursor.getString(cursor.getColumnIndex("coverPicPath")));
                        book.setIsFree(cursor.getString(cursor.getColumnIndex("freeFlag")));
                        book.setSubjectID(cursor.getInt(cursor.getColumnIndex("subjectID")));
                        book.setGradeID(cursor.getInt(cursor.getColumnIndex("gradeID")));
                        book.setEditionID(cursor.getInt(cursor.getColumnIndex("editionID")));
                        book.setType(cursor.getInt(cursor.getColumnIndex("type")));

                        bookList.add(book);
                    }
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes all of this user's ownership rows. The BOOKS rows stay.
     */
    public void deleteBooks(String uid) {
        String arg[] = new String[]{uid};
        String sql = "DELETE FROM BOOK_USER WHERE uid= ? ";
        try {
            db.execSQL(sql, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
