/*
 * Keeps two boolean flags, level2 and level3, in a private SharedPreferences file, and both read
 * false until they are set. Each setter commits at once, so a new instance opened on the same file
 * sees the flag immediately.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class LevelManager(val _context: Context) {
    private val pref: SharedPreferences
    private val editor: SharedPreferences.Editor
    private val PRIVATE_MODE = Context.MODE_PRIVATE
    fun getLevel2(): Boolean = pref.getBoolean(LEVEL2, false)
    fun setLevel2(on: Boolean) {
            editor.putBoolean(LEVEL2, on)
            editor.commit() // commit changes
        }

    fun getLevel3(): Boolean = pref.getBoolean(LEVEL3, false)
    fun setLevel3(on: Boolean) {
            editor.putBoolean(LEVEL3, on)
            editor.commit() // commit changes
        }

    /**
     * Clearing wipes both keys, so both getters return false again until a setter runs.
     */
    fun clearSettings() {
        editor.clear();
        editor.commit();
    }

    companion object {
        private const val PREF_NAME = "AR-AWT-Levels"
        private const val LEVEL2 = "level2"
        private const val LEVEL3 = "level3"
    }

    /**
     * One editor is kept and reused by both setters.
     */
    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
        editor.apply()
    }
}
