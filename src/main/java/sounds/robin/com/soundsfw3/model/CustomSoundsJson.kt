package sounds.robin.com.soundsfw3.model

import X5.a_2

/**
 * Wrapper for the saved list of custom sounds.
 */
data class CustomSoundsJson(
    @a_2
    val sounds: List<FileSoundJson>
)
