/*
 * Settings for one MIDI pad; only padId is required, and the other fields default to unset or
 * blue.
 */
package sounds.robin.com.soundsfw3.model

import android.graphics.Color
import android.net.Uri

data class MidiPadConfig(
    val padId: Int,
    val soundUri: Uri? = null,
    val padLabel: String? = null,
    val padColor: Int = Color.BLUE, // Default color, e.g., blue
)
