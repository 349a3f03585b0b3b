/*
 * Creates an InputMerger by reflection from a class name, and logs the error and returns null if
 * that fails.
 */
package app.work

import androidx.work.InputMerger
import androidx.work.Logger

abstract class InputMergers {
    companion object {

        /** Instantiates the [InputMerger] named by [className], or returns null when that fails. */
        @JvmStatic
        fun fromClassName(className: String): InputMerger? {
            try {
                val clazz = Class.forName(className)
                val constructor = clazz.getDeclaredConstructor()
                // A class that is not an InputMerger fails at this cast, and one without a
                // no-argument constructor fails at getDeclaredConstructor. Both exceptions are
                // caught below.
                return constructor.newInstance() as InputMerger
            } catch (e: Exception) {
                Logger.get().error(TAG, "Trouble instantiating $className", e)
            }

            return null
        }
        private val TAG :String =  Logger.tagWithPrefix("InputMerger")
    }

}
