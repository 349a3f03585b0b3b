/*
 * Turns incoming push messages into tappable local notifications and registers each new push token
 * with a remote board. Android calls onCreate first, which sets up the "default" channel that
 * showNotification posts to. onMessageReceived reads a title, a body and an optional tab index
 * from the data payload and passes them on; onNewToken registers the token on a background
 * coroutine, so the callback returns at once.
 */
package sounds.robin.com.soundsfw3.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.community.NotificationTokenManager

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Check if message contains a data payload
        var openTabIndex: Int? = null
        // With an empty data map the tab index stays null and the title and body fall back to
        // empty strings, yet a notification is still posted.
        if (remoteMessage.data.isNotEmpty()) {
            openTabIndex =
                remoteMessage.data["OpenTabIndexNotification"]?.toInt()
        }

        // Read title and body from the data payload
        val title = remoteMessage.data["title"] ?: ""
        val body = remoteMessage.data["body"] ?: ""
        showNotification(title, body, openTabIndex)

    }


    private fun showNotification(title: String, body: String, tabIndex: Int?) {
        Log.d("MyFirebaseMessaging", "Showing notification: $title for tab index $tabIndex")

        val intent = MainActivity.createIntent(baseContext, tabIndex)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras take the latest tab index; FLAG_IMMUTABLE is required when targeting
        // Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


        // This channel id must match the one created in createNotificationChannel, since on
        // Android 8 and later a notification on a missing channel is not shown.
        val notification = NotificationCompat.Builder(this, "default")
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        val notificationManager = NotificationManagerCompat.from(this)
        // Without the notification permission, granted at runtime from Android 13, the method
        // returns silently and nothing is posted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notification)
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        CoroutineScope(Dispatchers.Default).launch {
            try {
                NotificationTokenManager.registerDeviceWithBoard("monkey", token)
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                Log.e("MyFirebaseMessagingSe", "Failed to register device token", e)
            }
        }
    }


    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "default"
            val channelName = "Default Channel"
            val importance = NotificationManager.IMPORTANCE_HIGH

            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = "Default channel for app notifications"
            }

            val notificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
