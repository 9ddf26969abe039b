/*
 * Reads and writes the Compose state holders that WebScreen owns and its WebView clients update.
 * The clients pass these holders back in, so every write here recomposes the screen.
 * showNetworkError picks string ids from a WebView error code or description. showHttpError picks
 * them from an HTTP status. Both end in showError, which turns on the error screen, stops the
 * progress bar and resolves the strings. resetError returns every error holder to false, 0 or "".
 */
package com.torlelix.app

import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun readLoadingProgress(state: MutableFloatState) = state.floatValue

internal fun writeLoadingProgress(state: MutableFloatState, value: Float) { state.floatValue = value }

internal fun writeIsLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun readFirstPaintDone(state: MutableState<Boolean>) = state.value

internal fun writeFirstPaintDone(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun readHasMainFrameError(state: MutableState<Boolean>) = state.value

internal fun writeHasMainFrameError(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * A null value means no file chooser is waiting for an answer.
 */
internal fun readPendingFilePathCallback(state: MutableState<ValueCallback<Array<Uri>?>?>) =
    state.value

internal fun writePendingFilePathCallback(
    state: MutableState<ValueCallback<Array<Uri>?>?>,
    value: ValueCallback<Array<Uri>?>?
) {
    state.value = value
}

internal fun showNetworkError(
    context: Context,
    hasError: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    statusCode: MutableIntState,
    title: MutableState<String>,
    message: MutableState<String>,
    hint: MutableState<String>,
    errorCode: Int?,
    description: String?
) {
    // Order matters: the description check comes before the connect and timeout codes. For
    // example, ERROR_UNKNOWN with "net::ERR_ADDRESS_UNREACHABLE" gives the unreachable texts. A
    // null description makes the safe call yield null, and null == true is false.
    val texts = when {
        errorCode == WebViewClient.ERROR_HOST_LOOKUP ->
            listOf(R.string.error_dns_title, R.string.error_dns_message, R.string.error_dns_hint)
        description?.contains("ERR_ADDRESS_UNREACHABLE") == true -> listOf(
            R.string.error_address_unreachable_title,
            R.string.error_address_unreachable_message,
            R.string.error_address_unreachable_hint
        )
        // Connect and timeout errors share a title and message and differ only in their hint.
        errorCode == WebViewClient.ERROR_CONNECT -> listOf(
            R.string.error_network_title, R.string.error_network_message, R.string.error_connect_hint
        )
        errorCode == WebViewClient.ERROR_TIMEOUT -> listOf(
            R.string.error_network_title, R.string.error_network_message, R.string.error_timeout_hint
        )
        else -> listOf(R.string.error_generic_title, R.string.error_generic_message)
    }
    // Passes status 0 so the screen shows no error code for network failures.
    showError(context, hasError, isLoading, statusCode, title, message, hint, 0, texts)
}

internal fun showHttpError(
    context: Context,
    hasError: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    statusCode: MutableIntState,
    title: MutableState<String>,
    message: MutableState<String>,
    hint: MutableState<String>,
    status: Int
) {
    // 404 and 500 are listed before their ranges so they get their own texts. For example, 503
    // falls to the 5xx texts. A status outside 400..599 gets the generic texts but still shows its
    // code.
    val texts = when (status) {
        404 -> listOf(R.string.error_404_title, R.string.error_404_message)
        in 400..499 -> listOf(R.string.error_4xx_title, R.string.error_4xx_message)
        500 -> listOf(R.string.error_500_title, R.string.error_500_message)
        in 500..599 -> listOf(R.string.error_5xx_title, R.string.error_5xx_message)
        else -> listOf(R.string.error_generic_title, R.string.error_generic_message)
    }
    showError(context, hasError, isLoading, statusCode, title, message, hint, status, texts)
}

/** texts: the string ids of the title, the message and the hint, if any. */
private fun showError(
    context: Context,
    hasError: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    statusCode: MutableIntState,
    title: MutableState<String>,
    message: MutableState<String>,
    hint: MutableState<String>,
    status: Int,
    texts: List<Int>
) {
    // Setting isLoading to false here hides the progress bar behind the error screen.
    hasError.value = true
    isLoading.value = false
    statusCode.intValue = status
    // texts must hold at least two ids; every caller passes two or three.
    title.value = context.getString(texts[0])
    message.value = context.getString(texts[1])
    // Two ids leave the hint empty, which WebScreen then hides.
    hint.value = texts.getOrNull(2)?.let(context::getString) ?: ""
}

/**
 * isLoading is left as it is; loading state is managed by the callers.
 */
internal fun resetError(
    hasError: MutableState<Boolean>,
    hasMainFrameError: MutableState<Boolean>,
    statusCode: MutableIntState,
    title: MutableState<String>,
    message: MutableState<String>,
    hint: MutableState<String>
) {
    hasError.value = false
    hasMainFrameError.value = false
    statusCode.intValue = 0
    title.value = ""
    message.value = ""
    hint.value = ""
}
