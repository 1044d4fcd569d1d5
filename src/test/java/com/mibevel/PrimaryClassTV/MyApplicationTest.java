/*
 * Checks MyApplication's start-up, shutdown, shared request parameters and its Volley request
 * queue. The start test runs onCreate a second time after mounting external storage. The other
 * tests go through TvCase.login or a bare Tv, whose settle lets queued requests finish, and fetch
 * a cover from the classbook server's image host.
 */
package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;

import com.android.volley.BasicParams;
import com.android.volley.toolbox.InputStreamRequest;
import com.base.AppPreference;
import com.mibevel.PrimaryClassTV.db.DBOpenHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.beta.Beta;
import com.utils.SDCardUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import tv.Tv;

public class MyApplicationTest extends TvCase {

    /**
     * The server answers this path with its cover.png because book 201 is in its data.
     */
    private static final String COVER = ConstantURL.IMAGE_URL + "/cover/201.png";

    @Test
    public void startSetsUpStorageImagesAndBugly() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.onCreate(); // again, now that external storage is mounted

        assertTrue(new File(SDCardUtil.getEXTSDDirctory(), "mibevel/image").isDirectory());
        assertTrue(new File(app.getCacheDir(), "api").isDirectory());
        // Android hands out one SharedPreferences object per name, so the same instance shows
        // AppPreference holds the app's Constant.SP store.
        assertSame(app.getSharedPreferences(Constant.SP, Context.MODE_PRIVATE), AppPreference.mSP);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(MyApplication.userAgent.startsWith("com.mibevel.PrimaryClassTV/1.0 "));
        assertTrue(Beta.canShowUpgradeActs.contains(BookShelfActivity.class));
        assertEquals(R.mipmap.ic_launcher, Beta.largeIconId);
    }

    @Test
    public void closeAppFinishesEveryActivityClosesTheDatabaseAndEndsTheProcess() throws Exception {
        Tv tv = login(USER, PASSWORD);
        Activity shelf = tv.activity();
        // OK on the shelf opens a second activity, so closeApp has two to finish.
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        Activity list = tv.activity();
        SQLiteDatabase database = DBOpenHelper.getInstance().getDataBase();

        MyApplication.closeApp();
        assertTrue(shelf.isFinishing());
        assertTrue(list.isFinishing());
        assertFalse(database.isOpen());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void basicParamsAreSharedWithANewRandomEachCall() {
        BasicParams first = MyApplication.getBasicParams("1");
        BasicParams second = MyApplication.getBasicParams("2");

        // Both calls return one shared object and each call overwrites its random field, so a
        // caller holding the first result sees "2" after the second call; read it before calling
        // again.
        assertSame(first, second);
        assertEquals("2", first.random);
        assertEquals("004", first.appkey);
        assertEquals("com.mibevel.PrimaryClassTV", first.packageName);
        assertEquals("1", first.appVersionCode);
    }

    @Test
    public void anInputStreamRequestHandsOnTheBodyUntilReleased() throws Exception {
        Tv tv = new Tv();
        List<InputStream> bodies = new ArrayList<>();
        MyApplication.getInstance().addToRequestQueue(new InputStreamRequest(COVER, bodies::add, error -> fail()), "test");
        tv.settle();
        // The body must match, byte for byte, the file the server sends for a known cover.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/classbook/cover.png")), bodies.get(0).readAllBytes());

        InputStreamRequest released = new InputStreamRequest(COVER, bodies::add, error -> fail());
        MyApplication.getInstance().addToRequestQueue(released, "test");
        // Released before settle runs the queue, the request delivers nothing, so the list still
        // holds only the first body.
        released.release();
        tv.settle();
        assertEquals(1, bodies.size());
    }

    @Test
    public void cancelPendingRequestsStopsAQueuedRequest() throws Exception {
        Tv tv = new Tv();
        List<InputStream> bodies = new ArrayList<>();
        MyApplication.getInstance().addToRequestQueue(new InputStreamRequest(COVER, bodies::add, error -> fail()), "test");
        // Cancelling by the tag given when adding, before settle lets the queue run, means the
        // listener is never called.
        MyApplication.getInstance().cancelPendingRequests("test");
        tv.settle();

        assertTrue(bodies.isEmpty());
    }
}
