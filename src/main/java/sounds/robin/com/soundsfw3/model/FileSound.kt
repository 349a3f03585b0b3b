package sounds.robin.com.soundsfw3.model

import android.content.Context
import sounds.robin.com.soundsfw3.utils.SoundDurations
import W6.f_2
import W6.h_2
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * A sound backed by a local file; its absolute path serves as the id.
 */
data class FileSound(
    override val name: String,
    val file: File
) : Sound(name) {
    override fun createId(): String = file.absolutePath

    override fun getDurationMS(context: Context): Long {
        return SoundDurations.get(context.applicationContext).fileDurationMS(file)
    }

    override fun openInputStream(context: Context): InputStream {
        // Throws FileNotFoundException if the file has been removed since it was listed.
        return FileInputStream(file)
    }

    override fun prepare(context: Context): f_2 = h_2.A(0f)
}
