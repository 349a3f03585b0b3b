/*
 * Gson record holding the name and path of one custom sound.
 */
package sounds.robin.com.soundsfw3.model

import com.google.gson.annotations.Expose

data class FileSoundJson(
    @Expose
    val name: String,
    @Expose
    val filePath: String
)
