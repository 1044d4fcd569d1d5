package com.mibevel.PrimaryClassTV;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.mibevel.PrimaryClassTV.db.DBOpenHelper;

import org.junit.After;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.Tv;

/**
 * The app on a TV, driven by the remote against the classbook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TvCase {

    static final String USER = "13800000001";
    static final String PASSWORD = "123456";

    private static String proxyPort;

    /** The database helper outlives each test's application: a new one is opened for the next. */
    @After
    public void closeDatabaseAndReconnect() {
        DBOpenHelper.getInstance().closeDatabase();
        if (proxyPort != null) {
            System.setProperty("http.proxyPort", proxyPort);
            proxyPort = null;
        }
    }

    /** Cuts the network until the test ends: the proxy setting points at a closed port. */
    static void cutNetwork() {
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Opens the screen, then leaves it and comes back while the app's requests are held unsent, as on a
     * slow network; then lets them run.
     */
    static <T extends Activity> T leaveAndReturnWhileLoading(Tv tv, Class<T> type, Intent intent) {
        RequestQueue queue = Tv.requestQueue();
        queue.stop();
        T activity = Robolectric.buildActivity(type, intent).setup().pause().resume().get();
        queue.start();
        tv.settle();
        return activity;
    }

    /** Starts the app and logs in with the remote. */
    static Tv login(String name, String password) throws Exception {
        Tv tv = new Tv().start();
        while (tv.focused().getId() != R.id.userNameEditText) {
            tv.press(KeyEvent.KEYCODE_DPAD_UP);
        }
        tv.type(name);
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.type(password);
        tv.press(KeyEvent.KEYCODE_DPAD_DOWN);
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        return tv;
    }
}
