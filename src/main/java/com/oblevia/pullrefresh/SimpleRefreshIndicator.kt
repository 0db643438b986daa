/*
 * Draws a minimal indicator: a grey full ring as the track, with a green arc on top. The arc's
 * sweep follows pull progress, or is fixed at 270 degrees while refreshing, and the arc is turned
 * by the rememberSpin angle.
 */
package com.oblevia.pullrefresh

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * A ring that fills as the pull nears the trigger and spins, three quarters full, while
 * refreshing.
 */
@Composable
fun SimpleRefreshIndicator(
    pullOffsetPx: Float,
    refreshTriggerOffsetPx: Float,
    isRefreshing: Boolean,
    isPulling: Boolean,
) {
    val progress = (pullOffsetPx / refreshTriggerOffsetPx).coerceIn(0f, 1f)
    val spin = rememberSpin(isRefreshing)
    Canvas(Modifier.size(40.dp)) {
        val stroke = Stroke(4.dp.toPx())
        val inset = stroke.width / 2
        // The ring size and topLeft are both inset by half the stroke, so the stroke stays inside
        // the 40dp canvas.
        val ring = size.copy(size.width - stroke.width, size.height - stroke.width)
        val topLeft = Offset(inset, inset)
        drawArc(Color(0xFFDDDDDD), 0f, 360f, false, topLeft, ring, style = stroke)
        val sweep = if (isRefreshing) 270f else progress * 360f
        drawArc(Color(0xFF2E7D32), spin - 90f, sweep, false, topLeft, ring, style = stroke)
    }
}
