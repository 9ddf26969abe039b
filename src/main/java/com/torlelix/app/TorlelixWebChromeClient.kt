/*
 * Turns WebView chrome events into Compose state and Android activity launches. Each progress
 * report updates loadingProgress and isLoading, and the first report at or above 60 sets
 * firstPaintDone and calls onContentReady. The page client reads and writes the same flag, so
 * content-ready fires once for whichever signal comes first. A file-chooser request keeps the
 * page's callback in pendingFilePathCallback until it is answered. A new-window request is either
 * passed to handleUrlLoading or given a temporary WebView that forwards its first navigation.
 */
package com.torlelix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebResourceRequest
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

class TorlelixWebChromeClient internal constructor(
    private val onContentReady: () -> Unit,
    private val loadingProgress: MutableFloatState,
    private val isLoading: MutableState<Boolean>,
    private val firstPaintDone: MutableState<Boolean>,
    private val activity: ComponentActivity?,
    private val fileChooserLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingFilePathCallback: MutableState<ValueCallback<Array<Uri>?>?>,
    private val context: Context
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // newProgress runs from 0 to 100 and is scaled to a fraction, so 45 becomes 0.45f.
        writeLoadingProgress(loadingProgress, newProgress / 100f)
        writeIsLoading(isLoading, newProgress < 100)

        // The flag check means onContentReady runs once even though progress is reported many
        // times, and reaching 60 counts as painted before the load finishes.
        if (newProgress >= 60 && !readFirstPaintDone(firstPaintDone)) {
            writeFirstPaintDone(firstPaintDone, true)
            onContentReady()
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>?>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Only one chooser request is kept, so an earlier unanswered one is cancelled with null
        // before the new callback replaces it.
        readPendingFilePathCallback(pendingFilePathCallback)
            ?.onReceiveValue(null)
        writePendingFilePathCallback(pendingFilePathCallback, filePathCallback)
        // If the params are missing or createIntent throws, intent is null and the request is
        // cancelled below.
        val intent = try {
            fileChooserParams?.createIntent()
        } catch (_: Exception) {
            null
        }
        // With no activity or no intent, the stored callback is answered with null and cleared,
        // and false is returned.
        if (activity == null || intent == null) {
            readPendingFilePathCallback(pendingFilePathCallback)
                ?.onReceiveValue(null)
            writePendingFilePathCallback(pendingFilePathCallback, null)
            return false
        }
        // If launch throws, the request is cancelled the same way, so pendingFilePathCallback
        // never holds a callback that no result will reach.
        return try {
            fileChooserLauncher.launch(intent)
            true
        } catch (_: Exception) {
            readPendingFilePathCallback(pendingFilePathCallback)
                ?.onReceiveValue(null)
            writePendingFilePathCallback(pendingFilePathCallback, null)
            false
        }
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        if (view == null)
            return false

        // The hit test gives the tapped link's URL, if there is one; with nothing usable, the code
        // goes straight to creating a window.
        val hitUrlString = view.hitTestResult?.extra

        //Non-web links and links meant to open outside are handed off instead of opening a window.
        if (!hitUrlString.isNullOrBlank()) {
            val url = try {
                Uri.parse(hitUrlString)
            } catch (_: Exception) {
                null
            }
            if (url != null) {
                // A missing scheme becomes an empty string and so counts as external, as do
                // schemes such as mailto; only http and https skip this hand-off.
                val scheme = url.scheme?.lowercase() ?: ""
                val isExternalScheme = scheme != "http" && scheme != "https"
                if (isExternalScheme || shouldOpenExternally(url)) {
                    handleUrlLoading(context, url, view)
                    // Returning false creates no window, and resultMsg is never sent.
                    return false
                }
            }
        }

        //Create a temporary WebView as the transport destination for the new window.
        //Links it tries to load go through the same navigation handling and otherwise
        //load in the parent WebView.
        val newWebView = WebView(context).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    v: WebView,
                    req: WebResourceRequest?
                ): Boolean {
                    // With no URL in the request, false lets the temporary WebView load it itself.
                    val targetUri = req?.url ?: return false
                    //The window is done once its link is handed on: free it after this call.
                    view.post { v.destroy() }
                    //Let the shared handler take the link first.
                    if (handleUrlLoading(context, targetUri, view))
                        return true
                    //Otherwise load it in the parent WebView.
                    view.loadUrl(targetUri.toString())
                    return true
                }
            }
        }
        // The requesting WebView receives newWebView through the transport message, so that view's
        // first navigation reaches the client above.
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        transport.webView = newWebView
        resultMsg?.sendToTarget()
        return true
    }
}
