package json

import com.google.gson.Gson

/**
 * One shared Gson for the app's stored and bundled JSON: the user sound list and the saved order
 * (SoundManager) and the store catalogue (SoundViewModel).
 */
class JsonConverter private constructor() {
    private val gson = Gson()

    fun <T> fromJson(json: String?, classOfT: Class<T>): T? = gson.fromJson(json, classOfT)

    fun toJson(src: Any?): String = gson.toJson(src)

    companion object {
        private val instance = JsonConverter()

        fun getInstance(): JsonConverter = instance
    }
}
