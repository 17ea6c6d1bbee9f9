/*
 * Persists three ad-timing integers in a private SharedPreferences file and returns 30, 15 or 45
 * for any key that was never stored. Each setter commits synchronously, so other instances opened
 * on the same file can read the value straight away.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class AdTimer(val _context: Context) {
    private val pref: SharedPreferences
    private val editor: SharedPreferences.Editor
    private val PRIVATE_MODE = Context.MODE_PRIVATE
    fun getInitialTime() : Int{
        return pref.getInt(INITIAL_TIME, 30)
    }

    fun setInitialTime(time: Int) {
        editor.putInt(INITIAL_TIME, time)
        editor.commit() // commit changes
    }

    fun getFailTime() : Int{
        return pref.getInt(FAIL_TIMER, 15)
    }

    fun setFailTime(time: Int) {
        editor.putInt(FAIL_TIMER, time)
        editor.commit() // commit changes
    }

    fun getSecondaryTime() : Int{
        return pref.getInt(SECONDARY_TIME, 45)
    }

    fun setSecondaryTime(time: Int) {
        editor.putInt(SECONDARY_TIME, time)
        editor.commit() // commit changes
    }

    /**
     * Clearing removes every key in this file, so all three getters fall back to their defaults
     * again.
     */
    fun clearTimer() {
        editor.clear();
        editor.commit();
    }

    companion object {
        private const val PREF_NAME = "KNB-Ads-Timer"
        private const val INITIAL_TIME = "initial_time"
        private const val FAIL_TIMER = "fail_time"
        private const val SECONDARY_TIME = "secondary_time"
    }

    init {
        // One editor is kept and reused by every setter.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
        editor.apply()
    }
}
