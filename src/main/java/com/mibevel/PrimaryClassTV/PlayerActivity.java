/*
 * Plays the video whose URL arrives in the launching intent on a full-screen surface, driven by
 * remote-control keys. Playback starts when the surface is created and the network is available.
 * It prepares asynchronously, and onPrepared then resumes at the position last saved in
 * preferences under a key built from the URL. A Timer posts a message once a second, and a
 * main-looper Handler uses it to update the seek bar and the time text. Left and right seek 10 s,
 * and enter toggles pause. The position is saved on pause and on release, and reset to 0 when the
 * video finishes, just before the activity backs out.
 */
package com.mibevel.PrimaryClassTV;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.AppPreference;
import com.base.BaseActivity;
import com.utils.NetUtil;
import com.utils.TimeUtil;
import com.utils.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class PlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, SurfaceHolder.Callback, View.OnKeyListener {
    private SeekBar trackSeekBar;
    private TextView progressTextView;
    private ImageView playImage;
    private ImageView loadingImage;
    private AnimationDrawable animationDrawable;
    private MediaPlayer mediaPlayer;
    protected SurfaceHolder surfaceHolder;
    protected KeyguardManager.KeyguardLock keyManager;
    private TimerTask loadTask;
    private Timer timer;
    private SurfaceView surfaceView;
    private Context mContext;
    private String url;
    /**
     * Message code that LoadTask sends and mHandler handles.
     */
    private static final int PLAYER_UPDATE = 600;
    /**
     * Playback position in milliseconds. It is read from preferences in init, refreshed by the
     * handler and pausePlayer, and used by startPlayer as the point to resume from.
     */
    private int position = 0;
    /**
     * True from seek until onSeekComplete. It stops LoadTask from posting progress while a seek is
     * pending.
     */
    private boolean isSeeking = false;
    /**
     * 视频是否准备完成
     */
    private boolean isReady = false;

    /**
     * Bound to the main looper because LoadTask runs on the Timer thread, and the views may only
     * be touched on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYER_UPDATE:
                    if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                        int duration = mediaPlayer.getDuration();
                        position = mediaPlayer.getCurrentPosition();
                        // When the player reports no duration, the bar falls back to 180,000 ms
                        // (3:00) so its max is never 0.
                        if (duration == 0) {
                            duration = 180 * 1000;
                        }
                        trackSeekBar.setMax(duration);
                        // Progress is applied only within [0, max). A position equal to or past
                        // the max leaves the bar where it was.
                        if (position >= 0 && position < trackSeekBar.getMax()) {
                            trackSeekBar.setProgress(position);
                        }
                        // TimeUtil.getString takes seconds, so 75,500 ms becomes 75.
                        String currentTime = TimeUtil.getString(position / 1000);
                        String totalTime = TimeUtil.getString(duration / 1000);
                        progressTextView.setText(currentTime + " / " + totalTime);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initViews() {
        playImage.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setBackgroundResource(R.drawable.loading_anim);
        animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        // 让控件获得焦点，以便接收按键
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The player is created and loaded in surfaceCreated, so nothing plays until the surface
        // exists.
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void setListeners() {
        surfaceView.setOnKeyListener(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_player);
    }

    @Override
    protected void init() {
        mContext = this;
        url = getIntent().getStringExtra("url");
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyManager = km.newKeyguardLock(getLocalClassName());
        // The key joins the prefix and the URL, so each video keeps its own resume position.
        position = AppPreference.getInstance().readInt(ConstantKeyword.UD_LAST_VIDEO_POSITION + url);
    }

    @Override
    protected void findViews() {
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        playImage = (ImageView) findViewById(R.id.playImage);
        trackSeekBar = (SeekBar) findViewById(R.id.trackSeekBar);
        progressTextView = (TextView) findViewById(R.id.progressTextView);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
    }

    protected PowerManager.WakeLock wakeLock = null;// 屏幕唤醒

    @SuppressLint("InvalidWakeLockTag")
    @SuppressWarnings({"deprecation"})
    private void acquireWakeLock() {
        Logger.i(TAG, "屏幕唤醒打开");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit while the activity is resumed. It is paired
        // with releaseWakeLock in onPause.
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getLocalClassName());
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        Logger.i(TAG, "屏幕唤醒关闭");
        if (wakeLock != null) {
            wakeLock.release();
            // Clearing the field makes a second release call do nothing.
            wakeLock = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
        // pausePlayer has just refreshed position from the player, so this stores where playback
        // stopped. A zero position is never written here.
        if (position > 0)
            AppPreference.getInstance().writeInt(ConstantKeyword.UD_LAST_VIDEO_POSITION + url, position);
        releaseWakeLock();
        MyApplication.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only key-up events are handled. Key-down events return false and go on to the default
        // handling. Handled keys return true so they are consumed.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    onBackPressed();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:// 左
                    Log.d(TAG, "left--->");
                    if (mediaPlayer != null) {
                        // At 5,000 ms this asks for -5,000. seek rejects values that are not
                        // positive, so the press is ignored rather than jumping to 0.
                        seek(mediaPlayer.getCurrentPosition() - 10 * 1000);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:// 右
                    Log.d(TAG, "right--->");
                    if (mediaPlayer != null) {
                        seek(mediaPlayer.getCurrentPosition() + 10 * 1000);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:// 确定
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    Log.d(TAG, "enter--->");
                    // Before onPrepared has set isReady, enter does nothing.
                    if (isReady && null != mediaPlayer) {
                        if (mediaPlayer.isPlaying()) {// 为播放状态
                            pausePlayer();
                        } else {
                            startPlayer();
                        }
                    }
                    break;
                default:
                    flag = false;
                    break;
            }
            return flag;
        }
        return false;
    }

    /**
     * Clears the flags first so no callback treats the player as ready. It stops the timer so no
     * new update is queued, then releases the player, saves the position and drops any queued
     * update messages.
     */
    private void release() {
        isReady = false;
        isSeeking = false;
        if (null != animationDrawable) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
        stopTimerLoader();
        releaseMediaPlayer();
        if (position > 0)
            AppPreference.getInstance().writeInt(ConstantKeyword.UD_LAST_VIDEO_POSITION + url, position);
        if (mHandler != null) {
            // A null token removes every pending message, including PLAYER_UPDATE messages already
            // posted by the timer.
            mHandler.removeCallbacksAndMessages(null);
        }
        MyApplication.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void loadOnline() {
        // With no URL nothing is prepared, so no player or timer is created.
        if (null != url) {
            isReady = false;
            isSeeking = false;
            initTimeLoader();
            initMediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
                e.printStackTrace();
                // If setting the source fails, the method returns before prepareAsync, so
                // onPrepared never fires.
                return;
            }
            loadingImage.setVisibility(View.VISIBLE);
            if (null != animationDrawable) {
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            // Preparation is asynchronous. Playback continues in onPrepared.
            mediaPlayer.prepareAsync();
        }
    }

    private void initTimeLoader() {
        // The task is scheduled only when none exists. The first tick runs after 1 s, then one
        // runs every 1 s.
        if (null == loadTask) {
            loadTask = new LoadTask();
            if (null == timer) {
                timer = new Timer();
            }
            timer.schedule(loadTask, 1000, 1000);
        }
    }

    private class LoadTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread. It posts to the handler only while the video is ready,
            // playing and not seeking.
            if (isReady && null != mediaPlayer && mediaPlayer.isPlaying() && !isSeeking) {
                mHandler.sendEmptyMessage(PLAYER_UPDATE);
            }
        }
    }

    private void stopTimerLoader() {
        if (null != loadTask) {
            loadTask.cancel();
            loadTask = null;
        }
        if (null != timer) {
            // purge drops the cancelled tasks, and cancel then ends the Timer thread. A new Timer
            // is built by the next initTimeLoader because the field is nulled.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    private void releaseMediaPlayer() {
        // The player is stopped and reset before release, and the field is nulled so later null
        // checks skip it.
        stopPlayer();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void seek(int mSec) {
        if (null != mediaPlayer) {
            // Both ends are exclusive. With a 60,000 ms duration, a target of 0 or of 65,000 is
            // ignored and no seek flag is set.
            if (mSec > 0 && mSec < mediaPlayer.getDuration()) {
                isSeeking = true;
                loadingImage.setVisibility(View.VISIBLE);
                mediaPlayer.seekTo(mSec);
            }
        }
    }

    private void initMediaPlayer() {
        // A new player gets this activity as every listener. An existing one is only reset, so it
        // can take a new data source.
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } else {
            stopPlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.i(TAG, "surfaceChanged..........");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceCreated............");
        // Without a network nothing is loaded, and the loading image set in initViews stays shown.
        if (NetUtil.detectAvailable(mContext)) {
            loadOnline();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceDestroyed..........");
        // The player is tied to this surface, so it is released here. A later surfaceCreated
        // builds a new one and resumes from position.
        stopTimerLoader();
        releaseMediaPlayer();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onInfo" + what);
        // Shows the loading animation while the player buffers and hides it when buffering ends.
        // Returning false leaves the info unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                loadingImage.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.INVISIBLE);
                if (animationDrawable != null) {
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                loadingImage.setVisibility(View.INVISIBLE);
                playImage.setVisibility(View.INVISIBLE);
                if (animationDrawable != null) {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Fires both for key seeks and for the resume seek in startPlayer. It clears the seek flag
        // and restarts playback.
        isSeeking = false;
        mediaPlayer.start();
        playImage.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.INVISIBLE);
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.i(TAG, "onBufferingUpdate" + percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "onError.........." + what);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            case -38:// 无效操作
                // For these codes the player and timer are torn down and the activity backs out.
                // Other codes are only logged. Returning true marks the error handled, so
                // MediaPlayer does not go on to call onCompletion.
                releaseMediaPlayer();
                stopTimerLoader();
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.i(TAG, "onPrepared..........");
        // isReady must be set before startPlayer, which does nothing while it is false.
        isReady = true;
        startPlayer();
    }

    public void startPlayer() {
        if (null != mediaPlayer && isReady) {
            // Seeks to the saved position when it lies before the end. For example, a saved 90,000
            // ms with a 300,000 ms video resumes at 1:30. A value at or past the end skips the
            // seek.
            if (position < mediaPlayer.getDuration()) {
                loadingImage.setVisibility(View.VISIBLE);
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.start();
            playImage.setVisibility(View.INVISIBLE);
            loadingImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The saved position is reset, so the next open plays from the start; position 0 makes the
        // onPause and release guards skip writing the finished position.
        AppPreference.getInstance().writeInt(ConstantKeyword.UD_LAST_VIDEO_POSITION + url, 0);
        position = 0;
        isReady = false;
        onBackPressed();
    }

    private void pausePlayer() {
        if (isReady && null != mediaPlayer) {
            // Records the position before pausing, so the next startPlayer seeks back to exactly
            // this point.
            position = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            loadingImage.setVisibility(View.GONE);
            playImage.setVisibility(View.VISIBLE);
        }
    }

    private void stopPlayer() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to its idle state, which initMediaPlayer relies on before
            // setting a new data source.
            mediaPlayer.reset();
        }
    }

}
