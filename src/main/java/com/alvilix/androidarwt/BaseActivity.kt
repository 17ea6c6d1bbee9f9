/*
 * Base class for activities: it applies the saved locale to each incoming context, then wraps that
 * context so ViewPump, with its font interceptor, handles inflation.
 */
package com.alvilix.androidarwt

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alvilix.utils.LocaleManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase!!)))
    }
}
