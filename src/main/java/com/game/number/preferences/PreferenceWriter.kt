/*
 * Stores one value under a key by matching its runtime type to a typed SharedPreferences put call,
 * and falls back to a Gson JSON string.
 */
package com.game.number.preferences

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson

object PreferenceWriter {

    /**
     * Each branch opens its own edit block, which applies asynchronously. A Double such as 1.5
     * matches no typed branch and is saved as the string "1.5".
     */
    fun putPreference(preferences: SharedPreferences, key: String, value: Any) {
        when (value) {
            is String -> {
                preferences.edit { putString(key, value) }
            }
            is Int -> {
                preferences.edit { putInt(key, value) }
            }
            is Boolean -> {
                preferences.edit { putBoolean(key, value) }
            }
            is Float -> {
                preferences.edit { putFloat(key, value) }
            }
            is Long -> {
                preferences.edit { putLong(key, value) }
            }
            else -> {
                // Other types are stored as their JSON form
                preferences.edit { putString(key, Gson().toJson(value)) }
            }
        }
    }

}
