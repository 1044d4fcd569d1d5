/*
 * Plays the first video of course 201 and checks how the player screen resumes, shows progress,
 * seeks, pauses, and leaves on back, completion or error. ShadowMediaPlayer's create listener
 * hands the test the screen's MediaPlayer, so it can seek and read positions directly. The saved
 * position lives in AppPreference under a key built from the video URL. Time moves either by real
 * one-second sleeps followed by settle, or by idling the main looper.
 */
package com.mibevel.PrimaryClassTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.base.AppPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import tv.Tv;

public class PlayerActivityTest extends TvCase {

    private static final String URL = "http://video.classbook.example/201/111.mp4";
    /**
     * The value is in milliseconds and kept per URL: 60 * 1000 written here makes playback start
     * at 60 s.
     */
    private static final String SAVED = "lastVideoPosition" + URL;

    private MediaPlayer player;

    /** Logs in, opens the course 201 and plays its first video. */
    private Tv play() throws Exception {
        // Set before login so it is in place when the player screen creates its MediaPlayer.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        Tv tv = login(USER, PASSWORD);
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.activity() instanceof PlayerActivity);
        return tv;
    }

    /** Lets the video play on, by the decoder's clock and the screen's one-second timer. */
    private static void playOn(Tv tv, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(1000);
            tv.settle();
        }
    }

    @Test
    public void playsFromTheSavedPositionAndShowsProgress() throws Exception {
        AppPreference.getInstance().writeInt(SAVED, 60 * 1000);
        Tv tv = play();

        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 60 * 1000);
        // The screen holds a wake lock while playing; the back test checks it is let go.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        playOn(tv, 2);
        TextView progress = tv.activity().findViewById(R.id.progressTextView);
        String shown = progress.getText().toString();
        // Two seconds on from 60 s the text reads 01:0 and a digit, against a total of 03:00; that
        // last digit is left open.
        assertTrue(shown, shown.matches("01:0\\d / 03:00"));
        playOn(tv, 1);
        assertNotEquals(shown, progress.getText().toString());
    }

    @Test
    public void leftAndRightSeekTenSecondsInsideTheVideoOnly() throws Exception {
        Tv tv = play();
        player.seekTo(5000);
        // Idling the main looper lets the seek finish before the key is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        tv.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // At 5 s, ten seconds back would pass the start, so the position stays at or past 5000 ms.
        assertTrue("no seek before the start", player.getCurrentPosition() >= 5000);

        int position = player.getCurrentPosition();
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(player.getCurrentPosition() >= position + 10 * 1000);

        // Five seconds from the end, ten forward would pass it; the screen neither seeks past it
        // nor finishes.
        player.seekTo(Tv.VIDEO_DURATION - 5000);
        shadowOf(Looper.getMainLooper()).idle();
        tv.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("no seek past the end", tv.activity() instanceof PlayerActivity);
        assertTrue(player.getCurrentPosition() < Tv.VIDEO_DURATION);
    }

    @Test
    public void okPausesShowingThePlayIconAndResumes() throws Exception {
        Tv tv = play();
        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        // Paused, the play icon shows; playing again makes it invisible rather than gone.
        assertEquals(View.VISIBLE, tv.activity().findViewById(R.id.playImage).getVisibility());

        tv.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, tv.activity().findViewById(R.id.playImage).getVisibility());
    }

    @Test
    public void backLeavesSavingThePositionAndReleasingTheScreen() throws Exception {
        Tv tv = play();
        playOn(tv, 3);
        tv.press(KeyEvent.KEYCODE_BACK);

        assertTrue(tv.activity() instanceof BookListActivity);
        assertTrue(AppPreference.getInstance().readInt(SAVED) >= 3000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void completionResetsThePositionAndLeaves() throws Exception {
        AppPreference.getInstance().writeInt(SAVED, 60 * 1000);
        Tv tv = play();
        // Advancing the looper by the whole duration from a 60 s start takes playback past the
        // end, which fires completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Tv.VIDEO_DURATION));
        tv.settle();

        assertTrue(tv.activity() instanceof BookListActivity);
        assertEquals(0, AppPreference.getInstance().readInt(SAVED));
    }

    @Test
    public void aPlayerErrorLeaves() throws Exception {
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(Tv.VIDEO_DURATION, 100);
        // The error comes 2000 ms into the video, after a 100 ms preparation; registered for the
        // URL before play, this MediaInfo is what the shadow player uses for that source.
        video.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), video);
        Tv tv = play();
        tv.settle();
        tv.settle();

        assertTrue(tv.activity() instanceof BookListActivity);
    }
}
