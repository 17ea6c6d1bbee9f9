/*
 * Forces Arabic onto a context's resources and reads back the active language.
 */
package com.alvilix.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app is shown in Arabic. setLocale applies it to the given context's resources and returns a
 * context built with that configuration.
 */
object LocaleManager {
    private const val LANGUAGE = "ar"

    fun setLocale(context: Context): Context {
        val locale = Locale(LANGUAGE)
        // A copy of the current configuration is changed, so the original object is not altered in
        // place; updateConfiguration then makes the existing resources use it.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context.createConfigurationContext(config)
    }

    /**
     * The language of the context's current configuration.
     */
    fun getLanguage(context: Context): String {
        return context.resources.configuration.locale.language
    }
}
