/*
 * Boots MainActivity through Robolectric against a local StubServer, then writes the visible texts
 * and a PNG screenshot to an output folder and prints both. The server's base URL is set in system
 * properties before the activity is built, and the server is stopped in a finally block.
 * collectTexts walks the view tree depth first and skips any subtree that is not visible.
 */
package com.zenvalio.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenvalio.stubserver.StubServer
import com.zenvalio.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): boots the app as Android does, through its manifest (Application,
 * launcher activity), against the stand-in server on 127.0.0.1, then prints the texts of the
 * visible screen and writes a PNG screenshot of it. Named without "Test": `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun start() {
        // Port 0 lets the system pick a free port; baseUrl then gives the URL the app must call.
        val server = StubServer.start(0)
        System.setProperty("api_base_url", server.baseUrl())
        System.setProperty("autocomplete_base_url", server.baseUrl())
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()
            val root = activity.window.decorView
            // The start.dir property picks the output folder, with target/start as the default,
            // and the folder is created if it is missing.
            val out = File(System.getProperty("start.dir", "target/start")).apply { mkdirs() }
            val texts = mutableListOf<String>()
            collectTexts(root, texts)
            File(out, "screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
            val png = File(out, "screen.png")
            // createBitmap rejects a zero width or height, so an unlaid-out root still gets a 1x1
            // bitmap.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen of ${activity.javaClass.simpleName}:")
            texts.forEach { println("  $it") }
            println("Screenshot: ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // An INVISIBLE or GONE view hides its whole subtree, so the walk stops there.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Running through JUnitCore lets the RunWith runner set up Robolectric, which a plain
            // call to start would not do.
            JUnitCore.main(LaunchApp::class.java.name)
        }
    }
}
