package com.torlelix.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test a job, through MainActivity as the app joins the classes. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = views(activity.window.decorView).filterIsInstance<WebView>().single()

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun screenTexts(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val root = views(activity.window.decorView).filterIsInstance<ViewRootForTest>().single()
        return root.semanticsOwner.getAllSemanticsNodes(true).flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
    }

    @Test
    fun startShowsSplashUntilContentIsReady() {
        assertEquals(HOME_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(screenTexts().containsAll(listOf("Torlelix logo", "Your web, one tap away")))
        webView.webChromeClient!!.onProgressChanged(webView, 60)
        assertFalse(screenTexts().contains("Your web, one tap away"))
    }
}
