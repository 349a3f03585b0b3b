/*
 * The main screen: a tab per board (local sounds, community, pads, store, settings) on
 * SoundTabLayout, a side menu that lists the same tabs, and a button that opens the create screen.
 * It also carries out what the sound dialogs ask for (ringtone, notification sound, open, refresh
 * after delete, remove with undo), shows snackbars, keeps the community tab's unread badge and
 * registers for push messages. An intent from createIntent opens the tab it names.
 */
package sounds.robin.com.soundsfw3

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.PadAdapter
import app.settings.LocalBoardFragment
import app.settings.SettingsFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import items.DrawerItem
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import pad.editor.MidiPadFragment
import sounds.robin.com.soundsfw3.community.CommunityFragment
import sounds.robin.com.soundsfw3.community.CommunityViewModel
import sounds.robin.com.soundsfw3.community.NotificationTokenManager
import sounds.robin.com.soundsfw3.create.CreateSoundDialogActivity
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.AssetSound
import sounds.robin.com.soundsfw3.model.FileSound
import sounds.robin.com.soundsfw3.model.RemoteSound
import sounds.robin.com.soundsfw3.model.Sound
import sounds.robin.com.soundsfw3.store.SoundStoreFragment
import sounds.robin.com.soundsfw3.views.SoundTabLayout
import java.io.File

class MainActivity : AppCompatActivity() {

    companion object {
        /** The extra that names the tab to open; push messages carry the same key. */
        const val EXTRA_TAB_INDEX = "OpenTabIndexNotification"
        const val TAB_SOUNDS = 0
        const val TAB_COMMUNITY = 1
        const val TAB_PADS = 2
        const val TAB_STORE = 3
        const val TAB_SETTINGS = 4
        private const val STATE_TAB = "selected_tab"

        fun createIntent(context: Context, tabIndex: Int?): Intent =
            Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                if (tabIndex != null) {
                    putExtra(EXTRA_TAB_INDEX, tabIndex)
                }
            }
    }

    val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            Log.d("MainActivity", "Notification permission granted: $granted")
        }

    private val communityViewModel: CommunityViewModel by viewModels()

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var tabLayout: SoundTabLayout
    private lateinit var snackbarContainer: View

    private val tabTitles = intArrayOf(R.string.tab_sounds, R.string.tab_community, R.string.tab_pads, R.string.tab_store, R.string.tab_settings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        drawerLayout = findViewById(R.id.drawer_layout)
        tabLayout = findViewById(R.id.tab_layout)
        snackbarContainer = findViewById(R.id.frm_snackbar_container)

        tabTitles.forEach { title -> tabLayout.addTab(tabLayout.newTab().setText(title), false) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) = showTab(tab.position)
        })

        val drawerList = findViewById<RecyclerView>(R.id.lst_drawer)
        drawerList.layoutManager = LinearLayoutManager(this)
        drawerList.adapter = PadAdapter(this, mapOf(DrawerItem::class.java to R.layout.item_drawer), tabTitles.mapIndexed { index, title ->
            DrawerItem(getString(title)) {
                selectTab(index)
                drawerLayout.closeDrawer(GravityCompat.START)
            }
        })

        findViewById<View>(R.id.btn_create_sound).setOnClickListener {
            startActivity(Intent(this, CreateSoundDialogActivity::class.java))
        }

        // After a recreate (e.g. the dark mode switch) the tab shown before comes back; otherwise
        // the tab the intent names.
        selectTab(savedInstanceState?.getInt(STATE_TAB) ?: intent.getIntExtra(EXTRA_TAB_INDEX, TAB_SOUNDS))

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                communityViewModel.badgeCountFlow
                    .catch { e -> Log.e("MainActivity", "Badge count failed", e) }
                    .collect { badge ->
                        val tab = tabLayout.getTabAt(TAB_COMMUNITY) ?: return@collect
                        if (badge.number > 0) {
                            tab.orCreateBadge.number = badge.number
                        } else {
                            tab.removeBadge()
                        }
                    }
            }
        }

        NotificationTokenManager.registerToken()
        NotificationTokenManager.ensurePermission(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.hasExtra(EXTRA_TAB_INDEX)) {
            selectTab(intent.getIntExtra(EXTRA_TAB_INDEX, TAB_SOUNDS))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_TAB, tabLayout.selectedTabPosition)
    }

    private fun selectTab(index: Int) {
        val tab = tabLayout.getTabAt(index) ?: tabLayout.getTabAt(TAB_SOUNDS)
        tab?.select()
    }

    private fun showTab(index: Int) {
        val tag = "tab_$index"
        if (index == TAB_COMMUNITY) {
            communityViewModel.markAllSeen()
        }
        if (supportFragmentManager.findFragmentById(R.id.fragment_container)?.tag == tag) {
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, createTabFragment(index), tag)
            .commit()
    }

    private fun createTabFragment(index: Int): Fragment = when (index) {
        TAB_COMMUNITY -> CommunityFragment()
        TAB_PADS -> MidiPadFragment()
        TAB_STORE -> SoundStoreFragment()
        TAB_SETTINGS -> SettingsFragment()
        else -> LocalBoardFragment()
    }

    fun openMenu() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    /** A snackbar in the app's colours. */
    fun showSnackbar(message: String, duration: Int) {
        Snackbar.make(snackbarContainer, message, duration)
            .setBackgroundTint(getColor(R.color.primary_variant))
            .setTextColor(getColor(R.color.on_primary))
            .show()
    }

    /** A snackbar as the Material theme draws it. */

    fun showSnackbarWithDefaults(message: String, duration: Int) {
        Snackbar.make(snackbarContainer, message, duration).show()
    }

    /** The action the rewarded ad unlocks: the sound becomes the phone's ringtone. */
    fun setAsRingtone(sound: Sound) {
        setAsDefaultSound(sound, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, R.string.msg_set_as_ringtone)
    }

    fun setAsNotification(sound: Sound) {
        setAsDefaultSound(sound, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, R.string.msg_set_as_notification)
    }

    /**
     * Opens the sound in another app; the app is given permission to read and write its copy.
     */
    fun openSoundWithPermissionCheck(sound: Sound) {
        val uri = exportSound(sound, Environment.DIRECTORY_MUSIC)
        val intent = Intent(Intent.ACTION_EDIT)
            .setDataAndType(uri, "audio/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (intent.resolveActivity(packageManager) == null) {
            showSnackbarWithDefaults(getString(R.string.msg_no_app_for_sound), Snackbar.LENGTH_LONG)
            return
        }
        startActivity(Intent.createChooser(intent, sound.name))
    }

    /** Called once a user sound is deleted: the local board reads the sounds again. */
    fun onSoundDeleted(sound: Sound) {
        Log.d("MainActivity", "Sound ${sound.name} deleted, refreshing the board")
        (supportFragmentManager.findFragmentByTag("tab_$TAB_SOUNDS") as? LocalBoardFragment)?.loadSounds()
    }

    /**
     * Hides a community sound at once; unless the user taps Undo, the sound is then reported.
     * Undo loads the board again, which brings the row back.
     */
    fun removeSoundWithUndo(sound: Sound) {
        val remoteSound = sound as? RemoteSound ?: return
        communityViewModel.hideSound(remoteSound.id)
        Snackbar.make(snackbarContainer, getString(R.string.msg_sound_removed, remoteSound.name), Snackbar.LENGTH_LONG)
            .setAction(R.string.undo) { communityViewModel.refreshPopularSounds() }
            .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                    if (event != DISMISS_EVENT_ACTION) {
                        communityViewModel.reportSound(remoteSound.id)
                    }
                }
            })
            .show()
    }

    private fun setAsDefaultSound(sound: Sound, type: Int, directory: String, message: Int) {
        // Changing a default sound needs the "modify system settings" permission; without it the
        // user is sent to the screen that grants it.
        if (!Settings.System.canWrite(this)) {
            startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")))
            return
        }
        val uri = exportSound(sound, directory)
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri)
        showSnackbar(getString(message, sound.name), Snackbar.LENGTH_LONG)
    }

    /**
     * Copies the sound into the app's folder of the given kind and returns a content uri for it
     * that other apps can be allowed to read.
     */
    private fun exportSound(sound: Sound, directory: String): Uri {
        val extension = when (sound) {
            is FileSound -> sound.file.extension
            is RemoteSound -> File(sound.remoteFile).extension
            is AssetSound -> TypedValue().also { resources.getValue(sound.assetResourceId, it, true) }.string.toString().substringAfterLast('.', "")
            else -> ""
        }
        val file = File(getExternalFilesDir(directory), SoundManager.INSTANCE.toFileName(sound.name) + if (extension.isEmpty()) "" else ".$extension")
        // A user sound already lives in the Music folder: that file is handed on, not copied onto itself.
        if (!(sound is FileSound && sound.file.canonicalFile == file.canonicalFile)) sound.openInputStream(this).use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        return FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    }
}
