package sounds.robin.com.soundsfw3.community

import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

object CommunityDownloader {

    /**
     * Cold flow: nothing is requested until collected, and each collection downloads again and
     * rewrites outputFile.
     */
    fun download(url: String, outputFile: File): Flow<Float> = flow {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .addHeader("X-Auth-ID", Firebase.analytics.firebaseInstanceId)
            .build()
        Log.d("CommunityDownloader", "Downloading sound from $url to ${outputFile.toString()}")
        val response = client.newCall(request).execute()
        val body = response.body
        if (!response.isSuccessful || body == null) {
            response.close()
            throw Exception("Failed to download file")
        }

        val totalSize = body.contentLength()
        val inputStream = body.byteStream()
        val outputStream = FileOutputStream(outputFile)

        val buffer = ByteArray(8192)
        var bytesRead: Int
        var totalBytesRead = 0L

        // The streams and the response are closed on every path, also when a read, a write or
        // the collector fails.
        try {
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                // contentLength() is -1 when the size is unknown, and then no progress is emitted;
                // for a 16384-byte body the two reads emit 0.5 then 1.0.
                if (totalSize > 0) {
                    emit(totalBytesRead.toFloat() / totalSize.toFloat())
                }
            }
            outputStream.flush()
        } finally {
            outputStream.close()
            inputStream.close()
            response.close()
        }
        Log.d("CommunityDownloader", "Downloaded sound from $url to ${outputFile.toString()}")
    }
}
