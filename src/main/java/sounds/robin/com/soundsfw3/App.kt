/*
 * The application: before the first screen it loads the sound catalogue and applies the dark mode
 * the settings screen saved.
 */
package sounds.robin.com.soundsfw3

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import sounds.robin.com.soundsfw3.manager.SoundManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        SoundManager.INSTANCE.init(this)
        val darkMode = getSharedPreferences("theme_preferences", MODE_PRIVATE).getBoolean("dark_mode", false)
        AppCompatDelegate.setDefaultNightMode(
            if (darkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
