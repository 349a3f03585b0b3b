/*
 * Represents a community sound cached in a file named remoteFile under the app's external
 * ringtones directory. prepare downloads that file through CommunityDownloader only when it is
 * missing or empty, and otherwise emits 0f. openInputStream and getDurationMS use the same path,
 * so collect prepare before either of them. Every lookup goes through generateFileFromRemote,
 * which rejects names that escape the directory.
 */
package sounds.robin.com.soundsfw3.model

import android.content.Context
import android.os.Environment
import sounds.robin.com.soundsfw3.community.CommunityApiService
import sounds.robin.com.soundsfw3.community.CommunityDownloader
import sounds.robin.com.soundsfw3.utils.SoundDurations
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

data class RemoteSound(
    val id: String,
    override val name: String,
    val remoteFile: String,
    override val plays: Int,
    val isVoted: Boolean,
    val tags: CommunityApiService.GenerationSource?,
    val isNew: Boolean = false
) : Sound(name, plays) {
    override fun createId(): String = id

    override fun getDurationMS(context: Context): Long {
        val localFile = getLocalFile(context)
        // An empty file counts as absent, and -1 means the duration is unknown.
        if (!localFile.exists() || localFile.length() == 0L) {
            return -1
        }
        // Typed, so Kotlin reads the static field Companion rather than the nested class of that name.
        val durations: SoundDurations.Companion = SoundDurations.Companion
        return durations.getInstance(context.applicationContext).getDuration(localFile)
    }

    fun getLocalFile(context: Context): File {
        return generateFileFromRemote(context, remoteFile)
    }

    override fun openInputStream(context: Context): InputStream {
        val file = generateFileFromRemote(context, remoteFile)
        return FileInputStream(file)
    }

    override fun prepare(context: Context): Flow<Float> {
        val file = generateFileFromRemote(context, remoteFile)
        if (!(file.exists() && file.length() > 0)) {
            // The base address comes from the soundboard.audio system property and is followed by
            // this sound's id, not remoteFile.
            return CommunityDownloader.download(System.getProperty("soundboard.audio", "https://audio-host.example") + "/sounds/monkey/$id", file)
        }
        return flowOf(0f)
    }

    /**
     * For example, remoteFile "../x" resolves above dir, fails the prefix check and throws
     * IllegalArgumentException.
     */
    private fun generateFileFromRemote(context: Context, remoteFile: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES)

        val file = File(dir, remoteFile)
        // If getExternalFilesDir returns null, both paths resolve against the working directory.
        val basePath = (dir ?: File("")).canonicalPath
        val filePath = file.canonicalPath
        // The separator suffix stops a sibling path such as ".../Ringtones2/a" from passing a bare
        // prefix match.
        if (filePath != basePath && !filePath.startsWith(basePath + File.separator)) {
            throw IllegalArgumentException("Invalid remote file name: $remoteFile")
        }
        return file
    }
}
