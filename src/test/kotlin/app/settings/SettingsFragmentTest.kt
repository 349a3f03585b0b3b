/*
 * Tests SettingsFragment hosted by a plain FragmentActivity: the dark-mode switch, the rate button
 * and the feedback button. Dark mode is saved under dark_mode in theme_preferences and applied
 * through AppCompatDelegate's default night mode. That mode is process-wide, so resetNightMode
 * returns it to following the system after every test. The rate and feedback cases check the
 * intents the fragment starts, using Robolectric's record of started activities.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import sounds.robin.com.soundsfw3.R

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("theme_preferences", Context.MODE_PRIVATE)

    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    // A FragmentActivity host: under an AppCompat host setDefaultNightMode recreates the activity
    // too, and Robolectric's controller cannot run the two recreations back to back.
    private fun startSettings(): Pair<ActivityController<FragmentActivity>, View> {
        // commitNow adds the fragment at once, so its view exists when settingsView reads it.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SettingsFragment(), "settings").commitNow()
        return controller to settingsView(controller)
    }

    /**
     * The fragment is looked up by tag on every call, because a recreation replaces both the
     * fragment and its view.
     */
    private fun settingsView(controller: ActivityController<FragmentActivity>) =
        controller.get().supportFragmentManager.findFragmentByTag("settings")!!.requireView()

    @Test
    fun darkModeSwitchSavesTheSettingSetsNightModeAndIsReadBackAfterARestart() {
        val (controller, view) = startSettings()
        val switch = view.findViewById<SwitchMaterial>(R.id.dark_mode_switch)
        // With dark_mode unset the switch starts off and the light icon is selected.
        assertFalse(switch.isChecked)
        assertTrue(view.findViewById<ImageView>(R.id.settings_light_icon).isSelected)

        // isPressed marks the change as a user touch; as shown below, a change without it saves
        // nothing.
        switch.isPressed = true
        switch.performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(prefs.getBoolean("dark_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The activity was recreated and its settings screen shows the new setting.
        assertTrue(settingsView(controller).findViewById<SwitchMaterial>(R.id.dark_mode_switch).isChecked)

        // A restart: a new screen shows the saved setting and clears the pending flag.
        val (_, restarted) = startSettings()
        val restartedSwitch = restarted.findViewById<SwitchMaterial>(R.id.dark_mode_switch)
        assertTrue(restartedSwitch.isChecked)
        assertTrue(restarted.findViewById<ImageView>(R.id.settings_dark_icon).isSelected)
        assertFalse(restarted.findViewById<ImageView>(R.id.settings_light_icon).isSelected)
        // The default is true, so only a stored false passes; that proves the flag was written,
        // not just missing.
        assertFalse(prefs.getBoolean("theme_change_pending", true))

        // A change that is not a user touch saves nothing.
        restartedSwitch.isChecked = false
        // Still true although the switch is now off, because the new switch was not pressed.
        assertTrue(prefs.getBoolean("dark_mode", false))

        // Checked first so that the click flips it to off.
        restartedSwitch.isChecked = true
        restartedSwitch.isPressed = true
        restartedSwitch.performClick()
        // Default true again: only a written false passes.
        assertFalse(prefs.getBoolean("dark_mode", true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun rateOpensTheMarketAndFallsBackToTheWebAddressWhenNoStoreAppIsThere() {
        val (controller, view) = startSettings()
        val activity = controller.get()
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}"))
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${app.packageName}"))
        // With checkActivities on, startActivity throws when nothing resolves the intent. At first
        // only a browser handles the web address, so the market intent must fail.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(web, handler("browser"))

        view.findViewById<View>(R.id.rate_button).performClick()
        // With no store handler, the web address is what gets started.
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)

        // Once a store handler exists, the market URI is started instead.
        shadowOf(app.packageManager).addResolveInfoForIntent(market, handler("store"))
        view.findViewById<View>(R.id.rate_button).performClick()
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun feedbackStartsTheMailChooser() {
        val (controller, view) = startSettings()
        val activity = controller.get()
        view.findViewById<View>(R.id.feedback_button).performClick()

        // The mail intent arrives wrapped in a chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The recipient is the scheme-specific part of the mailto URI.
        assertEquals("feedback@support.example", mail.data!!.schemeSpecificPart)
        assertEquals("I have a suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    /**
     * A minimal ResolveInfo with a made-up package and activity, enough for the intent to resolve.
     */
    private fun handler(name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "org.example.$name"; this.name = "$name.Main" }
    }
}
