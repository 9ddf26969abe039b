/*
 * Draws a thin full-width progress bar from the loadingProgress value that the chrome client
 * writes as a 0–1 fraction.
 */
package com.torlelix.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class WebViewProgressBarContent internal constructor(
    private val loadingProgress: MutableFloatState
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The value is read inside the progress lambda and clamped to 0..1, so an out-of-range
        // value such as 1.2f draws as a full bar.
        LinearProgressIndicator(
            progress = { readLoadingProgress(loadingProgress).coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp),
            color = MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
        )
    }
}
