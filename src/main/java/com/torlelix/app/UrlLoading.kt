package com.torlelix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Toast

/** The page that MainActivity opens. */
const val HOME_URL = "https://torlelix.com/"

private fun isWebLink(url: Uri) = url.scheme?.lowercase().let { it == "http" || it == "https" }

/** True for an http/https link to a host other than HOME_URL's host and its subdomains. */
internal fun shouldOpenExternally(url: Uri): Boolean {
    val home = Uri.parse(HOME_URL).host!!
    val host = url.host.orEmpty().lowercase()
    return isWebLink(url) && host != home && !host.endsWith(".$home")
}

/** False when the WebView loads the link; else another app gets it, or a toast tells that none can. */
internal fun handleUrlLoading(context: Context, url: Uri, view: WebView): Boolean {
    if (isWebLink(url) && !shouldOpenExternally(url))
        return false
    try {
        context.startActivity(
            if (url.scheme.equals("intent", ignoreCase = true))
                Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME)
            else
                Intent(Intent.ACTION_VIEW, url)
        )
    } catch (_: Exception) {
        Toast.makeText(context, R.string.external_app_not_found, Toast.LENGTH_SHORT).show()
    }
    return true
}
