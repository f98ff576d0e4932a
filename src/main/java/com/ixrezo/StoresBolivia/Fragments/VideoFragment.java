/*
 * Plays a looping remote video with a play/pause toggle, a stop button, elapsed and total time
 * labels and a progress bar. onCreateView only sets the source and listeners. onPrepared then
 * wires the controls, records the video size, hooks size, seek and buffering callbacks, builds the
 * first countdown timer and starts playback. A CountDownTimer, rebuilt on each resume, updates the
 * label and bar every 500 ms and calls stopMedia when it runs out.
 */
package com.ixrezo.StoresBolivia.Fragments;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.MyVideoView;

public class VideoFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private MyVideoView videoviewer;
    private Button stop;
    private ProgressBar loading,progressBar;
    /**
     * Last known nonzero video size, passed to changeVideoSize on every resume.
     */
    private int mVideoWidth,mVideoHeight;
    private ToggleButton playtogglebutton;
    private TextView timeElapsed,timeEnd;
    /**
     * Null until onPrepared creates it, which is why the controls that use it are wired only there
     * and why onStop checks it.
     */
    private CountDownTimer timer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View videoPlayView = inflater.inflate(R.layout.video_play, container, false);
										loading = (ProgressBar) videoPlayView.findViewById(R.id.loading);
										stop = (Button) videoPlayView.findViewById(R.id.stop);
										playtogglebutton=(ToggleButton)videoPlayView.findViewById(R.id.playtogglebutton);
										timeElapsed=(TextView)videoPlayView.findViewById(R.id.timeElapsed);
										timeEnd=(TextView)videoPlayView.findViewById(R.id.timeEnd);
										progressBar=(ProgressBar)videoPlayView.findViewById(R.id.progressBar);
										videoviewer = (MyVideoView) videoPlayView.findViewById(R.id.videoviewer);
                                        // The source is a fixed host prefix joined with
                                        // Utils.getPath_video(); the view prepares it and then
                                        // calls onPrepared.
                                        videoviewer.setVideoURI(Uri.parse("http://www.videohost.example/admin"+Utils.getPath_video()));
										videoviewer.requestFocus();
										videoviewer.setKeepScreenOn(true);
										videoviewer.setOnErrorListener(this);
										videoviewer.setOnPreparedListener(this);
				return videoPlayView;
	}
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as unhandled, so the video view goes on with its own
        // error handling.
        return false;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        // Toggle and stop are wired only now because both paths call timer methods, and the timer
        // does not exist before this callback.
        playtogglebutton.setOnCheckedChangeListener(checkedchangelistener);
        stop.setOnClickListener(stoplistener);
        loading.setVisibility(View.GONE);
        mVideoWidth=mp.getVideoWidth();
        mVideoHeight=mp.getVideoHeight();
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // A zero width or height means the size is not known yet; skipping it keeps the
                // last real size.
                if (width == 0 || height == 0)
                    return;
                mVideoWidth=width;
                mVideoHeight=height;
                // Resizing goes through playMedia(true), which also restarts playback and the
                // timer.
                playMedia(true);
            }
        });

        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // After a seek while paused, such as the rewind in stopMedia, the timer is
                // cancelled again; the elapsed label is refreshed either way.
                if(!mp.isPlaying()) {
                    System.out.println("inside the setOnSeekCompleteListener");
                    playMedia(false);
                }
                System.out.println("inside------ the setOnSeekCompleteListener");
                timeElapsed.setText(countTime(videoviewer.getCurrentPosition()));
            }
        });

        // Clears the player's completion callback, leaving the end of playback to the timer's
        // onFinish.
        mp.setOnCompletionListener(null);

        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The buffered percentage goes to the secondary progress; onTick writes the
                // primary progress as a percentage as well.
                progressBar.setSecondaryProgress(percent);
            }
        });
        int time = videoviewer.getDuration();
        int time_elapsed = videoviewer.getCurrentPosition();
        progressBar.setProgress(time_elapsed);
        // This first timer spans the full duration; playMedia(true) just below replaces it with
        // one for the remaining time.
        timer = newTimer(time);

        timeEnd.setText(countTime(time));
        playMedia(true);
        videoviewer.setBackgroundResource(R.color.transparent);
    }
    private View.OnClickListener stoplistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopMedia();
        }
    };
    private CompoundButton.OnCheckedChangeListener checkedchangelistener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            // The toggle is inverted: checking it pauses and unchecking it resumes.
            if (isChecked) {
                System.out.println("player pause");
                playMedia(false);
            } else {
                System.out.println("player play");
                playMedia(true);
            }
        }
    };

    /**
     * Formats milliseconds as minutes:seconds, with two-digit seconds and no cap on minutes; for
     * 125500, minutes is 125500 / 60000 = 2 and seconds is 5500 / 1000 = 5, giving 2:05.
     */
    public String countTime(int miliseconds) {
        new String();
        int minutes = miliseconds / 60000;
        int seconds = (miliseconds % 60000) / 1000;
        return minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * Ticks every 500 ms over the given time; onFinish stops and rewinds.
     */
    private CountDownTimer newTimer(long time) {
        return new CountDownTimer(time, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeElapsed.setText(countTime(videoviewer.getCurrentPosition()));
                float position = videoviewer.getCurrentPosition();
                float duration = videoviewer.getDuration();
                // Percentage played, using float division; at position 30000 of duration 120000 it
                // sets 25.
                progressBar.setProgress((int) ((position / duration) * 100));
            }

            @Override
            public void onFinish() {
                stopMedia();
            }
        };
    }

    public void playMedia(boolean isplay) {
        System.err.println("height:- " + mVideoHeight);
        System.err.println("width:- " + mVideoWidth);
        if (isplay) {
            // The size is reapplied on every resume, using the last size recorded in onPrepared or
            // in the size-change callback.
            videoviewer.changeVideoSize(mVideoWidth, mVideoHeight);
            videoviewer.start();
            // A new timer counts only what is left of the video, so a resumed video still stops at
            // its end and not part-way through the next loop.
            timer.cancel();
            timer = newTimer(videoviewer.getDuration() - videoviewer.getCurrentPosition());
            timer.start();
        } else {
            // Cancelling keeps a paused video's timer from reaching onFinish and rewinding.
            videoviewer.pause();
            timer.cancel();
        }
    }

    public void stopMedia() {
        if (videoviewer.getCurrentPosition() != 0) {
            // setChecked(true) fires the toggle listener only if the toggle was unchecked, which
            // pauses and cancels the timer; the explicit pause and cancel below cover the case
            // where it was already checked.
            playtogglebutton.setChecked(true);
            videoviewer.pause();
            // The rewind later triggers onSeekComplete, which refreshes the elapsed label once
            // more.
            videoviewer.seekTo(0);
            timer.cancel();
            timeElapsed.setText(countTime(videoviewer.getCurrentPosition()));
            progressBar.setProgress(0);
        }
    }
    @Override
    public void onStop() {
        // stopPlayback releases the player when the fragment stops; the timer is null if the video
        // was never prepared.
        if (videoviewer != null){
            videoviewer.stopPlayback();}
        if (timer != null)
            timer.cancel();
        super.onStop();
    }
}
