/*
 * Releases a WebView when its Compose effect is disposed. A pending file-chooser callback is
 * answered with null and cleared, then the view is detached from its parent, stopped and
 * destroyed.
 */
package com.torlelix.app

import android.net.Uri
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WebViewDisposer internal constructor(
    private val webView: WebView,
    private val pendingFilePathCallback: MutableState<ValueCallback<Array<Uri>?>?>
) : DisposableEffectResult {

    override fun dispose() {
        readPendingFilePathCallback(pendingFilePathCallback)
            ?.onReceiveValue(null)
        writePendingFilePathCallback(pendingFilePathCallback, null)
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.destroy()
    }
}
