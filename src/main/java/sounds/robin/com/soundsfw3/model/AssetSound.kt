/*
 * Wraps a raw app resource as a Sound. The resource id is also its id, the duration comes from the
 * shared SoundDurations instance, and playback reads directly from resources. prepare emits 0f
 * once, because there is nothing to fetch.
 */
package sounds.robin.com.soundsfw3.model

import android.content.Context
import sounds.robin.com.soundsfw3.utils.SoundDurations
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import java.io.InputStream

data class AssetSound(override val name: String, val assetResourceId: Int) :
    Sound(name) {
    override fun createId(): String {
        return assetResourceId.toString()
    }

    override fun getDurationMS(context: Context): Long {
        // Typed, so Kotlin reads the static field Companion rather than the nested class of that name.
        val durations: SoundDurations.Companion = SoundDurations.Companion
        return durations.getInstance(context.applicationContext).getRawResourceDuration(assetResourceId).toLong()
    }

    override fun openInputStream(context: Context): InputStream {
        return context.resources.openRawResource(assetResourceId)
    }

    override fun prepare(context: Context): Flow<Float> = flowOf(0f)
}
