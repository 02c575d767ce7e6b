/*
 * Draws a white audio-level indicator made of three clusters of five rounded bars, whose heights
 * follow a smoothed amplitude. updateAmplitude stores each new level and requests a redraw. onDraw
 * blends that level into the running average, then draws every lobe from it, so smoothing advances
 * once per draw.
 */
package com.example.aikeyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class LobeVisualizerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // --- 配置 ---
    private val stickCountPerLobe = 5
    private val stickWidth = 8f
    private val stickSpacing = 12f
    private val baseHeight = 20f
    // 最大高度增长倍率
    private val maxGrowth = 150f

    // 画笔
    private val paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    // --- 动态数据 ---
    private var amplitude = 0f       // 当前音量
    private var smoothedAmplitude = 0f // 平滑后的音量

    // 平滑系数
    // 值越大，变化越慢(平滑/拖尾)；值越小，变化越快(实时)
    private val smoothingFactor = 0.85f

    /**
     * The value is stored unclamped, and bar heights grow linearly with it.
     */
    fun updateAmplitude(amp: Float) {
        amplitude = amp
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // --- 核心：计算平滑后的音量 ---
        // 加权移动平均：新值 = 旧值 * 系数 + 实时值 * (1 - 系数)
        // 这样既保留了实时音量的动态变化趋势，又消除了剧烈抖动
        smoothedAmplitude = smoothedAmplitude * smoothingFactor + amplitude * (1 - smoothingFactor)

        val cx = width / 2f
        val cy = height / 2f

        // 绘制三个光斑 (灵敏度略有不同)
        drawLobe(canvas, cx, cy, 1.2f) // 中
        // Side lobes sit 120 px from the centre, and each lobe is 88 px wide, which leaves a 32 px
        // gap.
        drawLobe(canvas, cx - 120f, cy, 0.7f) // 左
        drawLobe(canvas, cx + 120f, cy, 0.7f) // 右
    }

    private fun drawLobe(canvas: Canvas, cX: Float, cY: Float, sensitivity: Float) {
        // 5 bars of 8 px plus 4 gaps of 12 px gives 88 px.
        val totalW = (stickCountPerLobe * stickWidth) + ((stickCountPerLobe - 1) * stickSpacing)
        var currentLeft = cX - totalW / 2f

        for (i in 0 until stickCountPerLobe) {
            // 计算形状：中间杠子高一点，两边矮一点
            // 1.0 (中) -> 0.6 (边)
            val curveFactor = 1.0f - (abs(i - stickCountPerLobe/2) * 0.2f)

            // 波纹公式：基础高度 + (基于平滑音量的动态高度 * 灵敏度 * 曲线因子)
            val h = baseHeight + (smoothedAmplitude * maxGrowth * sensitivity * curveFactor)

            val top = cY - h / 2f
            val bottom = cY + h / 2f

            canvas.drawRoundRect(currentLeft, top, currentLeft + stickWidth, bottom, stickWidth/2, stickWidth/2, paint)
            currentLeft += stickWidth + stickSpacing
        }
    }
}
