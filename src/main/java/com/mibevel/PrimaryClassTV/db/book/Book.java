/*
 * Plain holder for one book's fields, set and read through accessors; implementing Serializable is
 * what lets a whole Book ride in an intent extra and come back through getSerializableExtra.
 */
package com.mibevel.PrimaryClassTV.db.book;

import java.io.Serializable;

/**
 * A row of BOOKS; it travels to BookListActivity in the intent.
 */
public class Book implements Serializable {
    /**
     * Textual id such as "201"; compare it with equals, not ==.
     */
    private String bookId;
    private String bookName;
    private String bookCoverUrl;
    /**
     * Kept as text rather than a boolean, so callers compare it as a string.
     */
    private String isFree;
    private int subjectID;
    /**
     * Numeric grade; the tests expect 3 for book "201".
     */
    private int gradeID;
    private int editionID;
    /**
     * The shelf tests expect a book whose type is set to 1 not to open.
     */
    private int type;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public int getGradeID() {
        return gradeID;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    public int getEditionID() {
        return editionID;
    }

    public void setEditionID(int editionID) {
        this.editionID = editionID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
