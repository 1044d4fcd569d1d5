/*
 * Starts the app as a TV would, under Robolectric, and reads remote-control commands from standard
 * input, one a line, until quit or the end of input: up, down, left, right, ok, back, "type TEXT",
 * screen, launch (chooses the app again once it has closed) and "wait N" (N seconds pass on the TV).
 * Run it with the README's start command.
 */
package tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs as a JUnit test so that Robolectric's runner supplies the Android framework, and native
 * graphics mode lets the decor view draw into a bitmap when a screenshot is taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Runs the one test method under the runner named on the class, then prints the trace of
        // each failure to standard error.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Bugly's threads are no daemons: the JVM ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void tv() throws Exception {
        // The constructor sets up the device, and start then opens the launcher activity and
        // settles it.
        Tv tv = new Tv().start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Numbers the screenshots, so the first screen command writes target/screen-1.png and the
        // second writes screen-2.png.
        int screens = 0;
        // Input stops at a line that reads quit once trimmed, so " quit " also stops it. It also
        // stops at end of stream, where readLine returns null.
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String command = line.trim();
            // Launch is checked before the closed-app branch, so it still works once activity()
            // has become null.
            if (command.equals("launch")) {
                if (tv.activity() == null) {
                    tv.start();
                } else {
                    System.out.println("> the app is open");
                }
            } else if (tv.activity() == null) {
                System.out.println("> the app has closed");
            } else if (command.startsWith("type ")) {
                // Tv.type casts the focused view to EditText, so this check turns a wrong focus
                // into a message instead of an exception.
                if (tv.focused() instanceof EditText) {
                    // Drops the five characters of "type ", so "type hello world" enters "hello
                    // world".
                    tv.type(command.substring(5));
                } else {
                    System.out.println("> no text field has focus");
                }
            } else if (command.matches("wait \\d+")) {
                // The app's timers tick in real time, Robolectric's clock in settle: each second is both.
                for (int i = Integer.parseInt(command.substring(5)); i > 0; i--) {
                    // Each second is one real sleep followed by one settle, so "wait 3" runs three
                    // such rounds.
                    Thread.sleep(1000);
                    tv.settle();
                }
            } else if (command.equals("screen")) {
                // The pre-increment makes the first file number 1, not 0.
                screen(tv, new File("target/screen-" + ++screens + ".png"));
            } else if (key(command) != 0) {
                tv.press(key(command));
            } else if (!command.isEmpty()) {
                System.out.println("> unknown command: " + command);
            }
        }
    }

    /**
     * Maps each remote word to its Android key code. Ok becomes DPAD_CENTER, the remote's select
     * key.
     */
    private static int key(String command) {
        switch (command) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "ok": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "back": return KeyEvent.KEYCODE_BACK;
            default: return 0;
        }
    }

    /** Prints the activity, the focused view, every visible text and the latest toast; draws the window. */
    private static void screen(Tv tv, File png) throws Exception {
        View decor = tv.activity().getWindow().getDecorView();
        View focused = tv.focused();
        System.out.println("> activity: " + tv.activity().getClass().getSimpleName());
        // A focused view with an id is named by its resource entry name. One without an id is
        // named by its class.
        System.out.println("> focused: " + (focused == null ? "none" : focused.getId() == View.NO_ID
                ? focused.getClass().getSimpleName() : decor.getResources().getResourceEntryName(focused.getId())));
        printTexts(decor);
        System.out.println("> toast: " + ShadowToast.getTextOfLatestToast());
        // The bitmap takes the decor's laid-out size, so the screenshot covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("> screenshot: " + png);
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Prints a list's item count, because items that are scrolled out of view have no child
        // views to print.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println("> " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Applies the transformation method so that the printed text matches what the screen
            // shows, for example dots in a password field.
            CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            if (shown.length() > 0) {
                System.out.println("> text: " + shown);
            }
        } else if (view instanceof ViewGroup) {
            // Recurses into children only for groups, because a TextView is a leaf here.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
