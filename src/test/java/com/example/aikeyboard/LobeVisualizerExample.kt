/*
 * Renders LobeVisualizerView offscreen under Robolectric's native graphics, feeding it each level
 * in turn and saving each frame as a PNG; nothing is asserted.
 */
package com.example.aikeyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

// Draws one frame per level of -Damplitudes into target/lobes-N.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LobeVisualizerExample {
    @Test
    fun drawFrames() {
        val view = LobeVisualizerView(RuntimeEnvironment.getApplication())
        // Matches the bitmap size; until laid out the view has no size to draw into.
        view.layout(0, 0, 400, 300)
        // Without the property four default levels are drawn; a non-numeric entry makes toFloat
        // throw.
        System.getProperty("amplitudes", "0.4,1,1,0").split(",").forEachIndexed { n, level ->
            view.updateAmplitude(level.toFloat())
            val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply { drawRGB(20, 24, 40) }.let(view::draw)
            // Files number from 1, and the target directory must already exist for the stream to
            // open.
            val file = File("target/lobes-${n + 1}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("level $level -> $file")
        }
    }
}
