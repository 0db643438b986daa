/*
 * Draws the default indicator from one progress fraction, pull offset over trigger offset. That
 * fraction sets how much arc is drawn, how far it turns and how large its arrowhead is, all
 * written onto a remembered Slingshot before the Canvas reads them. While refreshing, rememberSpin
 * adds a repeating rotation, the arc is held at three quarters and the arrow is hidden.
 * SimpleRefreshIndicator shares rememberSpin.
 */
package com.oblevia.pullrefresh

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * An arc with an arrowhead on a round background. The arc and the arrow grow as the pull nears
 * the trigger; while refreshing the arc spins and the arrow is gone.
 */
@Composable
fun PullRefreshIndicator(
    pullOffsetPx: Float,
    triggerRefreshOffsetPx: Float,
    isRefreshing: Boolean,
    isPulling: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Color(0xFF1565C0),
    backgroundColor: Color = Color.White,
    size: Dp = 40.dp,
    strokeWidth: Dp = 3.dp,
    arrowSize: Dp = 6.dp,
) {
    // Clamped to 0..1, so a 60px pull against a 120px trigger gives 0.5, and a 300px pull still
    // gives 1.
    val progress = (pullOffsetPx / triggerRefreshOffsetPx).coerceIn(0f, 1f)
    // Remembered once, then overwritten on every composition, so the Canvas draws from the current
    // arguments.
    val slingshot = remember { Slingshot() }
    slingshot.startTrim = 0f
    // At progress 0.5 the arc sweeps 0.375 of a turn (135 degrees); while refreshing it is held at
    // 270 degrees, whatever the pull.
    slingshot.endTrim = if (isRefreshing) 0.75f else progress * 0.75f
    slingshot.rotation = progress * 180f
    slingshot.arrowScale = if (isRefreshing) 0f else progress
    val spin = rememberSpin(isRefreshing)
    // A quarter of the size is padded on each side, so the default 40dp circle leaves a 20dp
    // square for the arc.
    Canvas(modifier.size(size).background(backgroundColor, CircleShape).padding(size / 4)) {
        val stroke = strokeWidth.toPx()
        val radius = (this.size.minDimension - stroke) / 2
        rotate(slingshot.rotation + spin) {
            // Subtracting 90 puts trim 0 at the top of the circle, because Canvas angles start at
            // three o'clock and grow clockwise.
            val startAngle = slingshot.startTrim * 360f - 90f
            val sweep = (slingshot.endTrim - slingshot.startTrim) * 360f
            drawArc(
                color, startAngle, sweep, false,
                topLeft = Offset(stroke / 2, stroke / 2),
                size = Size(radius * 2, radius * 2),
                style = Stroke(stroke, cap = StrokeCap.Butt),
            )
            if (slingshot.arrowScale > 0f) {
                // A triangle across the arc's end, pointing along the arc.
                val end = Math.toRadians((startAngle + sweep).toDouble())
                // across points outward from the center at the arc's end, and along is across
                // turned 90 degrees, the direction in which the arc grows.
                val across = Offset(cos(end).toFloat(), sin(end).toFloat())
                val along = Offset(-across.y, across.x)
                val tip = center + across * radius
                val half = arrowSize.toPx() * slingshot.arrowScale
                drawPath(Path().apply {
                    moveTo(tip.x + across.x * half, tip.y + across.y * half)
                    lineTo(tip.x - across.x * half, tip.y - across.y * half)
                    lineTo(tip.x + along.x * half, tip.y + along.y * half)
                    close()
                }, color)
            }
        }
    }
}

// Degrees of the spin while refreshing; 0 otherwise.
@Composable
internal fun rememberSpin(isRefreshing: Boolean): Float {
    // The transition is only remembered while refreshing, so each new refresh creates it again and
    // the spin starts from 0 degrees.
    if (!isRefreshing) return 0f
    return rememberInfiniteTransition().animateFloat(
        0f, 360f, infiniteRepeatable(tween(1000, easing = LinearEasing))
    ).value
}
