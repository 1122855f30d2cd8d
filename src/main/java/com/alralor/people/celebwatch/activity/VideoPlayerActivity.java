/*
 * Plays a single video chosen by the "content_id" intent extra. onCreate looks up the Video
 * through ContentService, registers the surface callback and shows a cancelable progress dialog.
 * Once the surface exists, surfaceCreated builds a MediaPlayer, wires its listeners and calls
 * loadVideo, which runs a LoadVideoTask to resolve a stream URL and then prepares the player
 * asynchronously. Playback starts only after both the prepared callback and a nonzero size
 * callback have arrived, in either order, and audio focus is granted. The readiness flags and size
 * fields are shared state that doCleanUp resets, and releaseMediaPlayer frees the player on stop,
 * on destroy or on permanent focus loss.
 */
package com.alralor.people.celebwatch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Video;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.service.LoadVideoTask;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.widget.VideoSurfaceView;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.NetworkUtils;

import java.io.IOException;
import java.sql.SQLException;

public class VideoPlayerActivity extends BaseActivity
{
    /**
     * Shown in onCreate and dismissed when playback starts or in onDestroy; cancelling it finishes
     * the activity.
     */
    ProgressDialog m_progressDialog;
    VideoSurfaceView _videoSurfaceView = null;
    SurfaceHolder _surfaceHolder = null;
    MediaController _mediaController = null;
    MediaPlayer _mediaPlayer = null;
    /**
     * Stays null when the intent carries no content_id extra, and surfaceCreated then skips
     * loading.
     */
    Video _video = null;

    /**
     * Set only in startVideoPlayback, so onStop abandons focus only after playback has been
     * attempted.
     */
    AudioManager _am = null;

    /**
     * Together with _isVideoReadyToBePlayed this forms a gate: playback starts only when both are
     * true, because the prepared and size events can arrive in either order.
     */
    private boolean _isVideoSizeKnown = false;
    private boolean _isVideoReadyToBePlayed = false;
    int _videoWidth = 0;
    int _videoHeight = 0;
    /**
     * Latest buffering percentage reported by the player, passed to the MediaController through
     * getBufferPercentage.
     */
    int _bufferedPercent = 0;

    // This is for the audio focus changes
    protected AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        public void onAudioFocusChange(int focusChange)
        {
            // A transient loss pauses and a regain resumes. A permanent loss gives up focus and
            // tears the player down, so it cannot be restarted. Other focus values, such as
            // ducking, are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
            {
                // Pause playback
                mMediaPlayerControl.pause();
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            {
                mMediaPlayerControl.start();
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
                _am.abandonAudioFocus(afChangeListener);
                // Stop playback
                releaseMediaPlayer();
                doCleanUp();
            }
        }
    };

    protected MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer)
        {
            // Readiness is recorded even while the size is unknown; the size listener then starts
            // playback when a real size arrives.
            _isVideoReadyToBePlayed = true;
            if (_isVideoSizeKnown)
            {
                // start the tracking
                TrackingHelper.trackVideoLoaded(VideoPlayerActivity.this, _video.getHeadline());
                startVideoPlayback();
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
        {
            System.out.println(String.format("size =%d,%d", width, height));

            Log.d("VideoPlayerActivity.onVideoSizeChanged", String.format("size =%d,%d", width, height));

            // A zero width or height is only logged, so the gate stays closed until a nonzero size
            // is reported.
            if (width != 0 && height != 0)
            {
                _isVideoSizeKnown = true;
                _videoWidth = width;
                _videoHeight = height;
                _videoSurfaceView.setVideoSize(width, height);

                // Starts only if onPrepared has already fired. For example, if a 640x360 size
                // arrives first, ready is still false and nothing happens; the later onPrepared
                // sees the size is known, tracks the load and starts. Only the onPrepared path
                // calls trackVideoLoaded.
                if (_isVideoReadyToBePlayed && _isVideoSizeKnown)
                {
                    startVideoPlayback();
                }
            }
            else
            {
                Log.e("VideoPlayerActivity.VideoPlayerActivity.onVideoSizeChanged", "invalid video width(" + width + ") or height(" + height + ")");
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
    {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
        {
            _bufferedPercent = percent;
        }
    };


    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            // Reports completion and then closes the activity once the video ends.
            TrackingHelper.trackVideoPlayFinish(VideoPlayerActivity.this, _video.getHeadline());
            finish();
        }
    };

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {

            // Returning false lets MediaPlayer go on to invoke the completion listener, which
            // finishes the activity.
            return false;
        }
    };

    /**
     * Adapter that routes MediaController calls to the current _mediaPlayer. Each call checks for
     * null because the player is released on stop and on focus loss; with no player, the calls
     * return 0 or false or do nothing.
     */
    MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl()
    {

        @Override
        public boolean canPause()
        {
            return true;
        }

        @Override
        public boolean canSeekBackward()
        {
            return true;
        }

        @Override
        public boolean canSeekForward()
        {
            return true;
        }

        @Override
        public int getAudioSessionId()
        {
            return 0;
        }

        @Override
        public void start()
        {
            if (_mediaPlayer != null)
                _mediaPlayer.start();

        }

        @Override
        public void pause()
        {
            if (_mediaPlayer != null)
                _mediaPlayer.pause();

        }

        @Override
        public int getDuration()
        {
            return _mediaPlayer != null ? _mediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition()
        {
            return _mediaPlayer != null ? _mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int i)
        {
            if (_mediaPlayer != null)
                _mediaPlayer.seekTo(i);

        }

        @Override
        public boolean isPlaying()
        {
            return _mediaPlayer != null && _mediaPlayer.isPlaying();
        }

        @Override
        public int getBufferPercentage()
        {
            return _bufferedPercent;
        }
    };


    // Sets up the media player once the surface is ready
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder videoSurfaceHolder)
        {
            System.out.println("SurfaceCreated");

            // The player is built here rather than in onCreate because setDisplay needs the
            // surface holder to be ready.
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setDisplay(_surfaceHolder);

            _mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            _mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            _mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            _mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            _mediaPlayer.setOnErrorListener(mOnErrorListener);

            // Keeps the screen on during playback and routes the audio to the music stream, the
            // same stream used for the focus request.
            _mediaPlayer.setScreenOnWhilePlaying(true);
            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            final Activity activity = VideoPlayerActivity.this;
            // Loading must follow the player setup above, because the task's success callback sets
            // the data source on _mediaPlayer.
            try
            {
                // we need to load video playback here as we see that surfaceview is ready
                if (_video != null && _video.getVideo() != null)
                    loadVideo();
            }
            catch (IOException ex)
            {
                // Both catch branches log, show a toast and finish; they differ only in the
                // message shown.
                Log.e("VideoPlayerActivity.VideoPlayerActivity.surfaceCreated", String.format("Failed to play video %s", _video.getContentId()), ex);
                Toast.makeText(activity, "Unable to play the video. Try again later.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
            catch (Exception ex)
            {
                Log.e("VideoPlayerActivity.VideoPlayerActivity.surfaceCreated", String.format("Failed to play video %s", _video.getContentId()), ex);
                Toast.makeText(activity, "Failed to load video.", Toast.LENGTH_LONG).show();
                activity.finish();
            }


            // Add a media player control
            _mediaController = new MediaController(VideoPlayerActivity.this, true);
            // The anchor view should be the video surface view
            _mediaController.setAnchorView(_videoSurfaceView);

            // The controller drives playback through mMediaPlayerControl rather than holding the
            // MediaPlayer itself.
            _mediaController.setMediaPlayer(mMediaPlayerControl);

            // Tapping the video brings up the playback controls.
            _videoSurfaceView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    _mediaController.setEnabled(true);
                    _mediaController.show();
                }
            });
        }

        @Override
        public void surfaceChanged(SurfaceHolder videoSurfaceHolder, int i, int i2, int i3)
        {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder videoSurfaceHolder)
        {

        }
    };

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.video_player);

        // get the video id from the intent
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("content_id"))
        {
            String contentId = getIntent().getStringExtra("content_id");

            ContentService contentService = new ContentService();
            try
            {
                // The cast assumes that content stored under this ID is a Video.
                _video = (Video) contentService.getContent(contentId);
            }
            catch (SQLException ex)
            {
                Log.e("VideoPlayerActivity.VideoPlayerActivity.onCreate", String.format("Failed to get Content for id:  %s", contentId), ex);
                Toast.makeText(this, "Unable to play the video. Try again later.", Toast.LENGTH_LONG).show();
                // finish() does not return from onCreate, so the surface and dialog setup below
                // still runs after a lookup failure.
                finish();
            }
        }

        // get the Surface View to hold the video
        _videoSurfaceView = (VideoSurfaceView) findViewById(R.id.video_surface_view);
        _surfaceHolder = _videoSurfaceView.getHolder();
        // Registering the callback defers all player creation to surfaceCreated.
        _surfaceHolder.addCallback(mSurfaceHolderCallback);

        // Display a progress dialog
        m_progressDialog = ProgressDialog.show(this, getString(R.string.loading_video), getString(R.string.please_wait), true, true);
        // The dialog was created cancelable (the last argument), and cancelling it closes the
        // player screen.
        m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A dialog that is still showing is dismissed before the player is released.
        if (m_progressDialog != null && m_progressDialog.isShowing())
        {
            m_progressDialog.dismiss();
        }
        releaseMediaPlayer();
        doCleanUp();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Being offline only shows an error; it does not stop the video from loading.
        if (!NetworkUtils.isNetworkReachable(this))
        {
            ErrorHelper.showOfflineError(this);
        }

        // track
        if (_video != null)
        try
        {
            // Records a view for the video's Lily ID and then syncs; an IOException is only
            // logged.
            CelebrityTrackerApplication.getSpotlightTracker(this).track(_video.getLilyId());
            CelebrityTrackerApplication.getSpotlightTracker(this).sync(null);
        }
        catch (IOException ex)
        {
            Log.e("VideoPlayerActivity.VideoPlayerActivity.onResume", String.format("Failed to track on spotlight %s", _video.getLilyId()), ex);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        if (_am != null)
            _am.abandonAudioFocus(afChangeListener);

        // The player and gate state are reset on every stop and again in onDestroy. The null check
        // in releaseMediaPlayer makes the second call do nothing.
        releaseMediaPlayer();
        doCleanUp();
        super.onStop();
    }

    public void loadVideo() throws IOException
    {
        // load the video
        String contentId = _video.getContentId();
        // The endpoint and token passed to the task come from string resources.
        String bcUrl = getResources().getString(R.string.brightcove_url);
        String token = getResources().getString(R.string.brightcove_token);

        // The task resolves the content ID into a playable URL and hands it to onTaskSuccess.
        LoadVideoTask task = new LoadVideoTask(contentId, token, bcUrl);
        task.registerOnCompleteCallback(new Task.Callback<String>()
        {
            @Override
            public void onTaskProgress(Integer progress)
            {
            }

            @Override
            public void onTaskSuccess(String url)
            {
                try
                {
                    Log.d("VideoPlayerActivity", String.format("loaded video url %s", url));
                    // Uses whatever _mediaPlayer holds at callback time; preparation then
                    // completes asynchronously through onPrepared.
                    _mediaPlayer.setDataSource(url);
                    // start asynch preparation
                    _mediaPlayer.prepareAsync();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(VideoPlayerActivity.this, "Unable to play the video. Try again later.", Toast.LENGTH_LONG).show();
                    finish();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(VideoPlayerActivity.this, "Unable to load the video. Try again later.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onTaskFailure(Task.Error error, boolean b)
            {
                // Any task failure ends the activity after a toast.
                Toast.makeText(VideoPlayerActivity.this, "Unable to play the video. Try again later.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        // kick start
        task.start();
    }

    /**
     * The field is nulled after release, so the control adapter and repeated calls see no player.
     */
    protected void releaseMediaPlayer()
    {
        if (_mediaPlayer != null)
        {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }

    /**
     * Resets the gate, so a new player must report both prepared and a size again before playback
     * can start.
     */
    protected void doCleanUp()
    {
        _videoWidth = 0;
        _videoHeight = 0;
        _bufferedPercent = 0;
        _isVideoReadyToBePlayed = false;
        _isVideoSizeKnown = false;
    }

    protected void startVideoPlayback()
    {

        _am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        int result = _am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // If focus is denied, nothing starts and the progress dialog stays up.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            // hide the progress dialog
            if (m_progressDialog != null && m_progressDialog.isShowing())
            {
                m_progressDialog.dismiss();
            }

            // Sizes the holder to the last reported dimensions, for example 640x360, before
            // starting playback.
            _surfaceHolder.setFixedSize(_videoWidth, _videoHeight);
            _videoSurfaceView.requestLayout();
            _videoSurfaceView.invalidate();
            _mediaPlayer.start();
        }
    }
}
