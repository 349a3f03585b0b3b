/*
 * Measures how long sounds last: raw resources through a SoundPlayer built once per instance, and
 * files through MediaMetadataRetriever. One instance is shared; Companion.getInstance creates it
 * from the first context passed in and returns that same instance afterwards.
 */
package sounds.robin.com.soundsfw3.utils;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.player.SoundPlayer;

import java.io.File;
import java.io.IOException;

public final class SoundDurations {

    private static SoundDurations instance = null;
    public static final Companion Companion = new Companion();
    public static final int CACHE_SIZE = 8;
    private final Context context;
    /**
     * Reused for every raw resource measurement instead of being built per call.
     */
    private final SoundPlayer player;

    /**
     * Opens the resource as a file descriptor and asks the player to prepare it. Returns the
     * player's reported duration, or -1 when no descriptor comes back or preparation fails.
     */
    public final int getRawResourceDuration(int resId) {
        // The descriptor is closed once the player is prepared.
        try (AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resId)) {
            if (descriptor != null) {
                if (player.prepareAsset(descriptor)) {
                    return player.getDuration();
                }
            }
        } catch (IOException ignored) {
        }
        return -1;
    }

    public final long getDuration(File file) {
        try {
            Intrinsics.checkNotNullParameter(file, "file");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, Uri.fromFile(file));
                // The duration comes back as text or null and is parsed as a long; null
                // makes the method return 1.
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Long duration = durationText != null ? Long.parseLong(durationText) : null;
                return duration != null ? duration.longValue() : 1L;
            } finally {
                retriever.release();
            }
        } catch (Throwable thrown) {
            // Any failure, including a malformed number, is rethrown unchecked.
            throw sneakyThrow(thrown);
        }
    }

    public static final class Companion {
        private Companion() {

        }

        public final SoundDurations getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Later calls skip creation, so a different context passed afterwards has no effect.
            if (SoundDurations.getInstance() == null) {
                SoundDurations.setInstance(new SoundDurations(context));
            }
            SoundDurations soundDurations = SoundDurations.getInstance();
            Intrinsics.checkNotNull(soundDurations);
            return soundDurations;
        }
    }

    private SoundDurations(Context context) {
        this.context = context;
        this.player = SoundPlayer.Builder.of(context).build();
    }
    public static final SoundDurations getInstance() {
        return instance;
    }

    public static final void setInstance(SoundDurations soundDurations) {
        instance = soundDurations;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
