/*
 * Checks the drawn bars by reading alpha from frames drawn into fresh transparent bitmaps, so only
 * the view's paint shows. Tests cover the resting layout and how bar heights move toward the
 * latest level on each draw.
 */
package com.example.aikeyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LobeVisualizerViewTest {
    private val view = LobeVisualizerView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        .apply { layout(0, 0, 400, 300) }

    // Left edges of the 15 bars: left, middle and right lobe.
    private val lefts = listOf(80, 200, 320).flatMap { c -> (0 until 5).map { c - 44 + it * 20 } }

    /**
     * Every call is a draw, so it also advances the smoothing.
     */
    private fun frame() = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    private fun Bitmap.alpha(x: Int, y: Int) = Color.alpha(getPixel(x, y))

    // Each bar's height, summed from the alpha of its centre column.
    private fun heights() = frame().let { b -> lefts.map { x -> (0 until 300).sumOf { b.alpha(x + 4, it) } / 255f } }

    @Test
    fun restsAsThreeLobesOfFiveBars() {
        val b = frame()
        // At rest each bar is 8 px wide and covers rows 140 to 159, which is 20 px centred on 150.
        assertEquals(lefts.flatMap { it until it + 8 }, (0 until 400).filter { b.alpha(it, 150) > 127 })
        lefts.forEach { x -> assertEquals((140 until 160).toList(), (0 until 300).filter { b.alpha(x + 4, it) > 127 }) }
    }

    @Test
    fun barsFollowTheLevelOnceADraw() {
        shadowOf(view).clearWasInvalidated()
        view.updateAmplitude(5f)
        // Only the last level counts; the 5 is replaced before any draw.
        view.updateAmplitude(1f)
        assertTrue(shadowOf(view).wasInvalidated())
        frame()
        // Two draws at level 1, whatever came before between draws.
        val smoothed = 0.15f * 0.85f + 0.15f
        val shape = listOf(0.6f, 0.8f, 1f, 0.8f, 0.6f)
        // For the middle lobe's middle bar this is 20 + 0.2775 × 150 × 1.2 × 1 ≈ 70 px.
        val expected = listOf(0.7f, 1.2f, 0.7f).flatMap { s -> shape.map { 20 + smoothed * 150 * s * it } }
        heights().zip(expected).forEach { (height, want) -> assertEquals(want, height, 1f) }
        view.updateAmplitude(0f)
        // Sixty draws at level 0 shrink the smoothed value by 0.85^60, under 0.0001, leaving only
        // the 20 px base.
        repeat(60) { frame() }
        heights().forEach { assertEquals(20f, it, 0.5f) }
    }
}
