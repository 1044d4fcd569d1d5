package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mibevel.PrimaryClassTV.db.book.BookData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.Tv;

public class LoginActivityTest extends TvCase {

    @Test
    public void logInOpensTheBookshelfAndAWrongPasswordIsRefused() throws Exception {
        Tv tv = login(USER, PASSWORD);
        assertTrue(tv.activity() instanceof BookShelfActivity);
        assertNotNull(new BookData().selectBookWithBookID("201"));

        tv = login(USER, "654321");
        assertTrue(tv.activity() instanceof LoginActivity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_cv), ShadowToast.getTextOfLatestToast());
    }
}
