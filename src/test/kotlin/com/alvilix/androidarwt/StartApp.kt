/*
 * Starts the stub server, lets Robolectric's media shadow accept any source, resolves the launcher
 * activity from the manifest's launch intent and runs it through setup(). It then gives the main
 * looper two seconds, so callbacks the stubs post there can run. The laid-out decor view is then
 * read twice: dumped depth-first as an indented tree, and drawn into a bitmap that is written as a
 * PNG.
 */
package com.alvilix.androidarwt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvilix.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/**
 * The start runner (`mvn -B test -Dtest=StartApp`): does the host's part, launches the launcher activity as a phone's
 * launcher would, prints what the screen shows and saves it as target/start-screen.png. It starts the app; it does not play it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StubServer.start()
        // Gives every data source a default MediaInfo, since Robolectric's shadow player otherwise
        // rejects a source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // Advances the paused main looper's clock by two seconds, running the posted and delayed
        // tasks due by then; later ones stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        println("${launcher.simpleName} on ${app.javaClass.simpleName}:")
        printViews(activity.window.decorView, "  ")

        val root = activity.window.decorView
        // The sides are nonzero only because setup() laid the window out; createBitmap throws on a
        // zero side.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${png.absolutePath}")
    }

    private fun printViews(view: View, indent: String) {
        // Generated ids have no resource entry, so the lookup throws and the name is dropped.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = when (view.visibility) { View.VISIBLE -> ""; View.INVISIBLE -> " (invisible)"; else -> " (gone)" }
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text$shown")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
