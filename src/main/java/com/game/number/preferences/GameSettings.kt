/*
 * Stores the game options and the last puzzle state in one private preferences file, reached
 * through a single shared instance. Each setter passes its key and value to PreferenceWriter,
 * which picks the typed put call. Each getter reads the same literal key with a fallback default,
 * so a setter and its getter must use the same key string. A value is readable right after its
 * setter returns, while the disk write finishes later.
 */
package com.game.number.preferences

import android.content.SharedPreferences
import com.game.number.GApp

/**
 * The private constructor leaves the companion's instance as the only one, so every caller shares
 * one preferences handle.
 */
class GameSettings private constructor() {

    /**
     * Opened when the companion instance is created, so GApp.myApplicationInstance must already be
     * set by the first getInstance() call.
     */
    private val preferences: SharedPreferences = PreferencesOpener.openPreferences(GApp.myApplicationInstance, "app.preference")

    fun setPuzzleWidth(width: Int) {
        PreferenceWriter.putPreference(preferences, "puzzle_width", width)
    }

    fun getPuzzleWidth(): Int {
        // With the default of 3, a fresh install gets a 3 by 3 puzzle until setPuzzleWidth stores
        // another value.
        return preferences.getInt("puzzle_width", 3)
    }

    fun setPuzzleHeight(height: Int) {
        PreferenceWriter.putPreference(preferences, "puzzle_height", height)
    }

    fun getPuzzleHeight(): Int {
        return preferences.getInt("puzzle_height", 3)
    }

    fun setSavegame(save: Boolean) {
        PreferenceWriter.putPreference(preferences, "savegame", save)
    }

    fun getSavegame(): Boolean {
        return preferences.getBoolean("savegame", false)
    }

    fun setTileColor(color: Int) {
        PreferenceWriter.putPreference(preferences, "tile_color", color)
    }

    fun getTileColor(): Int {
        return preferences.getInt("tile_color", 0)
    }

    fun setBgColor(color: Int) {
        PreferenceWriter.putPreference(preferences, "bg_color", color)
    }

    fun getBgColor(): Int {
        return preferences.getInt("bg_color", 0)
    }

    fun setMode(mode: Int) {
        PreferenceWriter.putPreference(preferences, "mode", mode)
    }

    fun getMode(): Int {
        return preferences.getInt("mode", 0)
    }

    fun setAntialias(antialias: Boolean) {
        PreferenceWriter.putPreference(preferences, "antialias", antialias)
    }

    fun getAntialias(): Boolean {
        return preferences.getBoolean("antialias", false)
    }

    fun setAnimation(animation: Boolean) {
        PreferenceWriter.putPreference(preferences, "animation", animation)
    }

    fun getAnimation(): Boolean {
        return preferences.getBoolean("animation", false)
    }

    fun setBlind(blind: Boolean) {
        PreferenceWriter.putPreference(preferences, "blind", blind)
    }

    fun getBlind(): Boolean {
        return preferences.getBoolean("blind", false)
    }

    fun setPuzzlePrev(puzzle: String) {
        PreferenceWriter.putPreference(preferences, "puzzle_prev", puzzle)
    }

    fun getPuzzlePrev(): String {
        // getString returns a nullable value, so the elvis operator gives callers a non-null
        // String, and a missing key yields an empty string instead of null.
        return preferences.getString("puzzle_prev", "") ?: ""
    }

    fun setPuzzlePrevMoves(moves: Int) {
        PreferenceWriter.putPreference(preferences, "puzzle_prev_moves", moves)
    }

    fun getPuzzlePrevMoves(): Int {
        return preferences.getInt("puzzle_prev_moves", 0)
    }

    fun setPuzzlePrevTime(time: Long) {
        // A Long value goes to the Long branch of PreferenceWriter, so getLong reads it back,
        // while getInt on this key would throw ClassCastException.
        PreferenceWriter.putPreference(preferences, "puzzle_prev_time", time)
    }

    fun getPuzzlePrevTime(): Long {
        return preferences.getLong("puzzle_prev_time", 0L)
    }

    fun removeKey(key: String) {
        // apply updates memory at once and saves in the background. The key must match one of the
        // literals above, such as "puzzle_prev".
        preferences.edit().remove(key).apply()
    }

    fun hasKey(key: String): Boolean {
        return preferences.contains(key)
    }

    companion object {

        /**
         * Built when the companion initializes, which opens the preferences file at that moment.
         */
        private val instance = GameSettings()

        fun getInstance(): GameSettings {
            return instance
        }
    }

}
