/*
 * Gets this device's Firebase Messaging token and posts it, with the device's time zone, to the
 * community API. On Android 13 and later it also asks for the notification permission through a
 * launcher owned by MainActivity.
 */
package sounds.robin.com.soundsfw3.community

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.splash.SoundboardNetwork
import sounds.robin.com.soundsfw3.MainActivity
import java.util.TimeZone

object NotificationTokenManager {
    fun registerToken() {

        // This scope is not tied to any lifecycle, so the work keeps running after the caller is
        // gone.
        CoroutineScope(Dispatchers.Default).launch {

            try {
                val token = FirebaseMessaging.getInstance().token.await()

                val board = "monkey"

                registerDeviceWithBoard(board, token)

                Log.d("NotificationService", "Registered device token $token with board $board")
            } catch (e: Exception) {
                // Failures from the token fetch or the network call are recorded here and not
                // rethrown, so the caller never sees them.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun ensurePermission(activity: MainActivity) {
        requestNotificationPermission(activity)

    }

    private fun requestNotificationPermission(activity: MainActivity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions have
        // nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // When the system says a rationale should be shown, no request is launched.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                activity.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    suspend fun registerDeviceWithBoard(
        board: String,
        token: String
    ) {
        // The service is built from SoundboardNetwork's Retrofit on every call, and exceptions
        // from register reach the caller.
        val api = SoundboardNetwork.getRetrofit().create(CommunityApiService::class.java)
        api.register(
            boardName = board,
            deviceToken = token,
            timezone = TimeZone.getDefault().id
        )
        Log.d("NotificationService", "Registered device token $token with board $board")
    }
}
