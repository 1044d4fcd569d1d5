/*
 * Robolectric tests of the chapter screen, driven by key presses after login: openCourse is the
 * shared start, moveTo walks focus to a named video row, and focusedText reads that row for
 * assertions. They cover server chapters replacing stored ones, focus on the last played video, a
 * section with no video, offline fallback, reloading after leaving mid-load, and a start without a
 * book.
 */
package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mibevel.PrimaryClassTV.db.book.BookData;
import com.mibevel.PrimaryClassTV.db.vod.ChapterData;
import com.mibevel.PrimaryClassTV.db.vod.VideoData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.Tv;

public class BookListActivityTest extends TvCase {

    /** Logs in and opens the course 201, the second on the shelf. */
    private static Tv openCourse() throws Exception {
        // One right press moves focus from the first shelf book to the second, and centre opens
        // it.
        Tv tv = login(USER, PASSWORD);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.activity() instanceof BookListActivity);
        return tv;
    }

    /** Moves down to the video row of that name. */
    private static void moveTo(Tv tv, String video) {
        // At most ten down presses; the assert below fails if the row was never reached.
        for (int i = 0; i < 10 && !video.equals(focusedText(tv)); i++) {
            tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(video, focusedText(tv));
    }

    private static String focusedText(Tv tv) {
        View focused = tv.focused();
        // Null when focus sits on a view that isn't a TextView, so the equals checks simply fail.
        return focused instanceof TextView ? ((TextView) focused).getText().toString() : null;
    }

    @Test
    public void theServersChaptersReplaceTheStoredOnesAndAllShowExpanded() throws Exception {
        // A stored chapter the server doesn't send; the stored count of two below shows it was
        // replaced.
        new ChapterData().insertChapter("201", "99", "旧的一章");
        Tv tv = openCourse();

        assertEquals("三年级语文微课", ((TextView) tv.activity().findViewById(R.id.bookTextView)).getText().toString());
        ExpandableListView list = tv.activity().findViewById(R.id.chapterListView);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, new ChapterData().selectChapters("201").size());
        assertEquals(2, new VideoData().selectVideos("201", "12").size());
        assertEquals("古诗两首", focusedText(tv));
    }

    @Test
    public void okOnAVideoPlaysItsUrlAndItIsSelectedOnTheNextOpen() throws Exception {
        Tv tv = openCourse();
        moveTo(tv, "秋天的雨");
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.activity() instanceof PlayerActivity);
        assertEquals("http://video.classbook.example/201/112.mp4", tv.activity().getIntent().getStringExtra("url"));

        // The first back leaves the player, the second the chapter list, and centre reopens the
        // same course from the shelf.
        tv.press(KeyEvent.KEYCODE_BACK);
        tv.press(KeyEvent.KEYCODE_BACK);
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.activity() instanceof BookListActivity);
        // Focus lands on the video played last rather than on the first row.
        assertEquals("秋天的雨", focusedText(tv));
    }

    @Test
    public void aSectionWithoutVideoShowsTheNotice() throws Exception {
        Tv tv = openCourse();
        moveTo(tv, "那一定会很好");
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);

        // Still on the chapter screen: no player starts for a section without a video.
        assertTrue(tv.activity() instanceof BookListActivity);
        assertEquals("暂未开通，稍等几天！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRequestShowsTheStoredChapters() throws Exception {
        Tv tv = openCourse();
        // Back returns to the shelf, still focused on course 201, so the next centre reopens it
        // offline.
        tv.press(KeyEvent.KEYCODE_BACK);
        cutNetwork();
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        ExpandableListView list = tv.activity().findViewById(R.id.chapterListView);
        // Two groups again, read from storage since the request failed.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void leftWhileLoadingItLoadsAgainOnReturn() throws Exception {
        Tv tv = login(USER, PASSWORD);
        // Starting the screen directly with the stored Book as its "book" extra skips the shelf.
        Intent intent = new Intent(tv.activity(), BookListActivity.class).putExtra("book", new BookData().selectBookWithBookID("201"));
        BookListActivity chapters = leaveAndReturnWhileLoading(tv, BookListActivity.class, intent);

        ExpandableListView list = chapters.findViewById(R.id.chapterListView);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, chapters.findViewById(R.id.loadingImage).getVisibility());
    }

    @Test
    public void startedWithoutABookItCloses() throws Exception {
        Tv tv = login(USER, PASSWORD);
        // No "book" extra: the chapter screen must close and leave the shelf on top.
        tv.activity().startActivity(new Intent(tv.activity(), BookListActivity.class));
        tv.settle();

        assertTrue(tv.activity() instanceof BookShelfActivity);
    }
}
