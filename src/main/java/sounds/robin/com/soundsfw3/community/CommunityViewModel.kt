/*
 * Shows community sounds from the remote API to the UI and tracks which recent sounds the user has
 * already seen. Two cold flows fetch API sounds and map them to RemoteSound lists. Each keeps its
 * latest emission in a local list, which findSoundById and markAllSeen read. Seen ids and a
 * last-update timestamp are saved in a private SharedPreferences file: the timestamp sets each
 * sound's unread flag and the id set drives the badge count. Action methods launch network calls
 * on viewModelScope and print and swallow failures, while two replaying shared flows carry refresh
 * and hide events to observers.
 */
package sounds.robin.com.soundsfw3.community

import android.app.Application
import android.content.Context

import androidx.lifecycle.viewModelScope

import app.splash.SoundboardNetwork

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sounds.robin.com.soundsfw3.model.RemoteSound

@Suppress("EXPERIMENTAL_API_USAGE")
class CommunityViewModel(private val application: Application) : androidx.lifecycle.AndroidViewModel(application) {
    val apiService = SoundboardNetwork.getRetrofit().create(CommunityApiService::class.java)
    private val popularSoundList = mutableListOf<RemoteSound>()
    private val recentSoundList = mutableListOf<RemoteSound>()
    /**
     * A replay of 1 means a collector that subscribes after an emit still receives the most recent
     * value.
     */
    private val eventChannel = MutableSharedFlow<Boolean>(1)
    val eventFlow = eventChannel.asSharedFlow()
    private val hiddenSoundChannel = MutableSharedFlow<String>(1)
    val hiddenSoundFlow = hiddenSoundChannel.asSharedFlow()
    /**
     * Loaded once from preferences at construction, then replaced by markAllSeen so that
     * badgeCountFlow recomputes.
     */
    private val lastSeenPopularSoundFlow = MutableStateFlow(getLastSeenPopularSoundIds())
    /**
     * Cold flow: every collection calls the API again, and popularSoundList is filled only while
     * this flow is being collected.
     */
    val popularSoundsFlow: Flow<List<RemoteSound>> =
        flow { emit(apiService.getMySounds()) }.popularSounds()
            .onEach {
                popularSoundList.clear()
                popularSoundList.addAll(it)
            }

    /**
     * Cold like popularSoundsFlow, so recentSoundList stays empty until something collects this
     * flow.
     */
    val recentSoundsFlow: Flow<List<RemoteSound>> =
        flow { emit(apiService.getPopularSounds("monkey")) }.recentSounds()
            .onEach {
                recentSoundList.clear()
                recentSoundList.addAll(it)
            }

    /**
     * A sound is unread when it was created after the stored last-update time. With nothing stored
     * yet, the default of 0 marks every sound with a positive creationDate as unread.
     */
    private fun Flow<List<CommunityApiService.Sound>>.recentSounds() =
        map { sounds ->
            val lastUpdateTime = getLastUpdateTime()
            sounds.map { sound ->
                mapSound(sound, sound.creationDate > lastUpdateTime)
            }
        }

    private fun Flow<List<CommunityApiService.Sound>>.popularSounds() =
        map { sounds ->
            sounds.map { sound ->
                mapSound(sound, false)
            }
        }

    /**
     * Popular sounds always get unread set to false.
     */
    private fun mapSound(sound: CommunityApiService.Sound, unread: Boolean) = RemoteSound(sound.id, sound.name, sound.file, sound.plays, sound.hasUserVotedOn, sound.generationSource(), unread)


    fun setSoundVote(remoteSound: RemoteSound, newVoteValue: Boolean) {
        viewModelScope.launch {
            try {
                apiService.voteSound(remoteSound.id, newVoteValue.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun markAllSeen() {
        // Mark previous sounds as read
        viewModelScope.launch {
            // After three seconds the ids are taken from recentSoundList as it is then, which may
            // be empty if recentSoundsFlow has not been collected.
            delay(3000)
            val newSeenIds = recentSoundList.map { it.id }.toSet()
            lastSeenPopularSoundFlow.value = newSeenIds
            saveLastSeenPopularSoundIds(newSeenIds)
        }
    }

    fun refreshPopularSounds() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                eventChannel.emit(true)
            }
        }
    }

    // Number of recent sounds whose ids were not yet marked as seen
    val badgeCountFlow: Flow<Badge> = combine(lastSeenPopularSoundFlow, recentSoundsFlow) { lastSeenPopularSoundIds, popularSounds ->
        val newSounds = popularSounds.map { it.id }
            .toSet()
            .minus(lastSeenPopularSoundIds)
        // Example: recent ids {a, b, c} with seen {a} leave {b, c}, giving Badge(2). Seen ids that
        // no longer appear in the recent list do not lower the count.
        Badge(newSounds.size)
    }

    data class Badge(val number: Int)

    fun reportSound(soundId: String) {
        viewModelScope.launch {
            try {
                apiService.reportSound(soundId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The popular list is searched first, so an id present in both lists returns the popular
     * entry. The result is null until a flow holding that id has emitted.
     */
    fun findSoundById(soundId: String): RemoteSound? =
        popularSoundList.firstOrNull { it.id == soundId } ?: recentSoundList.firstOrNull { it.id == soundId }

    /**
     * Unlike the other network methods, this one lets exceptions propagate to the caller.
     */
    suspend fun createSound(boardName: String, prompt: String) {
        apiService.createSound(boardName, prompt)
    }

    fun recordPlay(sound: RemoteSound) {
        viewModelScope.launch {
            try {
                apiService.playSound("monkey", sound.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun hideSound(soundId: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                hiddenSoundChannel.emit(soundId)
            }
        }
    }

    private fun getLastUpdateTime() = getSharedPreferences().getLong(PREF_LAST_UPDATE_TIME, 0)

    private fun getLastSeenPopularSoundIds() = getSharedPreferences().getStringSet(PREF_LAST_POPULAR_SOUND_IDS, emptySet()) ?: emptySet()

    /**
     * The current time is saved as well, so on the next fetch recentSounds marks only sounds
     * created after this save as unread.
     */
    private fun saveLastSeenPopularSoundIds(seenSoundIds: Set<String>) {
        val editor = getSharedPreferences().edit()
        editor.putStringSet(PREF_LAST_POPULAR_SOUND_IDS, seenSoundIds.toSet())
        editor.putLong(PREF_LAST_UPDATE_TIME, System.currentTimeMillis())
        editor.apply()
    }

    private fun getSharedPreferences() = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        const val PREFS = "community_prefs"
        const val PREF_LAST_UPDATE_TIME = "last_update_time"
        const val PREF_LAST_POPULAR_SOUND_IDS = "last_popular_sound_ids"
    }

}
