package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps the "AWT-settings" preferences file. Each setter writes and commits right away, so a value
 * is saved before the setter returns.
 */
open class SettingsManager(val _context: Context) {
    // Shared Preferences
    private val pref: SharedPreferences
    // Editor for Shared preferences
    private val editor: SharedPreferences.Editor
    /**
     * Used as the getSharedPreferences mode, so only this app can read the file.
     */
    private val PRIVATE_MODE = Context.MODE_PRIVATE

    /**
     * Get Sound
     */
    /**
     * Set Sound
     */
    var bgSound: Int
        get() = pref.getInt(BACKGROUND_SOUND, 1)
        set(sound) {
            editor.putInt(BACKGROUND_SOUND, sound)
            // commit() writes on the calling thread and blocks until the file is saved.
            editor.commit()
        }

    /**
     * Get Sound level
     */
    /**
     * Set Sound Level
     */
    var soundLevel: Int
        get() = pref.getInt(SOUND_LEVEL, 5)
        set(level) {
            editor.putInt(SOUND_LEVEL, level)
            editor.commit()
        }

    /**
     * get Level
     */
    /**
     * Set Level
     */
    var level: Int
        get() = pref.getInt(LEVEL, 1)
        set(level) {
            editor.putInt(LEVEL, level)
            editor.commit()
        }

    /**
     * get sound hint
     */
    /**
     * Set Sound Hint
     */
    var soundHint: Boolean
        get() = pref.getBoolean(SOUND_HINT, true)
        set(on) {
            editor.putBoolean(SOUND_HINT, on)
            editor.commit()
        }

    /**
     * get train sound
     */
    /**
     * Set Train Sound
     */
    var trainSound: Boolean
        get() = pref.getBoolean(TRAIN_SOUND, true)
        set(on) {
            editor.putBoolean(TRAIN_SOUND, on)
            editor.commit()
        }

    /**
     * get hint image
     */
    /**
     * Set Hint Image
     */
    var imageHint: Boolean
        get() = pref.getBoolean(IMAGE_HINT, true)
        set(on) {
            editor.putBoolean(IMAGE_HINT, on)
            editor.commit()
        }

    /**
     * Get Font
     */
    /**
     * Set Font
     */
    var font: String
        get() = pref.getString(FONT, "adobearabic_regular.otf")!!
        set(font) {
            editor.putString(FONT, font)
            editor.commit()
        }

    /**
     * Get Font Name
     */
    /**
     * Set Font Name
     */
    var fontName: String
        get() = pref.getString(FONT_NAME, "خط ١")!!
        set(font) {
            editor.putString(FONT_NAME, font)
            editor.commit()
        }

    /**
     * Removes every key in this file. All getters then return their defaults, e.g. level 1,
     * soundLevel 5, hints true.
     */
    fun clearSettings() {
        // Clear values from shared preference
        editor.clear()
        editor.commit()
    }

    companion object {
        // Sharedpref file name
        private const val PREF_NAME = "AWT-settings"
        /**
         * These strings are the stored keys. Renaming one orphans the saved value, and the getter
         * falls back to its default.
         */
        private const val LEVEL = "Level"
        private const val SOUND_HINT = "soundHint"
        private const val IMAGE_HINT = "imageHint"
        private const val BACKGROUND_SOUND = "backgroundSound"
        private const val SOUND_LEVEL = "soundLevel"
        private const val TRAIN_SOUND = "trainSound"
        private const val FONT = "font"
        private const val FONT_NAME = "fontName"
    }

    /**
     * Constructor: opens the preferences file and its editor
     */
    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        // One editor is shared by all setters. Each setter commits at once, so edits never pile up
        // between calls.
        editor = pref.edit()
        editor.apply()
    }
}
