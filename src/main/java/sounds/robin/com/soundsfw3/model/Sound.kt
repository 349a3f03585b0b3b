package sounds.robin.com.soundsfw3.model

import android.content.Context
import kotlinx.coroutines.flow.Flow
import java.io.InputStream

/**
 * Base of every sound the app lists and plays: bundled (AssetSound), the user's own (FileSound)
 * and community ones (RemoteSound). prepare emits progress from 0 to 1 until the sound is ready
 * to play.
 */
abstract class Sound(open val name: String, open val plays: Int = 0) {
    abstract fun createId(): String

    abstract fun getDurationMS(context: Context): Long

    abstract fun openInputStream(context: Context): InputStream

    abstract fun prepare(context: Context): Flow<Float>
}
