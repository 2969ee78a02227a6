/*
 * Wraps the private "session" preferences file, using "token" as the default key for both reading
 * and writing.
 */
package tn.firstimmo.app

import android.content.Context

/**
 * Keeps the session token and the sign-in values in the app's private preferences; writing null
 * removes the key.
 */
class SessionVault(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun read(key: String = "token"): String? = prefs.getString(key, null)

    fun write(value: String?, key: String = "token") {
        // apply() writes to disk in the background. A read right after it already sees the new
        // value in memory, but the file may not be written yet.
        prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
}
