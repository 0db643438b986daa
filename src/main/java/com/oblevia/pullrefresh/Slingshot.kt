/*
 * Holds four mutable Compose state floats, each starting at zero, so any composable reading one
 * recomposes when it is set.
 */
package com.oblevia.pullrefresh

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
class Slingshot {

    var startTrim by mutableStateOf(0.0f)

    var endTrim by mutableStateOf(0.0f)

    var rotation by mutableStateOf(0.0f)

    var arrowScale by mutableStateOf(0.0f)
}
