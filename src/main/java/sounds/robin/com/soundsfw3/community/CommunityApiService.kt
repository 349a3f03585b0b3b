/*
 * Declares suspend Retrofit calls for a community sound service: registering a board with a device
 * token and timezone, generating sounds from a prompt, listing your own sounds or a board's
 * popular ones, uploading a file, and reporting, playing or voting on a sound. Listings return
 * Sound items, whose tags string maps to a GenerationSource.
 */
package sounds.robin.com.soundsfw3.community

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface CommunityApiService {
    companion object {
        const val endpoint = "https://api.example"
    }

    @POST("/register")
    @FormUrlEncoded
    suspend fun register(
        @Field("boardName") boardName: String,
        @Field("deviceToken") deviceToken: String,
        @Field("timezone") timezone: String
    )

    data class Sound(
        val id: String,
        val name: String,
        val file: String,
        val plays: Int,
        val hasUserVotedOn: Boolean,
        val tags: String?,
        val creationDate: Long
    ) {
        // Null tags give null. Tags that don't exactly name an entry also give null, so "user"
        // yields USER but "user,ai" yields null.
        fun generationSource(): GenerationSource? =
            tags?.let { GenerationSource.fromString(it) }
    }

    // Sound generation endpoints
    @POST("/sounds")
    @FormUrlEncoded
    suspend fun createSound(
        @Field("boardName") boardName: String,
        @Field("prompt") prompt: String
    )

    @GET("/sounds/me")
    suspend fun getMySounds(): List<Sound>

    @GET("/sounds/{boardName}/popular")
    suspend fun getPopularSounds(@Path("boardName") boardName: String): List<Sound>

    @Multipart
    @POST("/usersounds")
    suspend fun uploadUserSound(
        @Part("boardName") boardName: RequestBody,
        @Part("name") name: RequestBody,
        @Part file: MultipartBody.Part,
    )

    @POST("/sound/{id}/report")
    suspend fun reportSound(@Path("id") id: String)

    enum class GenerationSource {
        AI, USER;
        companion object {
            /**
             * Matching ignores case, so "Ai" and "AI" both give AI; an unknown or empty value
             * gives null.
             */
            fun fromString(value: String): GenerationSource? =
                entries.find { it.name.equals(value, ignoreCase = true) }
        }
    }

    @POST("/sounds/{boardName}/{id}/play")
    suspend fun playSound(@Path("boardName") boardName: String, @Path("id") id: String)

    /**
     * The vote string is placed into the path as given, with no check on its value here.
     */
    @POST("/sound/{id}/vote/{vote}")
    suspend fun voteSound(@Path("id") id: String, @Path("vote") vote: String)
}
