/*
 * Builds the PowerMenu popups for choosing a level or a font. Both lists go through buildMenu,
 * which ties the menu to the given lifecycle owner and click listener.
 */
package com.alvilix.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alvilix.androidarwt.R
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

object PowerMenuUtils {

    fun getLevelMenu(context: Context, lifecycleOwner: LifecycleOwner,
                     listener: OnMenuItemClickListener<PowerMenuItem>): PowerMenu {
        // Item positions follow this order, so position 0 is level1.
        val items = listOf(R.string.level1, R.string.level2, R.string.level3)
            .map { PowerMenuItem(context.getString(it)) }
        return buildMenu(context, lifecycleOwner, listener, items)
    }

    fun getFontMenu(context: Context, lifecycleOwner: LifecycleOwner,
                    listener: OnMenuItemClickListener<PowerMenuItem>): PowerMenu {
        // Items follow font_names. GameExtrasTest expects item 1 to save font_files[1], so the two
        // arrays must stay in the same order.
        val items = context.resources.getStringArray(R.array.font_names).map { PowerMenuItem(it) }
        return buildMenu(context, lifecycleOwner, listener, items)
    }

    private fun buildMenu(context: Context, lifecycleOwner: LifecycleOwner,
                          listener: OnMenuItemClickListener<PowerMenuItem>, items: List<PowerMenuItem>): PowerMenu {
        return PowerMenu.Builder(context)
            .addItemList(items)
            .setLifecycleOwner(lifecycleOwner)
            .setOnMenuItemClickListener(listener)
            .build()
    }
}
