/*
 * Plays a live channel, an archived program or a film from a URL with an Android MediaPlayer drawn
 * into a landscape SurfaceView, under control panels that slide in and out. onCreate reads the
 * stream link, program start and end times (gmt and gmt_next, in epoch seconds), the channel id
 * and the live and film flags from a bundle in the intent, and then wires up the controls. Once
 * the surface exists, surfaceCreated starts the panel animations, opens the stream and, if gmt is
 * known, starts a 200 ms ticker that updates the elapsed-time label and the seek bar. Playback
 * begins only after both onPrepared and onVideoSizeChanged have fired. To seek in an archive, the
 * activity asks UrlTask for a new URL starting at a new gmt. onResult plays that URL and records
 * the offset in appendix, so the shown time carries on from the requested point.
 */
package tv.obvonix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.videolan.libvlc.LibVlcUtil;
import org.videolan.vlc.util.AndroidDevices;

import tv.obvonix.R;
import tv.obvonix.entities.login.ChannelUrl;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.tasks.UrlTask;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;
import tv.obvonix.view.VertSeekBar;

/**
 * The activity is its own listener for the player, surface, click, animation and URL-response
 * callbacks, so every handler below reads and writes the same fields.
 */
@SuppressLint("InlinedApi")
public class PlayerActivity extends ActionBarActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, OnClickListener, Animator.AnimatorListener,
        ResponseListener {

    private static final String TAG = "MediaPlayerDemo";

    /**
     * Toast labels for the full-screen button, one per fitting mode. onClick reads index counter +
     * 1 before incrementing counter, so each label matches the switch case it precedes.
     */
    private static final String[] MODES = {"100%", "Растянуть", "Под экран", "4:3", "16:10", "16:9"};

    /**
     * Keys looked up in the bundle extra that the intent stores under CHANNEL. CID and GMT also
     * name the parameters sent to UrlTask, and CHANNEL is passed to UrlTask as well.
     */
    private final static String PATH = "path";
    private final static String GMT = "gmt";
    private final static String GMT_NEXT = "gmt_next";
    private final static String CID = "cid";
    private final static String CHANNEL = "channel";
    private final static String INFO = "info";
    private final static String IS_LIVE = "isLive";
    private final static String VOD = "vod";

    /**
     * Shown instead of the label when the formatted time fails the hh:mm:ss pattern. For example,
     * -5 seconds formats as "00:00:0-5", and 100 hours or more gives three hour digits.
     */
    private static final String TIME_CORRUPTED = "--:--:--";
    /**
     * Compiled once in the static block. The matcher field is reassigned on each tick.
     */
    private static Pattern pattern;
    private Matcher matcher;

    /**
     * Seconds per hour. It is also the program length assumed when the bundle carries gmt_next as
     * 0.
     */
    private static final int HOUR = 3600;

    private static final int MILLIS_IN_SECOND = 1000;
    /**
     * Range of the seek bar, so its progress is per mille of the program length.
     */
    private static final int MAX_SEEK_VALUE = 1000;

    /**
     * translationY values in pixels. The bottom panel hides 250 below and shows at -5; the top
     * panel hides 250 above and shows at 0.
     */
    private static final float BOTTOM_BORDER = 250;
    private static final float TOP_BORDER = -5;

    private static final float BOTTOM_BORDER_TOP = -250;
    private static final float TOP_BORDER_TOP = 0;

    /**
     * Index of the current fitting mode, starting at 0. The first tap on the full-screen button
     * therefore selects case 1.
     */
    private int counter;

    private ToggleButton playPause;
    private ImageButton fullScreenMode;

    private ImageButton timeBefore;
    private ImageButton timeAbove;

    private ImageButton timeBeforeAlt;
    private ImageButton timeAboveAlt;

    private ImageButton info;

    private TextView movieDescr;

    private RelativeLayout controlContainer;
    private RelativeLayout seekBarContainer;

    private TextView startTime;
    private TextView endTime;

    private SeekBar seekBar;

    private ImageView showBrightness;
    private ImageView showVolume;

    private LinearLayout volumeControll;
    private LinearLayout brightnessControll;

    private VertSeekBar volumeSeekBar;
    private VertSeekBar brightnessSeekBar;

    /**
     * Brightness on the system 0–255 scale. It is read from settings at start and floored at 25
     * when set from the slider.
     */
    private int brightness;

    /**
     * Assigned by getMediaVolume, which initControllsButton calls. setMediaVolume does nothing
     * while this is still null.
     */
    private AudioManager audioManager;

    /**
     * Seconds. For a live program it is the lag between gmt and the first tick, added to both the
     * label and the seek bar. Only the live branches read it.
     */
    private long startLag;

    private String videoInfo;

    private boolean isLive;

    /** A film: its controls that re-request a channel's archive stay off. */
    private boolean isVod;

    /**
     * Program start and end in epoch seconds, compared against currentTimeMillis / 1000. A gmt of
     * 0 means the times are unknown: no ticker is started and the seek bar stays unconfigured.
     */
    private long gmt, gmt_next;

    /**
     * Stream URL from the bundle. surfaceCreated plays this link every time the surface is
     * created.
     */
    private String link;

    // preview size saved on pause and restored on resume
    private int hBefore, wBefore;
    /**
     * Makes onResume restore the saved preview size only after an onPause has stored it.
     */
    private boolean isPaused;

    // for Progress update
    private Handler mHandler;

    /**
     * These are rebuilt in each surfaceCreated.
     */
    private AnimatorSet animatorTop;
    private AnimatorSet animatorBottom;

    /**
     * Last seek bar value set by the user (0 to 1000), read when the drag ends.
     */
    private int mProgress;

    /**
     * Channel id sent as CID with every archive re-request.
     */
    private int currentCid;

    private MediaPlayer mMediaPlayer;
    private SurfaceView mPreview;
    private SurfaceHolder holder;

    /**
     * Size reported by onVideoSizeChanged, cleared in doCleanUp and logged by startVideoPlayback.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Set when a hold phase of the panel animation ends. The touch listener replays the panels
     * only while it is true, which stops a touch from restarting a run that is still going.
     */
    private boolean isEnd;

    /**
     * Once the completion toast has been shown, neither it nor the error toast appears again.
     */
    private boolean messageIsShown;

    /**
     * Both must be true before startVideoPlayback runs. doCleanUp clears them for each new source.
     */
    private boolean mIsVideoReadyToBePlayed;
    private boolean mIsVideoSizeKnown;
    /**
     * True when the next tap on the info button should show the description; false when it should
     * hide it.
     */
    private boolean mShowHideDescr;

    private boolean isFirst;
    /**
     * Player position in ms that counts as zero for the label and seek bar. It is re-read on every
     * tick while below 1000, so it settles at the first position of at least one second, for
     * example 1200.
     */
    private long defaultPosition;

    /**
     * Offset in ms into the program at which the current archive stream starts. It is copied from
     * posBefore once onResult starts the new URL.
     */
    private int appendix;
    /**
     * Offset in ms of the most recently requested archive start. It only becomes appendix after
     * the request succeeds.
     */
    private int posBefore;

    {
        appendix = 0;
        defaultPosition = 0;
        isEnd = false;
        isFirst = true;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        mShowHideDescr = true;
        posBefore = 0;
        startLag = 0;
    }


    static {
        // Requires exactly two digits in each field, which rejects negative parts and hours of 100
        // or more.
        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d\\d");
    }

    /**
     * The ticker. It reposts itself every 200 ms through updatePostDelay until removeCallBacks
     * runs, and surfaceCreated starts it only when gmt is not 0.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mMediaPlayer) {
                // The baseline keeps following the player position until playback has passed one
                // second.
                if (defaultPosition < MILLIS_IN_SECOND) {
                    defaultPosition = mMediaPlayer.getCurrentPosition();
                }
                // This runs once per activity. For live programs startLag becomes the seconds
                // between program start (gmt) and the first tick.
                if (isFirst) {
                    if (isLive) {
                        // For example, if gmt was 600 seconds ago at the first tick, startLag is
                        // 600 and the label starts near 00:10:00.
                        startLag = (System.currentTimeMillis() / MILLIS_IN_SECOND) - gmt;
                        isFirst = false;
                    } else {
                        startLag = gmt;
                        isFirst = false;
                    }
                }
                if (isLive) {
                    // Live label: seconds played since the baseline plus the start lag.
                    String label = convertDuration(((mMediaPlayer.getCurrentPosition() - defaultPosition) / MILLIS_IN_SECOND) + startLag);
                    matcher = pattern.matcher(label);
                    if (matcher.matches()) {
                        startTime.setText(label);
                    } else {
                        startTime.setText(TIME_CORRUPTED);
                    }
                } else {
                    // Archive label: for example, position 5000, baseline 1200 and appendix 45000
                    // give 48800 / 1000 = 48, shown as "00:00:48".
                    String label = convertDuration(((mMediaPlayer.getCurrentPosition() - defaultPosition + appendix) / MILLIS_IN_SECOND));
                    matcher = pattern.matcher(label);
                    if (matcher.matches()) {
                        startTime.setText(label);
                    } else {
                        startTime.setText(TIME_CORRUPTED);
                    }
                }
            }
            // Reposts even when there is no player, so the ticker keeps running until its
            // callbacks are removed.
            updatePostDelay();
            convertStreamToProgress();
        }
    };

    /**
     * Measures the description's pixel bounds with the view's paint. When the view has no text, it
     * measures the no-info string instead.
     */
    private void animate() {
        String description = "";
        if (movieDescr != null && movieDescr.getText() != null) {
            description = movieDescr.getText().toString();
        } else {
            description = getString(R.string.no_info);
        }
        Rect text = new Rect();
        movieDescr.getPaint().getTextBounds(description, 0, description.length(), text);
    }

    private void brightnessController() {
        // Each slider change updates both the system brightness setting and this window's
        // brightness override.
        brightnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below 25 are raised to 25. For example, a slider value of 10 is stored as
                // 25, which is about 0.098 of full brightness.
                if (progress < 25) {
                    brightness = 25;
                } else {
                    brightness = progress;
                }

                // Writes the device-wide setting, which Android allows only with the
                // WRITE_SETTINGS permission.
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window attribute takes a fraction from 0 to 1, so 128 becomes about 0.502.
                lp.screenBrightness = (float) (brightness / 255.0);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Formats seconds as hh:mm:ss with each part zero-padded to two digits. For example, 3725
     * gives "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    private String convertDuration(long seconds) {
        String hours;
        String mins;
        String secs;

        long temp = seconds / HOUR;
        seconds = seconds - HOUR * temp;
        hours = temp < 10 ? "0" + temp : temp + "";

        temp = seconds / 60;
        seconds = seconds - 60 * temp;
        mins = temp < 10 ? "0" + temp : temp + "";

        secs = seconds < 10 ? "0" + seconds : seconds + "";

        return hours + ":" + mins + ":" + secs;
    }

    private void convertStreamToProgress() {
        // Program length in seconds, used as the divisor that turns elapsed seconds into per-mille
        // progress.
        long programTime = gmt_next - gmt;
        long proc = 0;

        // The player position is ignored until the baseline has settled past one second. Until
        // then the bar shows 0 for archive, or only the lag for live.
        if (defaultPosition > MILLIS_IN_SECOND) {
            if (null != mMediaPlayer) {
                proc = (mMediaPlayer.getCurrentPosition() - defaultPosition + appendix) / MILLIS_IN_SECOND;
            }
        }

        // For live programs, the lag at the first tick (startLag) is added to the played time, as in
        // the label: wall-clock seconds since gmt would count the played time twice.
        if (isLive) {
            proc += startLag;
        }

        // Per-mille progress: 900 elapsed seconds in a 3600-second program gives 900 * 1000 / 3600
        // = 250.
        long proc2 = (proc * MILLIS_IN_SECOND) / programTime;

        seekBar.setProgress((int) proc2);
    }

    /**
     * Play/pause and info stay usable. Everything else waits for startVideoPlayback.
     */
    private void disableControls() {
        timeBefore.setEnabled(false);
        timeAbove.setEnabled(false);

        timeBeforeAlt.setEnabled(false);
        timeAboveAlt.setEnabled(false);

        fullScreenMode.setEnabled(false);
        seekBar.setEnabled(false);
    }

    /**
     * do cleanup here
     */
    private void doCleanUp() {
        // Clears the size and readiness state, so a new source must report both preparation and
        // size again before playback starts.
        mVideoWidth = 0;
        mVideoHeight = 0;

        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /**
     * Enable the playback controls; the seek bar only if requested.
     */
    private void enableControls(boolean pr) {

        timeBefore.setEnabled(true);
        timeAbove.setEnabled(true);

        timeBeforeAlt.setEnabled(true);
        timeAboveAlt.setEnabled(true);

        fullScreenMode.setEnabled(true);

        if (pr) {
            seekBar.setEnabled(true);
        }
    }

    /**
     * Besides returning the music-stream volume, this caches the AudioManager for the other volume
     * and ringer code. It returns 0 if the service is unavailable.
     */
    private int getMediaVolume() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            return 0;
        }
    }

    /**
     * Find the control views and set their listeners.
     */
    private void initControllsButton() {

        // Needs videoInfo, gmt and gmt_next to be set already, so onCreate calls it only after
        // reading the bundle.
        playPause = (ToggleButton) findViewById(R.id.playpause);
        playPause.setOnClickListener(this);

        timeBefore = (ImageButton) findViewById(R.id.time_before);
        timeBefore.setOnClickListener(this);

        timeBeforeAlt = (ImageButton) findViewById(R.id.time_before_alt);
        timeBeforeAlt.setOnClickListener(this);

        timeAbove = (ImageButton) findViewById(R.id.time_above);
        timeAbove.setOnClickListener(this);

        timeAboveAlt = (ImageButton) findViewById(R.id.time_above_alt);
        timeAboveAlt.setOnClickListener(this);

        info = (ImageButton) findViewById(R.id.info_btn);
        info.setOnClickListener(this);

        fullScreenMode = (ImageButton) findViewById(R.id.full_screen_btn);
        fullScreenMode.setOnClickListener(this);

        movieDescr = (TextView) findViewById(R.id.tv_movie_descr);

        if (videoInfo == null) {
            videoInfo = getString(R.string.no_info);
        }

        movieDescr.setText(videoInfo);

        controlContainer = (RelativeLayout) findViewById(R.id.controll_container);
        seekBarContainer = (RelativeLayout) findViewById(R.id.seec_bar_container);

        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        MyLog.i(TAG, "Programm time = " + convertDuration(gmt_next - gmt));
        // End label shows the program length, for example 3600 seconds as "01:00:00".
        endTime.setText(convertDuration(gmt_next - gmt));

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Without a start time both labels read zero and the seek bar gets neither the per-mille
        // range nor a listener.
        if (gmt == 0) {
            startTime.setText("00:00:00");
            endTime.setText("00:00:00");
        } else {
            seekBar.setMax(MAX_SEEK_VALUE);
            seekBarController();
        }

        // Controls stay disabled until startVideoPlayback enables them for the loaded stream.
        disableControls();

        volumeSeekBar = (VertSeekBar) findViewById(R.id.volume_seek_bar);
        // The slider starts at the current stream volume in device volume steps. volumeController
        // clamps higher values to the stream maximum.
        volumeSeekBar.setProgress(getMediaVolume());
        volumeController();

        brightnessSeekBar = (VertSeekBar) findViewById(R.id.brightness_seek_bar);
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setKeyProgressIncrement(1);

        try {
            // If the setting is missing, brightness keeps its earlier value, which is 0 on first
            // run.
            brightness = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Cannot access system brightness");
        }
        brightnessSeekBar.setProgress(brightness);
        brightnessController();

        volumeControll = (LinearLayout) findViewById(R.id.volume_container);
        brightnessControll = (LinearLayout) findViewById(R.id.brightness_container);

        showVolume = (ImageView) findViewById(R.id.show_volume);
        showVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the icon toggles the volume slider between shown and gone.
                if (volumeControll.getVisibility() == View.GONE) {
                    volumeControll.setVisibility(View.VISIBLE);
                } else {
                    volumeControll.setVisibility(View.GONE);
                }
            }
        });

        showBrightness = (ImageView) findViewById(R.id.show_brightness);
        showBrightness.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle for the brightness slider.
                if (brightnessControll.getVisibility() == View.GONE) {
                    brightnessControll.setVisibility(View.VISIBLE);
                } else {
                    brightnessControll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds one sequence per panel: slide in over 600 ms, hold for 5000 ms (an animation from a
     * position to itself), then slide out over 500 ms. surfaceCreated rebuilds these sets and they
     * replace the previous ones.
     */
    private void playAnimation() {
        // Do animation for bottom part
        ObjectAnimator inAnim = ObjectAnimator.ofFloat(controlContainer, "translationY", BOTTOM_BORDER, TOP_BORDER);
        inAnim.setDuration(600);
        ObjectAnimator outAnim = ObjectAnimator.ofFloat(controlContainer, "translationY", TOP_BORDER, BOTTOM_BORDER);
        outAnim.setDuration(500);
        ObjectAnimator idleAnim = ObjectAnimator.ofFloat(controlContainer, "translationY", TOP_BORDER, TOP_BORDER);
        idleAnim.setDuration(5000);

        // Do animation for top part
        ObjectAnimator inAnimTop = ObjectAnimator.ofFloat(seekBarContainer, "translationY", BOTTOM_BORDER_TOP, TOP_BORDER_TOP);
        inAnimTop.setDuration(600);
        ObjectAnimator outAnimTop = ObjectAnimator.ofFloat(seekBarContainer, "translationY", TOP_BORDER_TOP, BOTTOM_BORDER_TOP);
        outAnimTop.setDuration(500);
        ObjectAnimator idleAnimTop = ObjectAnimator.ofFloat(seekBarContainer, "translationY", TOP_BORDER_TOP, TOP_BORDER_TOP);
        idleAnimTop.setDuration(5000);

        // For handling end of animation
        idleAnim.addListener(this);
        idleAnimTop.addListener(this);

        animatorBottom = new AnimatorSet();
        // The two play calls together chain in, hold, out for the bottom panel.
        animatorBottom.play(idleAnim).before(outAnim);
        animatorBottom.play(idleAnim).after(inAnim);

        animatorTop = new AnimatorSet();
        // Same chain for the top panel.
        animatorTop.play(idleAnimTop).before(outAnimTop);
        animatorTop.play(idleAnimTop).after(inAnimTop);
    }

    /**
     * Method run MediaPlayer.
     */
    private void playVideo(String link) {

        doCleanUp();
        try {
            if (null != mMediaPlayer) {
                // reset() returns a reused player to the idle state, which setDataSource requires,
                // from any state; stop() is called only while playing, as it throws in the error
                // and idle states.
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.reset();
            } else {
                mMediaPlayer = new MediaPlayer();
            }
            // setDataSource needs the idle state that reset or a new player provides. prepareAsync
            // returns at once, and onPrepared later starts playback.
            mMediaPlayer.setDataSource(link);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);

        } catch (Exception e) {
            MyLog.e(TAG, "Error: " + e.getMessage(), e);
            Toast.makeText(getApplicationContext(), getString(R.string.no_info), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Stops only while playing, then resets and releases. The field is nulled so playVideo builds
     * a fresh player next time.
     */
    private void releaseMediaPlayer() {
        if (null != mMediaPlayer) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * A null token removes every pending post of the ticker.
     */
    private void removeCallBacks() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mRunnable, null);
        }
    }

    private void seekBarController() {
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Target start in epoch seconds: progress 250 on a 3600-second program gives gmt +
                // 900.
                long gmt_temp = (mProgress * (gmt_next - gmt) / MAX_SEEK_VALUE) + gmt;
                // The same offset in ms: 250 * 3600 = 900000, which is 900 seconds.
                posBefore = (int) (mProgress * (gmt_next - gmt));
                // An archive is re-requested from the new point. A live program only shows a
                // toast. In both cases the ticker that was stopped when the drag began starts
                // again.
                if (!isLive) {
                    startTime.setText("00:00:00");
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put(CID, String.valueOf(currentCid));
                    parameters.put(GMT, String.valueOf(gmt_temp));

                    UrlTask urlTask = new UrlTask(PlayerActivity.this, PlayerActivity.this, parameters, CHANNEL, isLive);
                    urlTask.startTask();

                    if (null != mHandler) {
                        mHandler.postDelayed(mRunnable, 200);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.live_bold), Toast.LENGTH_SHORT).show();
                    if (null != mHandler) {
                        mHandler.postDelayed(mRunnable, 200);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticker during the drag, so convertStreamToProgress does not move the
                // thumb away from the user.
                removeCallBacks();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are recorded. The ticker's own setProgress calls leave mProgress
                // unchanged.
                if (fromUser) {
                    mProgress = progress;
                }
            }
        });
    }

    /**
     * The flag removes any sound or vibration that would play while the volume changes.
     */
    private void setMediaVolume(int volume) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Called from onPrepared or onVideoSizeChanged, whichever arrives second.
     */
    private void startVideoPlayback() {
        MyLog.v(TAG, "startVideoPlayback");

        // Check if sound is on or not
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            MyLog.v(TAG, "Sound: OFF");

            // Sound is OFF
            mMediaPlayer.setVolume(0, 0);
        }

        // The seek bar stays disabled when program times are unknown (gmt == 0), and for a film
        // only the aspect modes are enabled.
        if (isVod) {
            fullScreenMode.setEnabled(true);
        } else if (gmt == 0) {
            enableControls(false);
        } else {
            enableControls(true);
        }

        if (null != mMediaPlayer) {
            ViewGroup.LayoutParams lp = mPreview.getLayoutParams();

            // Get the dimensions of the video
            int player_width = mMediaPlayer.getVideoWidth();
            int player_height = mMediaPlayer.getVideoHeight();
            getWidth(getApplicationContext());
            getHeight(getApplicationContext());

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // Real size covers the whole display, including the areas of the system bars.
            display.getRealSize(size);

            // Real size
            int w = size.x;
            int h = size.y;

            MyLog.i(TAG, "holder size: " + w + "x" + h);
            if (null != holder) {
                // Sets the surface buffer to the display size.
                holder.setFixedSize(w, h);
            }

            float video_proportion = player_width / (float) player_height;
            MyLog.i(TAG, "aspect ratio: " + video_proportion);

            // The preview starts stretched over the whole display. The full-screen button then
            // cycles it through the other fitting modes.
            lp.height = h;
            lp.width = w;
            mPreview.setLayoutParams(lp);

            MyLog.i(TAG, "Layout: " + lp.width + "x" + lp.height + ", video: " + mVideoWidth + "x" + mVideoHeight);

            mMediaPlayer.start();
        }
    }

    /**
     * The next tick runs 200 ms later, as long as a handler exists.
     */
    private void updatePostDelay() {
        if (null != mHandler) {
            mHandler.postDelayed(mRunnable, 200);
        }
    }

    /**
     * Sets the music-stream volume from the slider, clamped to the stream maximum. For example,
     * with a maximum of 15, a value of 20 sets 15.
     */
    private void volumeController() {
        volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without an AudioManager the maximum stays 0, and setMediaVolume does nothing
                // anyway.
                int maxVolume = 0;
                if (audioManager != null) {
                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }

                if (maxVolume < progress) {
                    setMediaVolume(maxVolume);
                } else {
                    setMediaVolume(progress);
                }
            }
        });
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    /**
     * On Jelly Bean or later devices without a combined bar, the layout extends under the system
     * bars. Dimming then adds low-profile mode on combined-bar devices and hides the navigation
     * bar on the others.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void dimStatusBar(boolean dim) {
        int layout = 0;
        if (!AndroidDevices.hasCombBar() && LibVlcUtil.isJellyBeanOrLater()) {
            layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        int flags = layout;
        if (dim) {
            if (AndroidDevices.hasCombBar()) {
                flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            } else {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
        }
        // The status bar is hidden through the decor view, while the layout and navigation flags
        // go on the preview view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mPreview.setSystemUiVisibility(flags);
    }

    /**
     * Runs when a hold ends, just as the panels start sliding out. It dims the system bars, hides
     * the overlays and the description, and sets isEnd so that the next touch replays the panels.
     */
    @SuppressLint("NewApi")
    @Override
    public void onAnimationEnd(Animator arg0) {
        isEnd = true;
        dimStatusBar(true);

        showVolume.setVisibility(View.GONE);
        showBrightness.setVisibility(View.GONE);

        volumeControll.setVisibility(View.GONE);
        brightnessControll.setVisibility(View.GONE);

        if (movieDescr.getVisibility() == View.VISIBLE) {
            movieDescr.setVisibility(View.GONE);
            // Resets the info toggle so that the next tap shows the description again.
            mShowHideDescr = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    /**
     * The volume and brightness icons appear once the panels have slid in.
     */
    @Override
    public void onAnimationStart(Animator arg0) {
        showVolume.setVisibility(View.VISIBLE);
        showBrightness.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        removeCallBacks();

        doCleanUp();
        releaseMediaPlayer();

        super.onBackPressed();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        MyLog.d(TAG, "onBufferingUpdate percent:" + percent);
    }

    /**
     * Window size without system decorations. Android versions after Honeycomb use getSize; older
     * ones use the deprecated getWidth.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /* Display height in pixels */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getHeight(Context mContext) {
        int height = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // This cycles the preview through display-fitting modes. counter is reset to -1 after
            // reaching 5 and incremented before the switch, so the taps go through cases 1 to 5
            // and then 0, and the toast names the case the tap lands in.
            case R.id.full_screen_btn:

                // Wrapping to -1 here means the increment below lands back on case 0 after case 5.
                if (counter == 5) counter = -1;

                // Uses a 1x1 size when there is no player.
                int player_width = 1;
                int player_height = 1;

                if (null != mMediaPlayer) {
                    player_width = mMediaPlayer.getVideoWidth();
                    player_height = mMediaPlayer.getVideoHeight();
                }

                // Window size from getSize, which can be smaller than the real display size used
                // by startVideoPlayback.
                int video_width = getWidth(getApplicationContext());
                int video_height = getHeight(getApplicationContext());

                ViewGroup.LayoutParams lp = mPreview.getLayoutParams();

                // Shows the label before counter is incremented, so it names the case about to
                // run.
                Toast.makeText(getApplicationContext(), MODES[counter + 1], Toast.LENGTH_SHORT).show();

                switch (++counter) {
                    case 0:
                        // Native size: the preview takes the video's own pixel dimensions.
                        lp.width = player_width;
                        lp.height = player_height;
                        mPreview.setLayoutParams(lp);
                        MyLog.v(TAG, "Resize: counter = " + counter + ", video = " + video_width + "x"
                                + video_height + ", player = " + lp.width + "x" + lp.height);
                        break;
                    case 1:
                        // Stretch: the preview fills the window and ignores the video's
                        // proportions.
                        lp.width = video_width;
                        lp.height = video_height;
                        mPreview.setLayoutParams(lp);
                        MyLog.v(TAG, "Resize: counter = " + counter + ", video = " + video_width + "x"
                                + video_height + ", player = " + lp.width + "x" + lp.height);
                        break;
                    case 2:
                        // Fit to height with the video's ratio: a 640x480 video in a 1280x720
                        // window becomes 960x720.
                        lp.height = video_height;
                        lp.width = (int) ((float) player_width / player_height * video_height);
                        mPreview.setLayoutParams(lp);
                        MyLog.v(TAG, "Resize: counter = " + counter + ", video = " + video_width + "x"
                                + video_height + ", player = " + lp.width + "x" + lp.height);
                        break;
                    case 3: {
                        int new_height = 0;
                        while (true) {
                            // Each pass shrinks the width by 1% (the compound assignment truncates
                            // to int) until 3/4 of it fits the height. A 1280x720 window ends at
                            // about 956x717.
                            if ((new_height = (int) (0.75F * video_width)) <= video_height) {
                                lp.width = video_width;
                                lp.height = new_height;
                                mPreview.setLayoutParams(lp);
                                MyLog.v(TAG, "Resize: counter = " + counter + ", video = " + video_width
                                        + "x" + video_height + ", player = " + lp.width + "x"
                                        + lp.height);
                                break;
                            }
                            video_width -= 0.01 * video_width;
                        }
                        break;
                    }
                    case 4: {
                        int new_height = 0;
                        while (true) {
                            // Same search with a 10:16 height ratio. A 1280x720 window ends at
                            // about 1145x715.
                            if ((new_height = (int) (0.625F * video_width)) <= video_height) {
                                lp.width = video_width;
                                lp.height = new_height;
                                mPreview.setLayoutParams(lp);
                                MyLog.v(TAG, "Resize: counter = " + counter + ", video = " + video_width
                                        + "x" + video_height + ", player = " + lp.width + "x"
                                        + lp.height);
                                break;
                            }
                            video_width -= 0.01 * video_width;
                        }
                        break;
                    }
                    case 5: {
                        int new_height = 0;
                        while (true) {
                            // Same search with a 9:16 height ratio. A 1280x720 window fits on the
                            // first pass as 1280x720.
                            if ((new_height = (int) (0.5625F * video_width)) <= video_height) {
                                lp.width = video_width;
                                lp.height = new_height;
                                mPreview.setLayoutParams(lp);
                                MyLog.v(TAG, "Resize: counter = " + counter + ", video = " + video_width
                                        + "x" + video_height + ", player = " + lp.width + "x"
                                        + lp.height);
                                break;
                            }
                            video_width -= 0.01 * video_width;
                        }
                        break;
                    }
                }
                break;

            // The toggle has already flipped when this runs. A checked toggle with a playing
            // player pauses it; any other combination starts playback. onPause sets the toggle to
            // checked to match.
            case R.id.playpause:
                if (mMediaPlayer != null && playPause != null) {
                    if (playPause.isChecked() && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    } else {
                        mMediaPlayer.start();
                    }
                }
                break;
            case R.id.time_before: {
                if (!isLive) {
                    startTime.setText("00:00:00");

                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put(CID, String.valueOf(currentCid));

                    long l = 0;
                    if (defaultPosition > MILLIS_IN_SECOND) {
                        if (null != mMediaPlayer) {
                            l = (mMediaPlayer.getCurrentPosition() + appendix) / MILLIS_IN_SECOND;
                        }
                    }
                    // The new request starts 30 s earlier, but not before the program starts. For
                    // example, appendix 60000 and position 15000 give l = 75, so gmt + 45 is
                    // requested and posBefore becomes 45000.
                    l = Math.max(gmt, gmt + l - 30);
                    posBefore = (int) ((l - gmt) * MILLIS_IN_SECOND);
                    parameters.put(GMT, String.valueOf(l));

                    UrlTask urlTask = new UrlTask(PlayerActivity.this, PlayerActivity.this, parameters, CHANNEL, isLive);
                    urlTask.startTask();

                    break;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
            // Same as the 30-second step back, but 300 seconds, still no earlier than gmt.
            case R.id.time_before_alt: {
                if (!isLive) {
                    startTime.setText("00:00:00");

                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put(CID, String.valueOf(currentCid));

                    long l = 0;
                    if (defaultPosition > MILLIS_IN_SECOND) {
                        if (null != mMediaPlayer) {
                            l = (mMediaPlayer.getCurrentPosition() + appendix) / MILLIS_IN_SECOND;
                        }
                    }
                    l = Math.max(gmt, gmt + l - 300);
                    posBefore = (int) ((l - gmt) * MILLIS_IN_SECOND);
                    parameters.put(GMT, String.valueOf(l));

                    UrlTask urlTask = new UrlTask(PlayerActivity.this, PlayerActivity.this, parameters, CHANNEL, isLive);
                    urlTask.startTask();

                    break;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
            // Requests the archive 30 seconds later. For example, appendix 60000 and position
            // 15000 give 75, so gmt + 105 is requested and posBefore becomes 105000.
            case R.id.time_above: {
                if (!isLive) {
                    startTime.setText("00:00:00");

                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put(CID, String.valueOf(currentCid));

                    long l = 0;
                    if (defaultPosition > MILLIS_IN_SECOND) {
                        if (null != mMediaPlayer) {
                            l = (mMediaPlayer.getCurrentPosition() + appendix) / MILLIS_IN_SECOND;
                        }
                    }
                    l = gmt + l + 30;
                    posBefore = (int) ((l - gmt) * MILLIS_IN_SECOND);
                    parameters.put(GMT, String.valueOf(l));

                    UrlTask urlTask = new UrlTask(PlayerActivity.this, PlayerActivity.this, parameters, CHANNEL, isLive);
                    urlTask.startTask();

                    break;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
            // Same as the 30-second step forward, but 300 seconds.
            case R.id.time_above_alt: {
                if (!isLive) {
                    startTime.setText("00:00:00");

                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put(CID, String.valueOf(currentCid));

                    long l = 0;
                    if (defaultPosition > MILLIS_IN_SECOND) {
                        if (null != mMediaPlayer) {
                            l = (mMediaPlayer.getCurrentPosition() + appendix) / MILLIS_IN_SECOND;
                        }
                    }
                    l = gmt + l + 300;
                    posBefore = (int) ((l - gmt) * MILLIS_IN_SECOND);
                    parameters.put(GMT, String.valueOf(l));

                    UrlTask urlTask = new UrlTask(PlayerActivity.this, PlayerActivity.this, parameters, CHANNEL, isLive);
                    urlTask.startTask();

                    break;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.live), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }

            // Toggles the description. mShowHideDescr holds which action the next tap takes.
            case R.id.info_btn:
                if (mShowHideDescr) {
                    movieDescr.setVisibility(View.VISIBLE);
                    movieDescr.setFocusable(true);
                    movieDescr.requestFocus();
                    animate();
                    mShowHideDescr = false;
                } else {
                    movieDescr.setVisibility(View.GONE);
                    mShowHideDescr = true;
                }

                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        MyLog.d(TAG, "onCompletion called");
        if (!messageIsShown) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Toast.makeText(getApplicationContext(), getString(R.string.completion_old), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.completion), Toast.LENGTH_SHORT)
                        .show();
            }
            messageIsShown = true;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it applies to the inflated views.
        setTheme(R.style.Theme_AppCompat);

        super.onCreate(savedInstanceState);

        Utility.bugSensePrepare(getApplicationContext());

        // Hide actionBar for activity
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.mediaplayer);

        // The orientation is locked to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Every parameter comes from the bundle under CHANNEL. If the bundle or link is missing,
        // setup stops before the surface callback is registered, so playback never starts.
        Bundle b = getIntent().getBundleExtra(CHANNEL);
        if (null != b) {
            if (b.containsKey(INFO)) {
                videoInfo = b.getString(INFO);
            }
            if (b.containsKey(PATH)) {
                link = b.getString(PATH);

                if (null == link) {
                    Toast.makeText(getApplicationContext(), getString(R.string.url_corrupted), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                Log.w("URL", link);
            }
            if (b.containsKey(GMT)) {
                gmt = b.getLong(GMT);
            }
            if (b.containsKey(GMT_NEXT)) {
                gmt_next = b.getLong(GMT_NEXT);
                // A gmt_next of 0 is replaced by one hour after gmt, but only when the key is
                // present.
                if (0 == gmt_next) {
                    gmt_next = gmt + HOUR;
                }
            }
            if (b.containsKey(CID)) {
                currentCid = b.getInt(CID);
            }
            if (b.containsKey(IS_LIVE)) {
                isLive = b.getBoolean(IS_LIVE);
            }
            // Without the VOD key the value is false, so the stream is treated as a channel.
            isVod = b.getBoolean(VOD);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.data_corrupted), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        mPreview = (SurfaceView) findViewById(R.id.surface);
        holder = mPreview.getHolder();

        initControllsButton();

        findViewById(R.id.whole_layout).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Reports the click for accessibility. Returning false lets the touch go on to
                // other handlers.
                v.performClick();

                // Replays both panels only after the previous run's hold has ended.
                if (isEnd) {
                    animatorTop.start();
                    animatorBottom.start();

                    isEnd = false;
                }

                return false;
            }
        });

        // register for the surface callbacks
        holder.addCallback(this);
    }

    @Override
    protected void onDestroy() {
        MyLog.i(TAG, "Destroy called!");

        removeCallBacks();

        doCleanUp();
        releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        if (!messageIsShown) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_info), Toast.LENGTH_SHORT)
                    .show();
        }
        // Handled: the completion message is not shown for an error.
        return true;
    }

    @Override
    protected void onPause() {
        MyLog.i(TAG, "Pause called!");
        if (null != mMediaPlayer) {
            mMediaPlayer.pause();
        }

        if (null != playPause) {
            playPause.setChecked(true);
        }

        if (null != mPreview) {
            MyLog.i(TAG, "Pauseif called!");

            ViewGroup.LayoutParams lp = mPreview.getLayoutParams();

            wBefore = lp.width;
            hBefore = lp.height;

            MyLog.i(TAG, "Pause: " + wBefore + "|" + hBefore);
        }

        isPaused = true;

        super.onPause();
    }

    /* Called when MediaPlayer is ready */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        MyLog.d(TAG, "onPrepared called");

        mIsVideoReadyToBePlayed = true;

        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    @Override
    public void onResult(Object object, String error) {
        if (!error.isEmpty()) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        } else {
            ChannelUrl channelUrl = (ChannelUrl) object;

            if (channelUrl != null) {
                if (channelUrl.getError() == null) {
                    String channelUrlString = channelUrl.getUrl();

                    if (channelUrlString != null) {
                        // Removes every "/ts" and every backslash from the URL. For example,
                        // "a\/b/ts" becomes "a/b".
                        channelUrl.setUrl(channelUrlString.replace("/ts", "").replaceAll("\\\\", ""));
                        playVideo(channelUrl.getUrl());
                        // The new offset is taken only after the new stream has been handed to the
                        // player. A failed request keeps the old appendix.
                        appendix = posBefore;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.url_corrupted), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), Utility.checkError(channelUrl.getError(), this), Toast.LENGTH_LONG)
                            .show();
                }
            } else { // channel info == null
                Toast.makeText(getApplicationContext(), getString(R.string.server_response_corr), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Restores the preview size saved in onPause, because the fitting mode chosen with the
     * full-screen button would otherwise be lost.
     */
    @Override
    protected void onResume() {
        MyLog.i(TAG, "Resume called!");
        if (null != mPreview && isPaused) {
            MyLog.i(TAG, "Resumeif called!");

            ViewGroup.LayoutParams lp = mPreview.getLayoutParams();

            MyLog.i(TAG, "Resume: " + wBefore + "|" + hBefore);

            lp.width = wBefore;
            lp.height = hBefore;

            mPreview.setLayoutParams(lp);
        }

        isPaused = false;

        super.onResume();
    }

    /* Called when video size is set. */
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        MyLog.v(TAG, "onVideoSizeChanged called. " + width + " x " + height);

        if (width == 0 || height == 0) {
            MyLog.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            width = 100;
            height = 100;
        }

        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    /**
     * Life Cycle Callbacks
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        MyLog.d(TAG, "surfaceChanged called: " + format + "  " + width + "   " + height);
    }

    /* Called when surface is ready. */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        MyLog.d(TAG, "surfaceCreated called");

        playAnimation();
        if (animatorTop != null && animatorBottom != null) {
            animatorTop.start();
            animatorBottom.start();
        }

        dimStatusBar(true);

        // Always the link from the bundle, not the last archive URL.
        playVideo(link);

        if (0 != gmt) {
            mHandler = new Handler();
            mHandler.postDelayed(mRunnable, 200);
        }

    }

    /* Called when surface is in destroyed state. */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        MyLog.d(TAG, "surfaceDestroyed called");
    }
}
