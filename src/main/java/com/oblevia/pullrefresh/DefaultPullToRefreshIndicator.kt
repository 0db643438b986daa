package com.oblevia.pullrefresh

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Draws a [PullRefreshIndicator] with its default colors and sizes, padded 20.dp vertically.
internal var DefaultPullToRefreshIndicator: @Composable (Float, Float, Boolean, Boolean) -> Unit = { pullOffsetPx, triggerRefreshOffsetPx, isRefreshing, isPulling ->
    PullRefreshIndicator(
        pullOffsetPx,
        triggerRefreshOffsetPx,
        isRefreshing,
        isPulling,
        Modifier.padding(vertical = 20.dp)
    )
}
