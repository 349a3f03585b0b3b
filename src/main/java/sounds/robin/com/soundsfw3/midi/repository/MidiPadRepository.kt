/*
 * Keeps per-pad MIDI configurations, keyed by pad id, as one JSON string in private
 * SharedPreferences, with an in-memory copy and a replaying shared flow. loadConfigurations and
 * saveConfigurations both run on the IO dispatcher, and both refresh the cached map and publish
 * it, so observers see the latest load or save. updateConfiguration and resetPadConfiguration take
 * the cache, loading it if empty, change one entry and save the whole map back.
 */
package sounds.robin.com.soundsfw3.midi.repository

import android.content.Context
import android.content.SharedPreferences
import app.midi.pad.MidiPadConfiguration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Repository for managing MIDI Pad configurations with persistence support.
 * Provides saving and loading of pad configurations using SharedPreferences with JSON serialization.
 */
class MidiPadRepository(private val context: Context, private val gson: Gson) {
    
    companion object {
        private const val PREFS_NAME = "midi_pad_configurations"
        private const val PAD_CONFIGS_KEY = "pad_configurations_v2"
        /**
         * Pads 0 through 17 receive defaults when nothing is stored.
         */
        private const val MIDI_PAD_COUNT = 18
    }
    
    private val preferences: Lazy<SharedPreferences> = lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    /**
     * replay = 1 keeps the latest map, so a new collector first receives the most recent load or
     * save. A collector still busy with an older map gets the latest one next, so tryEmit never
     * fails.
     */
    private val configurationFlow = MutableSharedFlow<Map<Int, MidiPadConfiguration>>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Held from reading the cache to saving it back, so two changes never start from the same map.
     */
    private val updateLock = Mutex()
    /**
     * Null until the first load or save; after that the mutators copy from this instead of
     * rereading storage.
     */
    private var configurations: Map<Int, MidiPadConfiguration>? = null
    
    /**
     * Observe configuration updates as a Flow.
     * Emits the loaded configuration, then every configuration published afterwards.
     */
    fun observeConfigurations(): Flow<Map<Int, MidiPadConfiguration>> {
        return flow {
            // Load current configurations
            val currentConfigs = loadConfigurations()
            // loadConfigurations has just published this same map to configurationFlow, so the
            // collect below first replays it and collectors receive it twice before any later
            // change.
            emit(currentConfigs)
            
            // Emit whenever configurations change
            configurationFlow.collect { config ->
                android.util.Log.d("MidiPadRepository", "Emitting ${config.size} configurations from flow")
                emit(config)
            }
        }
    }
    
    /**
     * Update a specific pad configuration.
     */
    suspend fun updateConfiguration(config: MidiPadConfiguration) {
        android.util.Log.d("MidiPadRepository", "updateConfiguration: padId=${config.padId}, label=${config.padLabel}, color=${config.padColor}")
        // The map is copied before the put, so the cached map is never changed in place and stays
        // as it was until save replaces it.
        updateLock.withLock {
            val currentConfigs = configurations ?: loadConfigurations()
            val updatedConfigs = currentConfigs.toMutableMap().apply {
                put(config.padId, config)
            }
            saveConfigurations(updatedConfigs)
        }
        android.util.Log.d("MidiPadRepository", "updateConfiguration saved successfully")
    }
    
    /**
     * Store the default configuration for a pad, replacing any existing one.
     */
    suspend fun resetPadConfiguration(padId: Int) {
        updateLock.withLock {
            val currentConfigs = configurations ?: loadConfigurations()
            val updatedConfigs = currentConfigs.toMutableMap().apply {
                // An existing entry for padId is overwritten with the default.
                put(padId, MidiPadConfiguration.createDefault(padId))
            }
            saveConfigurations(updatedConfigs)
        }
    }
    
    /**
     * Load all pad configurations from storage.
     */
    suspend fun loadConfigurations(): Map<Int, MidiPadConfiguration> = withContext(Dispatchers.IO) {
        val prefs = getPreferences()
        val json = prefs.getString(PAD_CONFIGS_KEY, null)
        android.util.Log.d("MidiPadRepository", "loadConfigurations: json=$json")
        val configs = json?.let {
            try {
                // The TypeToken keeps the Int key type, so Gson turns the JSON object's string
                // keys back into Int pad ids.
                val type = object : TypeToken<Map<Int, MidiPadConfiguration>>() {}.type
                val result = gson.fromJson<Map<Int, MidiPadConfiguration>>(it, type)
                android.util.Log.d("MidiPadRepository", "Loaded ${result.size} configurations from storage")
                for ((padId, config) in result) {
                    android.util.Log.d("MidiPadRepository", "Pad $padId: label=${config.padLabel}, color=${config.padColor}")
                }
                result
            } catch (e: Exception) {
                android.util.Log.e("MidiPadRepository", "Error loading configurations", e)
                createDefaultConfigurations()
            }
        } ?: run {
            android.util.Log.d("MidiPadRepository", "No saved configurations, creating defaults")
            createDefaultConfigurations()
        }
        
        configurations = configs
        configurationFlow.tryEmit(configs)
        configs
    }
    
    /**
     * Save all pad configurations to storage.
     */
    suspend fun saveConfigurations(configs: Map<Int, MidiPadConfiguration>) = withContext(Dispatchers.IO) {
        android.util.Log.d("MidiPadRepository", "saveConfigurations: saving ${configs.size} configurations")
        for ((padId, config) in configs) {
            android.util.Log.d("MidiPadRepository", "Saving Pad $padId: label=${config.padLabel}, color=${config.padColor}")
        }
        val json = gson.toJson(configs)
        android.util.Log.d("MidiPadRepository", "saveConfigurations: json=$json")
        // apply() writes to disk asynchronously, while the cache and flow below update at once.
        getPreferences().edit().putString(PAD_CONFIGS_KEY, json).apply()
        configurations = configs
        configurationFlow.tryEmit(configs)
    }
    
    /**
     * Create default pad configurations for all MIDI pads.
     */
    private fun createDefaultConfigurations(): Map<Int, MidiPadConfiguration> {
        val configs = mutableMapOf<Int, MidiPadConfiguration>()
        for (padId in 0 until MIDI_PAD_COUNT) {
            configs[padId] = MidiPadConfiguration.createDefault(padId)
        }
        return configs
    }
    
    /**
     * The SharedPreferences instance is created on first access, inside an IO-dispatched load or
     * save.
     */
    private fun getPreferences(): SharedPreferences {
        return preferences.value
    }
}
