/*
 * Maps WebView navigation and load events onto Compose state for the loading, first-paint and
 * error screens. onPageStarted clears hasMainFrameError. Main-frame failures set it and fill the
 * error fields through showNetworkError or showHttpError. onPageFinished resets the error fields
 * only if no failure was recorded and the finished URL is not an error page. firstPaintDone is
 * read and written here as well as by the chrome client, so onContentReady runs once.
 */
package com.torlelix.app

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class TorlelixWebViewClient internal constructor(
    private val context: Context,
    private val hasMainFrameError: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val onContentReady: () -> Unit,
    private val hasError: MutableState<Boolean>,
    private val errorStatusCode: MutableIntState,
    private val errorTitle: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val errorHint: MutableState<String>,
    private val firstPaintDone: MutableState<Boolean>
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url ?: return false
        // When handleUrlLoading returns true, WebView does not load the URL; when it returns
        // false, WebView loads it normally.
        return handleUrlLoading(context, url, view)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The flag is cleared for each new page so that an earlier failure cannot stop this page's
        // onPageFinished from resetting the error.
        writeHasMainFrameError(hasMainFrameError, false)
        writeIsLoading(isLoading, true)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val isCommittedError = url?.startsWith("chrome-error://") == true
        writeIsLoading(isLoading, false)
        if (!readHasMainFrameError(hasMainFrameError) && !isCommittedError)
            resetError(
                hasError = hasError,
                hasMainFrameError = hasMainFrameError,
                statusCode = errorStatusCode,
                title = errorTitle,
                message = errorMessage,
                hint = errorHint
            )
        // This also runs after a failed load, so the first-paint wait ends even when the first
        // page is an error.
        if (!readFirstPaintDone(firstPaintDone)) {
            writeFirstPaintDone(firstPaintDone, true)
            onContentReady()
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Failures of subresources such as images or scripts are ignored; only the main document
        // affects the error state.
        if (request?.isForMainFrame == true) {
            val scheme = request.url?.scheme?.lowercase() ?: ""
            // Only web loads, or loads with no scheme, show the network error; failures for other
            // schemes are dropped here.
            if (scheme.isEmpty() || scheme == "http" || scheme == "https") {
                //Unsupported-scheme failures are not shown as an error page.
                if (error?.errorCode == ERROR_UNSUPPORTED_SCHEME)
                    return
                writeHasMainFrameError(hasMainFrameError, true)
                showNetworkError(
                    context = context,
                    hasError = hasError,
                    isLoading = isLoading,
                    statusCode = errorStatusCode,
                    title = errorTitle,
                    message = errorMessage,
                    hint = errorHint,
                    errorCode = error?.errorCode,
                    description = error?.description?.toString()
                )
            }
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (request?.isForMainFrame == true) {
            // A missing response counts as 0 and is ignored; for example, 404 shows the error page
            // and 304 does not.
            val statusCode = errorResponse?.statusCode ?: 0
            if (statusCode >= 400) {
                writeHasMainFrameError(hasMainFrameError, true)
                showHttpError(
                    context = context,
                    hasError = hasError,
                    isLoading = isLoading,
                    statusCode = errorStatusCode,
                    title = errorTitle,
                    message = errorMessage,
                    hint = errorHint,
                    status = statusCode
                )
            }
        }
    }
}
