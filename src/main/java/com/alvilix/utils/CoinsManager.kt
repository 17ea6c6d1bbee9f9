/*
 * Stores the coin balance as one integer in a private SharedPreferences file and reads 0 when
 * nothing is saved. setCoins replaces the stored value rather than adding to it, so callers work
 * out the new balance themselves. Each write is committed synchronously through the editor created
 * at construction.
 */
package com.alvilix.utils

import android.content.Context
import android.content.SharedPreferences

open class CoinsManager(val _context: Context) {
    private val pref: SharedPreferences
    private val editor: SharedPreferences.Editor
    private val PRIVATE_MODE = Context.MODE_PRIVATE
    fun getCoins() : Int{
        return pref.getInt(COINS, 0)
    }

    fun setCoins(coins: Int) {
        editor.putInt(COINS, coins)
        editor.commit() // commit changes
    }

    fun clearSettings() {
        editor.clear();
        editor.commit();
    }

    companion object {
        private const val PREF_NAME = "AWT-Coins"
        private const val COINS = "coins"
    }

    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
        editor.apply()
    }
}
