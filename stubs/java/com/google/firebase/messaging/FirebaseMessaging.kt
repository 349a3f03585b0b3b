/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
 * whose servers can't be had here. The push token is made once on this machine and kept in the app's
 * SharedPreferences, so it stays the same across runs; getToken hands it back as a finished Task.
 */
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() = synchronized(FirebaseMessaging::class.java) {
            val prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE)
            val token = prefs.getString("push_token", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("push_token", it).commit()
            }
            Tasks.forResult(token)
        }

    companion object {
        private val messaging = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = messaging
    }
}
