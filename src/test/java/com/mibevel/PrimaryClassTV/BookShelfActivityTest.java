/*
 * Robolectric tests of the course shelf after login: what gets stored and shown, where focus and
 * the focus border sit, which course opens and is remembered, stored books serving when the
 * request fails or there is no network, reloading after leaving mid-load, a user with no courses,
 * and a book of another type. opened reads back the Book handed to the chapter screen through its
 * "book" extra.
 */
package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.AppPreference;
import com.mibevel.PrimaryClassTV.db.book.Book;
import com.mibevel.PrimaryClassTV.db.book.BookData;
import com.mibevel.PrimaryClassTV.db.user.UserBookData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import tv.Tv;

public class BookShelfActivityTest extends TvCase {

    @Test
    public void theUsersCoursesAreStoredAndShownTheLastOpenedFirst() throws Exception {
        // Written before login so the shelf puts course 201 at position 0.
        AppPreference.getInstance().write(ConstantKeyword.UD_LAST_OPEN_BOOK, "201");
        Tv tv = login(USER, PASSWORD);

        assertEquals(USER, ((TextView) tv.activity().findViewById(R.id.mobileText)).getText().toString());
        Bitmap avatar = ((BitmapDrawable) ((ImageView) tv.activity().findViewById(R.id.avatarImageView)).getDrawable()).getBitmap();
        // Equal sides show ImageUtil.toRoundBitmap ran: a 64x48 picture becomes 48x48.
        assertEquals("drawn round from the 64x48 picture", avatar.getWidth(), avatar.getHeight());
        assertEquals(View.GONE, tv.activity().findViewById(R.id.loadingImage).getVisibility());
        // Each of the three courses is stored and linked to user "1001".
        for (String bookID : new String[]{"201", "202", "203"}) {
            assertNotNull(new BookData().selectBookWithBookID(bookID));
            assertTrue(new UserBookData().isCurrentUserExistTheBook("1001", bookID));
        }

        RecyclerView grid = tv.activity().findViewById(R.id.bookshelfRecyclerView);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Three books are stored but only two are shown in the grid.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Focus starts on position 0, the remembered course, so centre opens 201.
        assertEquals(grid.findViewHolderForAdapterPosition(0).itemView, tv.focused());
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("201", opened(tv).getBookId());
    }

    @Test
    public void theBorderFollowsTheFocusedBook() throws Exception {
        Tv tv = login(USER, PASSWORD);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);

        ViewGroup content = tv.activity().findViewById(android.R.id.content);
        // MetroViewBorderImpl calls addView(border, 0, 0), which passes width and height, not an
        // index, so the border ends up as the content frame's last child.
        View border = content.getChildAt(content.getChildCount() - 1);
        RecyclerView grid = tv.activity().findViewById(R.id.bookshelfRecyclerView);
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(second, tv.focused());
        Rect rect = new Rect();
        second.getDrawingRect(rect);
        // The same mapping cover() uses, so the border must match the focused item's bounds in
        // content coordinates.
        content.offsetDescendantRectToMyCoords(second, rect);
        assertEquals(rect, new Rect(border.getLeft(), border.getTop(), border.getRight(), border.getBottom()));
        assertEquals(View.VISIBLE, border.getVisibility());
    }

    @Test
    public void okOnACourseOpensItAndRemembersIt() throws Exception {
        Tv tv = login(USER, PASSWORD);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);

        Book book = opened(tv);
        assertEquals("201", book.getBookId());
        // The whole Book crosses through the intent, grade included.
        assertEquals(3, book.getGradeID());
        // Opening a course writes its id as the last opened book.
        assertEquals("201", AppPreference.getInstance().read(ConstantKeyword.UD_LAST_OPEN_BOOK));
    }

    @Test
    public void aFailedRequestOrNoNetworkShowsTheBooksStoredBefore() throws Exception {
        Tv tv = login(USER, PASSWORD);
        // With the request failing, the shelf still shows the two books stored by the login.
        cutNetwork();
        tv.activity().startActivity(new Intent(tv.activity(), BookShelfActivity.class));
        tv.settle();
        RecyclerView grid = tv.activity().findViewById(R.id.bookshelfRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, tv.activity().findViewById(R.id.loadingImage).getVisibility());

        // Removes the active network entirely, the second offline case.
        shadowOf((ConnectivityManager) tv.activity().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tv.activity().startActivity(new Intent(tv.activity(), BookShelfActivity.class));
        tv.settle();
        grid = tv.activity().findViewById(R.id.bookshelfRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, tv.activity().findViewById(R.id.loadingImage).getVisibility());
    }

    @Test
    public void leftWhileLoadingItLoadsAgainOnReturn() throws Exception {
        Tv tv = login(USER, PASSWORD);
        BookShelfActivity shelf = leaveAndReturnWhileLoading(tv, BookShelfActivity.class, null);

        RecyclerView grid = shelf.findViewById(R.id.bookshelfRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, shelf.findViewById(R.id.loadingImage).getVisibility());
    }

    @Test
    public void aUserWithNoBooksIsToldSoAndKeepsThePlainAvatar() throws Exception {
        AppPreference.getInstance().write(ConstantKeyword.UD_LAST_OPEN_BOOK, "201");
        // A second account with no courses; the remembered id 201 must not change that.
        Tv tv = login("13900000002", "654321");

        assertEquals("您没有购买视频微课，请在手机上购买。", ShadowToast.getTextOfLatestToast());
        ImageView avatar = tv.activity().findViewById(R.id.avatarImageView);
        // The avatar stays the plain resource, not a rounded bitmap.
        assertEquals(R.mipmap.menu_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBookOfAnotherTypeDoesntOpen() throws Exception {
        Tv tv = login(USER, PASSWORD);
        // Reflection reaches the activity's bookList field to change the first book's type.
        Field field = BookShelfActivity.class.getDeclaredField("bookList");
        field.setAccessible(true);
        ((List<Book>) field.get(tv.activity())).get(0).setType(1);
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(tv.activity() instanceof BookShelfActivity);
        // The screen stays the shelf and no course is remembered.
        assertEquals("", AppPreference.getInstance().read(ConstantKeyword.UD_LAST_OPEN_BOOK));
    }

    private static Book opened(Tv tv) {
        assertTrue(tv.activity() instanceof BookListActivity);
        // The shelf passes the Book itself, which is why Book implements Serializable.
        Book book = (Book) tv.activity().getIntent().getSerializableExtra("book");
        assertNotNull(book);
        return book;
    }
}
