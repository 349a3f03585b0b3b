/*
 * Plays a Sound through one shared MediaPlayer and reports progress as a percentage from a
 * background thread, plus a callback when playback ends naturally. play picks playAsset or
 * playFile by Sound subtype; both open a descriptor, reset and prepare the player through
 * prepareDescriptor, then call start(), which launches the progress thread. The started flag,
 * currentSound and progressThread are shared state: stop(), natural completion and release() clear
 * them, and asking to play the sound that is already playing rewinds it instead of reloading.
 * Instances come from Builder.of(context).build(), and release() must be the last call.
 */
package app.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import logging.AppLogger;
import sounds.robin.com.soundsfw3.model.AssetSound;
import sounds.robin.com.soundsfw3.model.FileSound;
import sounds.robin.com.soundsfw3.model.RemoteSound;
import sounds.robin.com.soundsfw3.model.Sound;

public class SoundPlayer {

    public interface ProgressListener {

        /**
         * Called about every 50 ms from the background progress thread, not the caller's thread,
         * and once with 100 from the completion callback.
         */
        void onProgress(float percent);
    }

    public interface CompletionListener {

        /**
         * Fires only after playback reaches its natural end; stop() does not call it.
         */
        void onFinished();
    }

    public static class Builder {

        private Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder of(Context context) {
            return new Builder(context);
        }

        public SoundPlayer build() {
            return new SoundPlayer(context);
        }
    }

    /**
     * Set only after mediaPlayer.start() succeeds and cleared by stop() and completion, so
     * isPlaying() is true even before the player itself reports playing.
     */
    private boolean started;
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Compared by reference, so an equal but distinct Sound object is always reloaded from
     * scratch.
     */
    private Sound currentSound = null;
    private ProgressListener progressListener;
    private CompletionListener completionListener;
    /**
     * Null whenever no tracking is running; startProgressTracking only creates a thread while this
     * is null, so stopProgressTracking must reset it.
     */
    private Thread progressThread;

    private SoundPlayer(Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();

        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPlayback();
            }
        });
    }

    /**
     * started is cleared first so listeners that call isPlaying() see playback as over; the final
     * 100 guarantees a full bar even if the last poll reported less.
     */
    private void finishPlayback() {
        this.started = false;
        if(this.progressListener != null) {
            this.progressListener.onProgress(100);
        }
        if(this.completionListener != null) {
            this.completionListener.onFinished();
        }
        stopProgressTracking();
    }

    // Reports the playback position as a percentage every 50 ms until interrupted
    private void startProgressTracking() {
        // Keeps a single tracker per playback; a second start while one exists only logs.
        if(this.progressThread == null) {
            this.progressThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            if (progressListener != null) {
                                // The float casts avoid integer division: position 1500 ms of 6000
                                // ms gives 0.25 × 100 = 25.0 rather than 0.
                                progressListener.onProgress(((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration()) * 100);
                            } else {
                                AppLogger.getInstance().log("acme_internal_mediaplayer", "Progress listener is null");
                            }
                            Thread.sleep(50);
                        }
                    } catch(InterruptedException e) {
                        // Interrupting during sleep ends the loop here; an interrupt during
                        // onProgress sets the flag, so the next sleep throws at once.
                        return;
                    }
                }
            });
            this.progressThread.start();
        } else {
            AppLogger.getInstance().log("acme_internal_mediaplayer", "Wanted to start tracking, thread is not null");
        }
    }

    private void stopProgressTracking() {
        if(this.progressThread != null && this.progressThread.isAlive()) {
            this.progressThread.interrupt();
        }
        // Cleared even if the thread had already died, so the next start() can create a fresh
        // tracker.
        this.progressThread = null;
    }

    public int getDuration() {
        return this.mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        // True as soon as start() succeeds, even before the player itself reports playing.
        return started || this.mediaPlayer.isPlaying();
    }

    public boolean prepareAsset(AssetFileDescriptor fileDescriptor) {
        // Stopping first clears started and the tracker before reset() discards the current
        // playback.
        if(isPlaying()) {
            stop();
        }
        try {
            // reset() returns the player to idle so setDataSource is legal whatever state it was
            // in.
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
            // Synchronous prepare; I/O or state failures become a false result instead of an
            // exception.
            this.mediaPlayer.prepare();
            return true;
        } catch(IOException e) {
            return false;
        } catch(IllegalStateException e) {
            return false;
        }
    }

    public boolean prepareDescriptor(FileDescriptor fileDescriptor, Long offset, Long length) {
        if(isPlaying()) {
            stop();
        }
        try {
            this.mediaPlayer.reset();

            // Both values are needed to play a slice; if either is null the whole descriptor is
            // used.
            if(offset != null && length != null) {
                this.mediaPlayer.setDataSource(fileDescriptor, offset, length);
            } else {
                this.mediaPlayer.setDataSource(fileDescriptor);
            }

            this.mediaPlayer.prepare();
            return true;
        } catch(IOException e) {
            return false;
        } catch(IllegalStateException e) {
            return false;
        }
    }

    /**
     * Any other Sound subtype is ignored and nothing plays.
     */
    public void play(Sound sound, ProgressListener progressListener) {
        if(sound instanceof AssetSound) {
            playAsset((AssetSound) sound, progressListener);
        } else if(sound instanceof FileSound) {
            playFile(sound, ((FileSound) sound).getFile(), progressListener);
        } else if(sound instanceof RemoteSound) {
            playFile(sound, ((RemoteSound) sound).getLocalFile(this.context), progressListener);
        }
    }

    public void playFile(Sound sound, File file, ProgressListener progressListener) {
        setProgressListener(progressListener);
        if(this.currentSound == null || this.currentSound != sound || !isPlaying()) { // Check for different sound
            this.currentSound = sound;
            // The player keeps its own copy of the descriptor once it is prepared, so the stream is
            // closed right after.
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                FileDescriptor fileDescriptor = fileInputStream.getFD();
                // If preparing fails, or the file cannot be opened, the method returns without
                // playing and without reporting the failure.
                if(fileDescriptor != null && prepareDescriptor(fileDescriptor, null, null)) { // Prepare sound
                    start();
                }
            } catch(IOException ignored) {
            }
        } else { // Same sound & is playing -> rewind the sound
            // Same object still playing, so playback restarts from the beginning instead of
            // reopening the file.
            this.mediaPlayer.seekTo(0);
            if(!isPlaying()) { // Playing is paused, continue with play
                start();
            }
        }
    }

    public void playAsset(AssetSound sound, ProgressListener progressListener) {
        setProgressListener(progressListener);
        if(this.currentSound == null || sound != this.currentSound || !isPlaying()) { // Check for different sound
            this.currentSound = sound;
            if(isPlaying()) {
                stop();
            }
            // Raw resources give a descriptor into the package file, so the start offset and
            // declared length select just this sound. It is closed once the player is prepared.
            try (AssetFileDescriptor fileDescriptor = this.context.getResources().openRawResourceFd(sound.getAssetResourceId())) {
                if(fileDescriptor != null && prepareDescriptor(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getDeclaredLength())) {
                    start();
                }
            } catch(IOException ignored) {
            }
        } else { // Same sound & is playing -> rewind the sound
            this.mediaPlayer.seekTo(0);
            if(!isPlaying()) { // Playing is paused, continue with play
                start();
            }
        }
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Returns false when mediaPlayer.start() throws, for example if the player was never prepared,
     * and makes sure no tracker keeps running.
     */
    public boolean start() {
        // Calling start() while already playing is a no-op that returns true.
        if(!isPlaying()) {
            try {
                this.mediaPlayer.start();
                this.started = true;
                startProgressTracking();
                return true;
            } catch(Exception e) {
                stopProgressTracking();
                return false;
            }
        }
        return true;
    }

    // Frees the native player; this SoundPlayer is not used again afterwards.
    public void release() {
        // Stopping first halts the tracker thread so it no longer polls the player once it is
        // released.
        stop();
        this.mediaPlayer.release();
    }

    public void stop() {
        // After a natural completion started is already false and the player is not playing, so
        // this does nothing.
        if(isPlaying()) {
            this.started = false;
            // A stopped MediaPlayer must be prepared again before start(); the play methods do
            // that through reset() and prepare().
            this.mediaPlayer.stop();
            stopProgressTracking();
        }
    }
}
