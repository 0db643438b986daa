// Stand-in for Android's overscroll settings, which Compose for desktop lacks. Desktop draws no
// overscroll effect, so this holds nothing: it only lets PullRefresh provide or clear it.
package androidx.compose.foundation.gestures

import androidx.compose.runtime.compositionLocalOf

class OverScrollConfiguration

val LocalOverScrollConfiguration = compositionLocalOf<OverScrollConfiguration?> { OverScrollConfiguration() }
