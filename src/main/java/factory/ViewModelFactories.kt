/*
 * Builds the view models that take constructor arguments. The pad screen's view model gets a
 * MidiPadUseCase over the saved pad configurations.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import pad.editor.MidiPadViewModel
import sounds.robin.com.soundsfw3.midi.repository.MidiPadRepository
import usecase.MidiPadUseCase

object ViewModelFactories {
    fun provideFactory(context: Context): ViewModelProvider.Factory {
        val appContext = context.applicationContext
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(MidiPadViewModel::class.java)) {
                    return MidiPadViewModel(MidiPadUseCase(appContext, MidiPadRepository(appContext, Gson()))) as T
                }
                throw IllegalArgumentException("Unknown view model ${modelClass.name}")
            }
        }
    }
}
