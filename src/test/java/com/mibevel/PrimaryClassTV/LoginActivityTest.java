/*
 * Drives the login screen with the remote through Tv and TvCase.login against the classbook
 * server, checking what it fills in, where focus lands, which toast shows and what it stores. A
 * successful login leaves the user, session and encrypted password in AppPreference and the
 * database, and a later start of the app reads them back; several tests rely on that by logging in
 * first and then starting a new Tv.
 */
package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.base.AppPreference;
import com.mibevel.PrimaryClassTV.db.book.BookData;
import com.mibevel.PrimaryClassTV.db.user.User;
import com.mibevel.PrimaryClassTV.db.user.UserData;
import com.utils.crypto.AES;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.Tv;

public class LoginActivityTest extends TvCase {

    @Test
    public void aRememberedUserIsFilledInAndLogsInWithOk() throws Exception {
        // Logging in once stores the user, so the new Tv below starts the app with that user
        // remembered.
        login(USER, PASSWORD);

        Tv tv = new Tv().start();
        assertEquals(USER, text(tv, R.id.userNameEditText));
        assertEquals(PASSWORD, text(tv, R.id.userPswEditText));
        // With both fields filled, focus goes straight to the login button so OK alone logs in.
        assertEquals(R.id.login_btn, tv.focused().getId());
        assertEquals("请按OK键登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoRememberedUserTheNameFieldTakesFocusAndTheKeyboard() throws Exception {
        Tv tv = new Tv().start();
        assertEquals(R.id.userNameEditText, tv.focused().getId());
        InputMethodManager keyboard = (InputMethodManager) tv.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void logInStoresTheUserAndOpensTheBookshelfAndAWrongPasswordIsRefused() throws Exception {
        Tv tv = login(USER, PASSWORD);

        assertTrue(tv.activity() instanceof BookShelfActivity);
        assertEquals("1001", AppPreference.getInstance().read(ConstantKeyword.USER_UID));
        assertEquals(USER, AppPreference.getInstance().read(ConstantKeyword.USER_USERNAME));
        // The sid is whatever the server handed out at login, so only its presence is checked.
        assertTrue(AppPreference.getInstance().read(ConstantKeyword.USER_SID).length() > 0);
        User user = new UserData().lastLoginUserInfo();
        assertEquals(USER, user.getName());
        // The stored password is encrypted with the device's Android ID as key; decrypting gives
        // the typed password back, while the stored form differs from it.
        assertEquals(PASSWORD, AES.decrypt(Tv.ANDROID_ID, user.getPsw()));
        assertTrue(!PASSWORD.equals(user.getPsw()));
        // Book 201 comes from the book list the app fetches after login and saves locally.
        assertNotNull(new BookData().selectBookWithBookID("201"));

        tv = login(USER, "654321");
        assertTrue(tv.activity() instanceof LoginActivity);
        assertEquals(string(R.string.login_error_cv), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHintsForANameThatIsNoMobileNumberAndALongPassword() throws Exception {
        Tv tv = new Tv().start();
        // The same eleven digits go into both fields: as a name they are not taken for a mobile
        // number, and as a password they are too long; moving up to the name field brings the
        // number hint, moving down the password hint.
        tv.type("12345678901");
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.type("12345678901");
        tv.press(KeyEvent.KEYCODE_DPAD_UP); // the cursor to the start
        tv.press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyNameOrPasswordSendsNoRequest() throws Exception {
        Tv tv = login("", PASSWORD);
        assertEquals(string(R.string.please_input_username), ShadowToast.getTextOfLatestToast());

        tv = login(USER, "");
        assertEquals(string(R.string.please_input_psw), ShadowToast.getTextOfLatestToast());
        assertTrue(tv.activity() instanceof LoginActivity);
    }

    @Test
    public void aNetworkErrorShowsLoginErrorAndRefocusesTheName() throws Exception {
        // The proxy now points at a closed port, so the login request fails; TvCase restores the
        // port after the test.
        cutNetwork();
        Tv tv = login(USER, PASSWORD);
        assertEquals(string(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.userNameEditText, tv.focused().getId());
    }

    @Test
    public void aStoredPasswordThatCantBeDecryptedIsLeftOut() throws Exception {
        login(USER, PASSWORD);
        User user = new UserData().lastLoginUserInfo();
        // A value AES cannot decrypt; writing the user back makes it the stored password the next
        // start reads.
        user.setPsw("not encrypted");
        new UserData().insertUserInfo(user);

        Tv tv = new Tv().start();
        assertEquals(USER, text(tv, R.id.userNameEditText));
        assertEquals("", text(tv, R.id.userPswEditText));
        // With no usable password, focus stays on the name field rather than going to the login
        // button.
        assertEquals(R.id.userNameEditText, tv.focused().getId());
    }

    private static String text(Tv tv, int id) {
        return ((TextView) tv.activity().findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
