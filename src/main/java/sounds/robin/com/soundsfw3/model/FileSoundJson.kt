package sounds.robin.com.soundsfw3.model

import X5.a_2

/**
 * Persisted form of a FileSound, storing the path as text.
 */
data class FileSoundJson(
    @a_2
    val name: String,
    @a_2
    val filePath: String
)
