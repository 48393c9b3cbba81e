package com.garlenor.nanshanbbx

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * The start example (not part of the test run; start.sh runs it with the stubs' server up):
 * Robolectric plays the host. It launches the launcher activity with the real MyApplication, runs the
 * main looper through the start-up flow until a screen starts no other, prints each activity it passes
 * through with its visible texts, and writes a PNG of the last screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        ShadowChoreographer.setPaused(true)  // Compose frames come only as the looper's clock moves on
        // Keeps every controller so that finished screens can be driven through pause, stop and
        // destroy.
        val open = mutableListOf<ActivityController<out Activity>>(Robolectric.buildActivity(StartupProgressActivity::class.java).setup())
        var activity: Activity = open[0].get()
        show(activity)
        var quiet = 0
        // Each pass idles 100 ms, so 100 quiet passes are ten seconds.
        while (quiet < 100) {  // ten seconds in which no screen starts another
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)  // the flow's own timeouts count real time, and the network threads answer
            // as the system would, a finished screen is destroyed (its onDestroy drops its pending callbacks)
            open.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy() }
            // A destroyed controller is dropped so it is not destroyed a second time.
            open.removeAll { it.get().isDestroyed }
            val next: Intent? = shadowOf(activity).nextStartedActivity
            // A pass that started nothing counts toward the quiet time.
            if (next == null) { quiet++; continue }
            // Any new screen restarts the ten-second count.
            quiet = 0
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            open.add(Robolectric.buildActivity(cls, next).setup())
            activity = open.last().get()
            show(activity)
        }
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, as before the first layout, so at least 1
        // is used.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("landed on ${activity.javaClass.simpleName}; screenshot: target/start-screen.png")
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not shown hides its whole subtree, so none of its texts are printed.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("== ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
    }
}
