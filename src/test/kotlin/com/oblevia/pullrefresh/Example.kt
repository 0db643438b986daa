/*
 * A desktop demo that starts out refreshing, as a first load would. The effect keyed on refreshing
 * clears it after two seconds. A pull past the trigger sets it back to true, which restarts that
 * effect.
 */
package com.oblevia.pullrefresh

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.singleWindowApplication
import kotlinx.coroutines.delay

// Pull the list down to refresh it; it refreshes once at the start, as a first load would.
fun main() = singleWindowApplication(title = "PullRefresh") {
    var refreshing by remember { mutableStateOf(true) }
    LaunchedEffect(refreshing) {
        if (refreshing) {
            // If refreshing changes before the delay ends, this run is cancelled and the effect
            // restarts with the new value.
            delay(2000)
            refreshing = false
        }
    }
    PullRefresh(rememberPullRefreshState(refreshing), onRefresh = { refreshing = true }) {
        LazyColumn {
            items(50) { BasicText("Item $it", Modifier.padding(16.dp)) }
        }
    }
}
