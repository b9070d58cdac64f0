/*
 * Wraps the "MyPrefs" SharedPreferences file in one shared instance per process, with boolean and
 * string getters and setters that the managers use for settings such as the auto-backup flag.
 */
package com.apps.authenticator.authie.Managers

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesManager private constructor(context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)

    companion object {
        @Volatile
        private var INSTANCE: SharedPreferencesManager? = null

        // Singleton instance
        fun getInstance(context: Context): SharedPreferencesManager {
            // Double-checked locking on the volatile field creates the instance once; only the
            // first caller's context is used, and later contexts are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SharedPreferencesManager(context).also { INSTANCE = it }
            }
        }
    }

    // Boolean get/set methods
    fun setBoolean(key: String, value: Boolean) {
        // apply() commits the change to memory at once and writes to disk in the background.
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    // String get/set methods
    fun setString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String? = ""): String {
        // When the key is missing and defaultValue is null, the result is the string "null".
        return sharedPreferences.getString(key, defaultValue) ?: defaultValue.toString()
    }
}
