/*
 * Handles the mobile ads SDK initialization callback. The completion status it receives is
 * discarded without any action.
 */
package com.alvilix.androidarwt

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal object InitializationListener : OnInitializationCompleteListener {

    override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
}
