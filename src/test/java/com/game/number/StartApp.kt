package com.game.number

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import com.hk.game.number.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here, and draws one frame of its screen to a PNG:
 * `mvn test -Dtest=StartApp`. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val surface = activity.findViewById<GameSurface>(R.id.gameSurface)
        // The host's part: the surface is created and sized, so the render thread starts.
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach {
            it.surfaceCreated(holder)
            it.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.width, surface.height)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The decor view draws everything but the surface's own content, which View.draw never
        // draws.
        root.draw(canvas)
        val location = IntArray(2)
        surface.getLocationInWindow(location)
        // Moves the canvas to the surface's place in the window, so the frame lands where it
        // shows.
        canvas.translate(location[0].toFloat(), location[1].toFloat())
        // Clipped so the frame can't spill over the banner or anything else around the surface.
        canvas.clipRect(0, 0, surface.width, surface.height)
        // A frame time of 0 draws without adding game time.
        surface.draw(canvas, 0, null)
        // The system property "screen" sets the output path.
        val file = File(System.getProperty("screen", "target/screen.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(file)
        controller.pause().stop().destroy()
    }
}
