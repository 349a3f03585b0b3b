/*
 * Gson model for the list of user-added sounds, one FileSoundJson each.
 */
package sounds.robin.com.soundsfw3.model

import com.google.gson.annotations.Expose

data class CustomSoundsJson(
    @Expose
    val sounds: List<FileSoundJson>
)
