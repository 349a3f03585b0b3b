package sounds.robin.com.soundsfw3.model

import android.net.Uri

data class MidiPadConfig(
    val padId: Int,
    val soundUri: Uri? = null,
    val padLabel: String? = null,
    val padColor: Int = -0xffff01, // Default color, e.g., blue
)
