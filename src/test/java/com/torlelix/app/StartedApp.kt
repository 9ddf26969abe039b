/*
 * Starts MainActivity under Robolectric and exposes its WebView, clients and on-screen texts.
 * Tests read the merged Compose semantics tree and click nodes through it. request and error build
 * fake WebView inputs for the client callbacks.
 */
package com.torlelix.app

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.core.view.descendants
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** MainActivity as Robolectric starts it, with its WebView and the texts on its screen. */
class StartedApp {
    /**
     * setup() takes the activity through create, start and resume, so the content is composed.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    /**
     * A getter, so the view tree is walked again on each use.
     */
    private val views get() = (activity.window.decorView as ViewGroup).descendants
    /**
     * single() fails unless exactly one WebView is on screen.
     */
    val webView = views.filterIsInstance<WebView>().single()
    val client get() = webView.webViewClient
    val chrome get() = webView.webChromeClient!!

    fun nodes(): List<SemanticsNode> {
        // Running the main looper first applies pending recompositions before the tree is read.
        shadowOf(Looper.getMainLooper()).idle()
        return views.filterIsInstance<ViewRootForTest>().single()
            .semanticsOwner.getAllSemanticsNodes(true)
    }

    /**
     * Content descriptions count as text, so the logo's description can be matched.
     */
    private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts() = nodes().flatMap(::texts)

    /**
     * The tree is merged, so a Button's Text is part of the clickable node whose OnClick action
     * runs here.
     */
    fun click(text: String) = nodes().first { text in texts(it) }.config[SemanticsActions.OnClick].action!!()
}

/**
 * A GET with a user gesture and no redirect; mainFrame defaults to true.
 */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

fun error(code: Int, description: String = "") = object : WebResourceError() {
    override fun getErrorCode() = code
    override fun getDescription() = description
}
