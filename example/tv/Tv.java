/*
 * The TV's part for the app under Robolectric, which stands for the TV, and no more: the classbook
 * stand-in of stubs/ as the network, a TV's UI mode and ANDROID_ID, the remote's keys into the
 * current activity's window, the surface and decoder that PlayerActivity waits for, and the activity
 * switching that Android does. Start drives it from standard input; the tests drive the app through it.
 */
package tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.base.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import classbook.ClassbookServer;

public class Tv {

    public static final String ANDROID_ID = "9774d56d682e549c";
    /** Every video the decoder is asked for lasts this long. */
    public static final int VIDEO_DURATION = 180 * 1000;

    private static ClassbookServer server;

    /** The open activities, the current one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * The device before the app starts: the stand-in on a free port behind the proxy setting, a
     * TV's UI mode, an ANDROID_ID, and a decoder that knows each url.
     */
    public Tv() throws Exception {
        if (server == null) {
            server = ClassbookServer.startAsProxy();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // A TV has no touch screen: its windows are never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_DURATION, 100));
    }

    /**
     * Launches the manifest's launcher activity, as the TV's launcher does.
     */
    public Tv start() {
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return this;
    }

    /** The current activity, or null once the last one has closed. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public View focused() {
        return activity().getWindow().getDecorView().findFocus();
    }

    /**
     * A key down and up from the remote, through the window as Android hands it on: the focused
     * view gets it, and a direction key that no view takes moves focus.
     */
    public void press(int keyCode) {
        View decor = activity().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        settle();
    }

    /** Sets the focused text field, as the on-screen keyboard would: the cursor ends after the text. */
    public void type(String text) {
        EditText field = (EditText) focused();
        field.setText(text);
        field.setSelection(text.length());
        settle();
    }

    /**
     * Lets the app's pending work run: network replies until none is under way, then the UI's delayed
     * tasks of the next second; then an activity that startActivity opened becomes current, and one
     * that finish() closed is left.
     */
    public void settle() {
        do {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 10000;
            long quiet = System.currentTimeMillis();
            while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() < end) {
                if (!looper.isIdle() || requestsUnderWay() > 0) {
                    quiet = System.currentTimeMillis();
                }
                looper.idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            looper.idleFor(Duration.ofSeconds(1));
        } while (follow());
    }

    private boolean follow() {
        if (stack.isEmpty()) {
            return false;
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            top.pause();
            open(next);
            top.stop();
            if (top.get().isFinishing()) {
                top.destroy();
                stack.remove(top);
            }
            return true;
        }
        if (top.get().isFinishing()) {
            top.pause().stop().destroy();
            stack.remove(top);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().start().resume().windowFocusChanged(true);
            }
            return true;
        }
        return false;
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            stack.add(controller);
            createSurfaces(controller.get().getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device makes the surface of each SurfaceView once its window shows. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Volley's requests that are sent or waiting, counted through the app's queue. */
    private static int requestsUnderWay() {
        RequestQueue queue = requestQueue();
        int[] count = {0};
        if (queue != null) {
            queue.cancelAll(request -> {
                count[0]++;
                return false;
            });
        }
        return count[0];
    }

    /** The app's Volley queue, or null before its first request. */
    public static RequestQueue requestQueue() {
        try {
            Field field = BaseApplication.class.getDeclaredField("mRequestQueue");
            field.setAccessible(true);
            return (RequestQueue) field.get(BaseApplication.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
