/*
 * Hosts a video ad in a TextureView and forwards playback events to a VideoViewershipListener.
 * setVideoPath builds and prepares a new VponMediaPlayer, while setVponMediaPlayer adopts an
 * existing one. Both paths register the same four player listeners and hand over the current
 * Surface. Playback starts in checkAndPlay only once the surface exists and the player is
 * prepared. onPrepared sizes the texture view from the container width and the video's aspect
 * ratio, and sets the quartile marks. Each rendered frame then updates the progress bar, the
 * "more" button and the one-time quartile callbacks; clicks are routed by view tag.
 */
package com.evrerio.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerio.ads.R;

import java.io.IOException;

import pelvarix.BaseVideoView;
import pelvarix.VideoViewershipListener;
import pelvarix.PelvarixLog;
import pelvarix.VponMediaPlayer;

public class VponVideoView extends BaseVideoView {

    /**
     * The current player; each player listener below and most public methods read it and skip
     * their work while it is null.
     */
    public VponMediaPlayer vponMediaPlayer;

    /**
     * Shows the end screen first, then reports completion unless the player marks completion as
     * already reported.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            PelvarixLog.debug("VponVideoView", "onCompletion invoked!!");

            showCompleteCover();

            if (null != viewershipListener && !vponMediaPlayer.isCompletionReported()) {
                viewershipListener.onVideoComplete();
            }
        }
    };

    /**
     * Forwards only the "what" code to the ad listener; "extra" appears only in the log.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            PelvarixLog.debug("VponVideoView", "onError(" + what + "/" + extra + ") invoked!!");

            if (null != viewershipListener) {
                viewershipListener.onVideoError(what);
            }

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener for it.
            return true;
        }
    };

    /**
     * The two flags belong to this single listener object, which every player attached by this
     * view shares, so buffering start and buffering complete each fire at most once per view.
     */
    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        public boolean bufferingStarted = false;
        public boolean bufferingDone = false;

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            PelvarixLog.debug("VponVideoView", "onBufferingUpdate(" + percent + ") invoked!!");
            if (null != viewershipListener) {

                // Any report below 100 percent counts as buffering having started; only exactly
                // 100 counts as done.
                if (percent == 100) {
                    if (!bufferingDone) {
                        bufferingDone = true;
                        viewershipListener.onBufferingComplete();
                    }
                } else {
                    if (!bufferingStarted) {
                        viewershipListener.onBufferingStart();
                        bufferingStarted = true;
                    }
                }
            }
        }
    };

    /**
     * Runs once the player is prepared: it stores the quartile marks, sets the progress bar range,
     * resizes the video area, and then notifies the listener.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            PelvarixLog.debug("VponVideoView", "onPrepared invoked!!");
            int d = mp.getDuration();
            PelvarixLog.debug("VponVideoView", "vponMediaPlayer.duration : " + d);

            //calculate video threshold
            VponMediaPlayer vponMediaPlayer = (VponMediaPlayer) mp;
            PelvarixLog.debug("VponVideoView", "aspectRatio : " + vponMediaPlayer.getAspectRatio());

            //get video width and height
            PelvarixLog.debug("VponVideoView", "vponMediaPlayer.videoWidth : " + mp.getVideoWidth());
            PelvarixLog.debug("VponVideoView", "vponMediaPlayer.videoHeight : " + mp.getVideoHeight());

            // Integer division in milliseconds: d = 10000 gives 2500, 5000 and 7500. Because the
            // third mark is the first times three, d = 10 gives 2, 5 and 6.
            int firstQuarter = d / 4;
            int secondQuarter = d / 2;
            int thirdQuarter = firstQuarter * 3;
            vponMediaPlayer.setFirstQuartile(firstQuarter);
            vponMediaPlayer.setMidpoint(secondQuarter);
            vponMediaPlayer.setThirdQuartile(thirdQuarter);

            if (null != progressBar) {
                progressBar.setMax(d);
            }

            ViewGroup adContainer = null;
            if (getParent() instanceof ViewGroup) {
                adContainer = (ViewGroup) getParent();
            }

            // The parent's width is the preferred target width; it stays 0 when the parent is not
            // a ViewGroup.
            int maxW = 0;
            if (null != adContainer){
                maxW = adContainer.getWidth();
            }

            int newHeight = 0;

            if (null != textureView) {
                PelvarixLog.debug("VponVideoView", "textureView.getWidth : " + textureView.getWidth());
                PelvarixLog.debug("VponVideoView", "textureView.getHeight : " + textureView.getHeight());
                //layout textureView
                int maxWidth = maxW;
                // A 0 width, such as a parent not yet laid out, falls back to the texture view's
                // own current width.
                if (maxWidth == 0) {
                    maxWidth = textureView.getWidth();
                }
                PelvarixLog.debug("VponVideoView", "maxWidth : " + maxWidth);
                // Height is the width scaled by the player's aspect ratio and truncated. For
                // example, 1000 × 0.5625 gives 562.
                newHeight = (int)(maxWidth * vponMediaPlayer.getAspectRatio());
                PelvarixLog.info("VponVideoView", "newHeight : " + newHeight);

                // Existing params are edited in place and set again so the change is applied.
                // Otherwise new RelativeLayout params place the video below the advertise image.
                if (null != textureView.getLayoutParams()) {
                    textureView.getLayoutParams().width = maxWidth;
                    textureView.getLayoutParams().height = newHeight;
                    textureView.setLayoutParams(textureView.getLayoutParams());
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth, newHeight);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.vpon_inread_advertise);
                    textureView.setLayoutParams(layoutParams);
                }

                textureView.invalidate();
                textureView.forceLayout();

                //layout videoContent
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth, newHeight + getAdHeightInPixel());
                // The whole view is as tall as the video plus the ad strip. For example, a 562 px
                // video with a 100 px strip gives 662 px.
                setLayoutParams(layoutParams);

                invalidate();
                forceLayout();
            }

            // The listener hears onVideoPrepared only after the layout has been updated.
            if (null != VponVideoView.this.viewershipListener) {
                viewershipListener.onVideoPrepared();
            }
        }
    };

    /**
     * Receives every playback, progress, quartile, sound and click event; every call site checks
     * it for null first.
     */
    public VideoViewershipListener viewershipListener = null;

    /**
     * Created from the TextureView's SurfaceTexture when it becomes available, and cleared when it
     * is destroyed. Any player attached later is given it.
     */
    public Surface surface = null;

    /**
     * One of the two conditions checkAndPlay needs before it starts or resumes playback.
     */
    public boolean surfaceReady = false;

    public UserInteractionHandler clickHandler = new UserInteractionHandler();

    public VponVideoView(Context context) {
        super(context);
    }

    public VponVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VponVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VponMediaPlayer getVponMediaPlayer() {
        return vponMediaPlayer;
    }

    /**
     * Hides the "more" button and shows the completion overlay; used both on completion and when
     * adopting a finished player.
     */
    public final void showCompleteCover() {
        if (null != moreButton) {
            moreButton.setVisibility(View.INVISIBLE);
        }

        if (null != completeCover) {
            completeCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only while the player is actually playing, so onVideoPause fires only on a real pause.
     */
    public void pauseVideo() {
        if (null != vponMediaPlayer && vponMediaPlayer.isPlaying()) {
            vponMediaPlayer.pause();

            if (null != viewershipListener) {
                viewershipListener.onVideoPause();
            }
        }
    }

    /**
     * A completed player is never resumed here; replay goes through restartPlayback instead.
     */
    public void resumeVideo() {
        if (null != vponMediaPlayer && !vponMediaPlayer.isCompleted()) {
            vponMediaPlayer.resume();

            if (null != viewershipListener) {
                viewershipListener.onVideoResume();
            }
        }
    }

    /**
     * Hides the completion overlay with GONE, so it takes no layout space during replay, before
     * the player restarts.
     */
    public final void restartPlayback() {
        if (null != completeCover && completeCover.getVisibility() == VISIBLE) {
            //dismiss complete screen
            completeCover.setVisibility(View.GONE);
        }

        if (null != vponMediaPlayer) {
            vponMediaPlayer.restart();
        }

        // onVideoReplay is sent whether or not a player is attached.
        if (null != viewershipListener) {
            viewershipListener.onVideoReplay();
        }
    }

    public void setVideoPath(String videoUrl) throws IOException {
        // Each call builds a new player and releases the one before. All listeners are registered
        // before prepareAsync so onPrepared cannot be missed.
        if (null != vponMediaPlayer) {
            vponMediaPlayer.release();
        }
        vponMediaPlayer = new VponMediaPlayer();
        vponMediaPlayer.setDataSource(videoUrl);
        vponMediaPlayer.setOnPreparedListener(preparedListener);
        vponMediaPlayer.setOnErrorListener(errorListener);
        vponMediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        vponMediaPlayer.setOnCompletionListener(completionListener);
        // A surface that already exists is given to the new player at once.
        if (null != surface && surface.isValid()) {
            vponMediaPlayer.setSurface(surface);
        }
        vponMediaPlayer.prepareAsync();
    }

    public void setVideoViewershipListener(VideoViewershipListener viewershipListener) {
        this.viewershipListener = viewershipListener;
    }

    /**
     * Adopts a player that already exists, for example one carried over from another view, and
     * continues it where it stands. A null argument is ignored.
     */
    public void setVponMediaPlayer(VponMediaPlayer newVponMediaPlayer) {

        if (null != newVponMediaPlayer) {

            vponMediaPlayer = newVponMediaPlayer;

            vponMediaPlayer.setOnPreparedListener(preparedListener);
            vponMediaPlayer.setOnErrorListener(errorListener);
            vponMediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            vponMediaPlayer.setOnCompletionListener(completionListener);

            if (null != surface && surface.isValid()) {
                vponMediaPlayer.setSurface(surface);
            }

            // Re-applies the player's own mute state, which also syncs the audio button icon and
            // sends onMute or onUnmute to the listener.
            applySoundState(!vponMediaPlayer.isMuted());

            if (null != progressBar) {
                progressBar.setMax(vponMediaPlayer.getDuration());
            }

            //check if playback is completed
            if (vponMediaPlayer.isCompleted()) {
                //seek to end
                vponMediaPlayer.seekTo(vponMediaPlayer.getDuration());

                //show complete screen
                showCompleteCover();
            } else {
                // An unfinished player is resumed right away, without waiting for checkAndPlay's
                // surface and prepared checks.
                vponMediaPlayer.resume();
            }
        }
    }

    /**
     * Starts or resumes playback only when both the surface is ready and the player is prepared.
     * It is called from onSurfaceTextureAvailable.
     */
    public void checkAndPlay() {

        // the surface may become available before a player is set
        if (null == vponMediaPlayer) {
            return;
        }

        PelvarixLog.debug("VponVideoView", "checkAndPlay : (" + surfaceReady + "/" + vponMediaPlayer.isPrepared() + ") invoked!!");

        // If either condition is missing, nothing happens; a later call must retry.
        if (surfaceReady && vponMediaPlayer.isPrepared()) {

            //check if playback is completed
            if (vponMediaPlayer.isCompleted()) {

                //seek to end
                vponMediaPlayer.seekTo(vponMediaPlayer.getDuration());
            } else {

                //check if video is paused
                if (!vponMediaPlayer.isPlaying()) {

                    // A paused player is resumed and reported as a resume. Otherwise playback
                    // begins with start() and is reported as the first start.
                    if (vponMediaPlayer.isPaused()) {
                        vponMediaPlayer.resume();

                        if (null != viewershipListener) {
                            viewershipListener.onVideoResume();
                        }
                    } else {
                        //start vpon video
                        vponMediaPlayer.start();

                        if (null != viewershipListener) {
                            PelvarixLog.debug("VponVideoView", "vponMediaPlayer.isPlaying ? " + vponMediaPlayer.isPlaying());
                            // Volume is reported as 0.0 when muted and 1.0 otherwise, together
                            // with the duration in milliseconds.
                            viewershipListener.onVideoStart(vponMediaPlayer.getDuration(), vponMediaPlayer.isMuted() ? 0.0F : 1.0F);
                        }
                    }

                }

            }
        }
    }

    /**
     * Delegates to the player and does nothing when no player is set.
     */
    public void reportThresholdOne() {

        if (null != vponMediaPlayer) {
            vponMediaPlayer.reportThresholdOne();
        }
    }

    @Override
    public void initViews() {

        PelvarixLog.debug("VponVideoView", "init invoked!!");

        setContentDescription("VponVideoView");

        textureView = (TextureView) findViewById(R.id.vpon_inread_video_content);
        // Surface readiness, and so the start of playback, depends on this callback being
        // installed.
        textureView.setSurfaceTextureListener(new SurfaceCallback());

        moreButton = (Button) findViewById(R.id.btn_more);
        audioSwitcherButton = (Button) findViewById(R.id.btn_audioSwitcher);
        restoreButton = (Button) findViewById(R.id.btn_restore);
        restoreCompleteButton = (Button) findViewById(R.id.btn_restore_complete);

        progressBar = (ProgressBar) findViewById(R.id.vpon_inread_progressBar);
        advertiseImage = (ImageView) findViewById(R.id.vpon_inread_advertise);
        logoImage = (ImageView) findViewById(R.id.vpon_inread_logo);

        completeCover = (View) findViewById(R.id.vpon_inread_complete_cover);

        replayPanel = (View) findViewById(R.id.replay_panel);
        learnMorePanel = (View) findViewById(R.id.learn_more_panel);
        replayImage = (ImageView) findViewById(R.id.ic_vpon_inread_replay);
        learnMoreImage = (ImageView) findViewById(R.id.ic_vpon_inread_learnmore);
        replayLabel = (TextView) findViewById(R.id.label_vpon_inread_replay);
        learnMoreLabel = (TextView) findViewById(R.id.label_vpon_inread_learnmore);

        if (null != audioSwitcherButton) {

            audioSwitcherButton.setOnClickListener(clickHandler);
        }

        if (null != moreButton){

            moreButton.setOnClickListener(clickHandler);
        }

        if (null != replayPanel) {

            replayPanel.setOnClickListener(clickHandler);
        }

        if (null != learnMorePanel) {

            learnMorePanel.setOnClickListener(clickHandler);
        }

        if (null != textureView) {

            textureView.setOnClickListener(clickHandler);
        }

        if (null != restoreButton) {

            restoreButton.setOnClickListener(clickHandler);
        }

        if (null != restoreCompleteButton) {

            restoreCompleteButton.setOnClickListener(clickHandler);
        }


    }

    /**
     * Replaces the texture view's layout params, ignoring a null argument or a missing texture
     * view.
     */
    public void setTextureLayoutParams(RelativeLayout.LayoutParams layoutParams) {

        if (null != textureView) {

            if (null != layoutParams) {

                textureView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Connects the TextureView's surface lifecycle to the player. Per-frame updates drive progress
     * and quartile tracking.
     */
    public class SurfaceCallback implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            PelvarixLog.debug("InnerVideoViewListener", ">>>>>onSurfaceTextureAvailable(" + width + "/" + height + ") invoked!!");
            // The surface is kept even without a player, so a player set later is given it.
            // surfaceReady is still set, so a later checkAndPlay can proceed once both are ready.
            surface = new Surface(surfaceTexture);
            // The surface is attached to the current player at once when there is one.
            if (null != vponMediaPlayer) {
                vponMediaPlayer.setSurface(surface);
            }else{
                PelvarixLog.error("InnerVideoViewListener", "vponMediaPlayer is null!!!");
            }

            surfaceReady = true;

            checkAndPlay();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            PelvarixLog.debug("InnerVideoViewListener", "onSurfaceTextureSizeChanged(" + width + "/" + height + ") invoked!!");

        }

        /**
         * Drops the Surface reference so later calls to setVideoPath or setVponMediaPlayer do not
         * hand it to a new player.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            PelvarixLog.debug("InnerVideoViewListener", ">>>>>onSurfaceTextureDestroyed invoked!!");

            //Release the surface
            surface = null;

            return false;
        }

        /**
         * Called for each new frame. Work is done only while a player and a listener are both set
         * and the player is playing, so tracking stops while paused.
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            if (null != vponMediaPlayer && null != viewershipListener) {
                if (vponMediaPlayer.isPlaying()) {
                    int currentPosition = vponMediaPlayer.getCurrentPosition();

                    //update progress bar
                    if (null != progressBar) {
                        progressBar.setProgress(currentPosition);
                    }

                    //show the more button after three seconds
                    if (null != moreButton) {
                        // currentPosition is in milliseconds, so the button appears on the first
                        // frame past 3 seconds, unless playback has completed.
                        if (moreButton.getVisibility() != View.VISIBLE && currentPosition > 3000 && !vponMediaPlayer.isCompleted()) {
                            moreButton.setVisibility(VISIBLE);
                        }
                    }

                    viewershipListener.onProgress(currentPosition);

                    //check ad track thresholds
                    if (currentPosition > vponMediaPlayer.getFirstQuartile() && !vponMediaPlayer.isFirstQuartileReported()) {
                        // Each threshold is crossed only when strictly exceeded, and its flag is
                        // set before the callback so it fires once per player. With d = 10000,
                        // onFirstQuartile fires at the first frame past 2500.
                        vponMediaPlayer.setFirstQuartileReported(true);
                        viewershipListener.onFirstQuartile();
                    }
                    if (currentPosition > vponMediaPlayer.getMidpoint() && !vponMediaPlayer.isMidpointReported()) {
                        vponMediaPlayer.setMidpointReported(true);
                        viewershipListener.onMidpoint();
                    }
                    if (currentPosition > vponMediaPlayer.getThirdQuartile() && !vponMediaPlayer.isThirdQuartileReported()) {
                        vponMediaPlayer.setThirdQuartileReported(true);
                        viewershipListener.onThirdQuartile();
                    }
                }

            }
        }
    }

    /**
     * isSound true means unmuted. The method sets the player's mute flag, picks the matching
     * button icon, and tells the listener; each step is skipped when its target is null.
     */
    public final void applySoundState(boolean isSound) {
        PelvarixLog.debug("VponVideoView", "enableSound(" + isSound + ") invoked!!");

        //update media player
        if (null != vponMediaPlayer) {
            vponMediaPlayer.setMuted(!isSound);
        }

        //update ui
        if (null != audioSwitcherButton) {
            // The icon shows the new state: "mute" when sound is off, "unmute" when it is on.
            if (!isSound) {

                audioSwitcherButton.setBackground(getResources().getDrawable(R.mipmap.mute));
            } else {
                audioSwitcherButton.setBackground(getResources().getDrawable(R.mipmap.unmute));
            }
        }

        if (null != viewershipListener) {
            if (isSound) {
                viewershipListener.onUnmute();
            } else {
                viewershipListener.onMute();
            }
        }
    }

    /**
     * One shared click handler for every control; it chooses the action by the String tag on the
     * clicked view, and ignores views without a tag.
     */
    public class UserInteractionHandler implements OnClickListener {
        @Override
        public void onClick(View v) {

            String tag = (String)v.getTag();

            if (null != tag) {
                PelvarixLog.debug("UserInterActiveHandler", "tag invoked : " + tag);

                switch (tag) {
                    case "audioSwitcher":
                        if (null != vponMediaPlayer) {

                            // Passing the current mute flag as isSound toggles the sound. A muted
                            // player gets isSound true and is unmuted, and the other way round.
                            applySoundState(vponMediaPlayer.isMuted());
                        }

                        break;
                    case "vpon_video_content":

                        if (null != viewershipListener) viewershipListener.onVideoClick();

                        break;
                    case "learnMore":

                        if (null != viewershipListener) viewershipListener.onLearnMore();

                        break;

                    case "replay":

                        //restart playback
                        restartPlayback();

                        break;
                    case "restore":
                    // Both restore tags lead to the same onRestore callback.
                    case "restoreComplete":

                        if (null != viewershipListener) viewershipListener.onRestore();

                        break;
                }
            }
        }
    }
}
