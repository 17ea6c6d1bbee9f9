/*
 * Prepares the application process: the base context first gets multidex support and the saved
 * locale. onCreate then registers a global default font through ViewPump. Configuration changes
 * apply the locale again.
 */
package com.alvilix.androidarwt

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.Utils
import com.alvilix.utils.LocaleManager
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class App : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        // This runs after MultiDex.install so that classes in secondary dex files can be loaded,
        // and it throws if base is null.
        LocaleManager.setLocale(base!!)
    }

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)

        // Views inflated through ViewPump-wrapped contexts get this default font unless their
        // fontPath attribute names a different one.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/adobearabic_regular.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            )
            .build())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applies the chosen locale again after any configuration change.
        LocaleManager.setLocale(this)
    }
}
