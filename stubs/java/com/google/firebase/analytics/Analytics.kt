/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), whose servers can't be
 * had here. Replaces FirebaseAnalytics and the Firebase.analytics getter with the members the app
 * calls: the instance id is made once on this machine and kept in the app's SharedPreferences, so it
 * stays the same across runs; events are written to the log.
 */
package com.google.firebase.analytics

import android.app.ActivityThread
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase
import java.util.UUID

class FirebaseAnalytics private constructor() {

    val firebaseInstanceId: String
        get() = synchronized(FirebaseAnalytics::class.java) {
            val prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE)
            prefs.getString("instance_id", null) ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString("instance_id", it).commit()
            }
        }

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "event $name $params")
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
