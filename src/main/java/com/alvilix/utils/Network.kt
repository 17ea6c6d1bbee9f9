/*
 * Reports whether the active network is connected; with no active network the ?. call yields null
 * and the check returns false.
 */
package com.alvilix.utils

import android.content.Context
import android.net.ConnectivityManager

object Network {
    fun isAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
