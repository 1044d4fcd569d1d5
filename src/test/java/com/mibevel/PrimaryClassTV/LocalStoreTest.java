/*
 * Exercises the local database classes for books, users' books, users, chapters and videos by
 * inserting rows and reading them back through each class's lookups. The book helper fills in only
 * an ID, a name, a free flag and a type, so the checks show which fields each query keys on.
 */
package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mibevel.PrimaryClassTV.db.book.Book;
import com.mibevel.PrimaryClassTV.db.book.BookData;
import com.mibevel.PrimaryClassTV.db.user.User;
import com.mibevel.PrimaryClassTV.db.user.UserBookData;
import com.mibevel.PrimaryClassTV.db.user.UserData;
import com.mibevel.PrimaryClassTV.db.vod.ChapterData;
import com.mibevel.PrimaryClassTV.db.vod.Video;
import com.mibevel.PrimaryClassTV.db.vod.VideoData;

import org.junit.Test;

public class LocalStoreTest extends TvCase {

    /**
     * The name is "书" followed by the ID, which the lookup by ID checks; every book gets the WEIKE
     * type.
     */
    private static Book book(String bookID, String isFree) {
        Book book = new Book();
        book.setBookId(bookID);
        book.setBookName("书" + bookID);
        book.setIsFree(isFree);
        book.setType(Constant.BOOK_TYPE_WEIKE);
        return book;
    }

    @Test
    public void freeAndTryBooksAreToldApart() {
        BookData books = new BookData();
        // Going by the assertions, "f" marks a free book, "y" a try book and "n" neither, so book
        // 3 shows in neither list.
        Book free = book("1", "f");
        free.setEditionID(2);
        books.insertBook(free);
        books.insertBook(book("2", "y"));
        books.insertBook(book("3", "n"));

        assertEquals(1, books.selectFreeBooks().size());
        assertEquals("1", books.selectFreeBooks().get(0).getBookId());
        // The edition ID set on the free book survives the round trip through the free-book query.
        assertEquals(2, books.selectFreeBooks().get(0).getEditionID());
        assertEquals(1, books.selectTryBooks().size());
        assertEquals("2", books.selectTryBooks().get(0).getBookId());
        assertEquals("书3", books.selectBookWithBookID("3").getBookName());
        // A newly built book with the same ID counts as existing, so the check compares stored
        // fields, not the object.
        assertTrue(books.isExistBook(book("3", "n")));
        assertFalse(books.isExistBook(book("4", "n")));
    }

    @Test
    public void aUsersBooksAreHisAlone() {
        UserBookData userBooks = new UserBookData();
        userBooks.insertUserBook("1001", "201");

        assertTrue(userBooks.isBuyBook("1001"));
        assertFalse(userBooks.isBuyBook("1002"));
        assertTrue(userBooks.isCurrentUserExistTheBook("1001", "201"));
        // The row holds a pair: book 201 under any other user ID is not found.
        assertFalse(userBooks.isCurrentUserExistTheBook("1002", "201"));
    }

    @Test
    public void usersChaptersAndVideosAreFoundAndDeleted() {
        UserData users = new UserData();
        User user = new User();
        user.setUid("1001");
        user.setName(USER);
        users.insertUserInfo(user);
        users.deleteUser("1001");
        assertFalse(users.isExistUser("1001"));

        ChapterData chapters = new ChapterData();
        chapters.insertChapter("201", "11", "第一单元");
        assertTrue(chapters.isExist("201", "11"));
        assertFalse(chapters.isExist("201", "12"));

        Video video = new Video();
        video.setBookID("201");
        video.setChapterID("11");
        video.setVideoID("111");
        VideoData videos = new VideoData();
        videos.insertVideo(video);
        assertTrue(videos.isExistVideo(video));
        video.setVideoID("112");
        // Changing only the video ID makes the same object unknown, so the video ID is part of the
        // match.
        assertFalse(videos.isExistVideo(video));
    }
}
