/*
 * Wraps a local file as a Sound. Its absolute path is the id, the duration is looked up through
 * SoundDurations by file, and playback opens a plain FileInputStream. prepare emits 0f at once, so
 * the file must already exist before openInputStream is called.
 */
package sounds.robin.com.soundsfw3.model

import android.content.Context
import sounds.robin.com.soundsfw3.utils.SoundDurations
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

data class FileSound(
    override val name: String,
    val file: File
) : Sound(name) {
    /**
     * Two FileSounds for one path share an id even when their names differ.
     */
    override fun createId(): String = file.absolutePath

    override fun getDurationMS(context: Context): Long {
        // Typed, so Kotlin reads the static field Companion rather than the nested class of that name.
        val durations: SoundDurations.Companion = SoundDurations.Companion
        return durations.getInstance(context.applicationContext).getDuration(file)
    }

    override fun openInputStream(context: Context): InputStream {
        return FileInputStream(file)
    }

    override fun prepare(context: Context): Flow<Float> = flowOf(0f)
}
