/*
 * Opens a named preferences file in private mode, so only this app can read it.
 */
package com.game.number.preferences

import android.content.Context
import android.content.SharedPreferences

object PreferencesOpener {

    fun openPreferences(context: Context, fileName: String): SharedPreferences {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

}
