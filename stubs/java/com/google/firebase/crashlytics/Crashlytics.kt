/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), whose servers can't
 * be had here. Replaces FirebaseCrashlytics and the Firebase.crashlytics getter: a recorded
 * exception is written to the log.
 */
package com.google.firebase.crashlytics

import android.util.Log
import com.google.firebase.Firebase

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "recorded exception", throwable)
    }

    companion object {
        private val crashlytics = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = crashlytics
    }
}

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
