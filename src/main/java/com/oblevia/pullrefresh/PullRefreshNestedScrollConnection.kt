package com.oblevia.pullrefresh

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Turns the drag that the scrollable child leaves over at its top into the pull, and the release
 * into a refresh once the pull reached the trigger.
 */
internal class PullRefreshNestedScrollConnection(
    private val state: PullRefreshState,
    private val maxPullOffsetPx: Float,
    private val refreshTriggerOffsetPx: Float,
    private val scope: CoroutineScope,
    private val onRefresh: () -> Unit,
) : NestedScrollConnection {

    var enabled = true

    // Dragging back up while pulled takes the offset back before the child scrolls.
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
        if (available.y < 0 && state.isPulling) pull(available.y, source) else Offset.Zero

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
        if (available.y > 0) pull(available.y, source) else Offset.Zero

    private fun pull(deltaY: Float, source: NestedScrollSource): Offset {
        if (!enabled || source != NestedScrollSource.UserInput) return Offset.Zero
        state.isPulling = true
        val offset = (state.pullOffsetPx + deltaY).coerceIn(0f, maxPullOffsetPx)
        val consumed = offset - state.pullOffsetPx
        state.pullOffsetPx = offset
        return Offset(0f, consumed)
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        if (state.isPulling) {
            state.isPulling = false
            if (state.pullOffsetPx >= refreshTriggerOffsetPx && !state.isRefreshing) {
                scope.launch { onRefresh() }
            }
        }
        return Velocity.Zero
    }
}
