/*
 * Robolectric tests that drive MainActivity through its real WebView clients. Each test calls the
 * client and chrome client callbacks directly, as the WebView would. It then checks the Compose
 * semantics texts, the shadow WebView's loads, reloads and destroy, and the activities the app
 * started. ShadowFileChooserParams supplies parseResult for the chooser tests. received records
 * every answer given to the page's file callback.
 */
package com.torlelix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceResponse
import android.webkit.WebView.HitTestResult
import android.webkit.WebViewClient
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** A test a job, through MainActivity, then the rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test starts its own MainActivity and
     * WebView.
     */
    private val app = StartedApp()
    /**
     * A null entry means the chooser was answered with no files.
     */
    private val received = mutableListOf<Array<Uri>?>()

    // Compose's main dispatcher outlives a test: it stalls for good on a task left in the looper.
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * createIntent comes from the argument, so a test can make building the chooser intent throw.
     * Returns what onShowFileChooser returns.
     */
    private fun showChooser(intent: () -> Intent = { Intent(Intent.ACTION_GET_CONTENT) }) =
        app.chrome.onShowFileChooser(app.webView, ValueCallback { received += it }, object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = intent()
        })

    /**
     * Fails a main-frame load of HOME_URL; the description is empty unless a test gives one.
     */
    private fun failLoad(code: Int, description: String = "") =
        app.client.onReceivedError(app.webView, request(HOME_URL), error(code, description))

    /**
     * Answers the main-frame request for HOME_URL with the given HTTP status.
     */
    private fun answerHome(status: Int) = app.client.onReceivedHttpError(
        app.webView, request(HOME_URL), WebResourceResponse("text/html", "utf-8", status, "Status", null, null)
    )

    @Test
    fun startOpensHomeUnderTheSplashUntilContentIsReady() {
        assertEquals(HOME_URL, shadowOf(app.webView).lastLoadedUrl)
        assertTrue(app.texts().containsAll(listOf("Torlelix logo", "The web, one tap away")))
        // The splash still shows at 59 and is gone at 60.
        app.chrome.onProgressChanged(app.webView, 59)
        assertTrue("The web, one tap away" in app.texts())
        app.chrome.onProgressChanged(app.webView, 60)
        assertFalse("The web, one tap away" in app.texts())
    }

    @Test
    fun progressBarShowsTheFractionWhileLoading() {
        // Only a progress bar node carries ProgressBarRangeInfo, so an empty list means the bar is
        // gone.
        fun bar() = app.nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) }
        app.chrome.onProgressChanged(app.webView, 45)
        assertEquals(0.45f, bar().single().current, 0.001f)
        app.chrome.onProgressChanged(app.webView, 100)
        // Lets the exit animation finish; until then the bar is still in the tree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(bar().isEmpty())
    }

    @Test
    fun linksInTheSiteLoadHereAndOthersGoToAnotherApp() {
        // A subdomain of the home host stays in the WebView, so the override returns false.
        assertFalse(app.client.shouldOverrideUrlLoading(app.webView, request("https://www.torlelix.com/about")))
        assertTrue(app.client.shouldOverrideUrlLoading(app.webView, request("tel:+15550100")))
        assertEquals(Uri.parse("tel:+15550100"), shadowOf(app.activity).nextStartedActivity.data)
    }

    @Test
    fun newWindowHandsOffNonWebLinksAndLoadsOthersInTheSameWebView() {
        // The Message has a target Handler and carries the transport, through which onCreateWindow
        // hands over the new window.
        val transport = app.webView.WebViewTransport()
        assertTrue(app.chrome.onCreateWindow(app.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        val newWindow = transport.webView!!
        // The new window does not load the link itself; it is loaded in the main WebView.
        assertTrue(newWindow.webViewClient.shouldOverrideUrlLoading(newWindow, request("https://torlelix.com/new")))
        assertEquals("https://torlelix.com/new", shadowOf(app.webView).lastLoadedUrl)
        // The new window is destroyed only after the looper runs, so the check follows idle().
        idle()
        assertTrue(shadowOf(newWindow).wasDestroyCalled())
        // Without a message, onCreateWindow finds the link through the hit test result and hands
        // the mailto link to another app.
        shadowOf(app.webView).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE, "mailto:a@torlelix.com"))
        assertFalse(app.chrome.onCreateWindow(app.webView, false, true, null))
        assertEquals(Uri.parse("mailto:a@torlelix.com"), shadowOf(app.activity).nextStartedActivity.data)
    }

    @Test
    fun networkErrorScreenRetriesAndClearsAfterACleanLoad() {
        failLoad(WebViewClient.ERROR_HOST_LOOKUP)
        assertTrue(app.texts().containsAll(listOf("Address not found", "Check that you are online.")))
        app.click("Retry")
        // Retry reloads once; the later start and finish of a load are what clear the error
        // screen.
        assertEquals(1, shadowOf(app.webView).reloadInvocations)
        app.client.onPageStarted(app.webView, HOME_URL, null)
        app.client.onPageFinished(app.webView, HOME_URL)
        assertFalse("Address not found" in app.texts())
    }

    @Test
    fun httpErrorScreenShowsTheStatus() {
        answerHome(404)
        assertTrue(app.texts().containsAll(listOf("Page not found", "Error code: 404", "Retry")))
    }

    @Test
    fun fileChooserResultReachesThePage() {
        assertTrue(showChooser())
        val chooser = shadowOf(app.activity).nextStartedActivityForResult
        // Delivers an OK result with one content Uri; the shadow parseResult turns it into a
        // one-element array.
        shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), received.single()!!.toList())
    }

    @Test
    fun leavingAnswersThePendingChooserAndDestroysTheWebView() {
        showChooser()
        // Leaving the activity answers the open chooser with null and destroys the WebView.
        app.controller.pause().stop().destroy()
        assertEquals(listOf<Array<Uri>?>(null), received)
        assertTrue(shadowOf(app.webView).wasDestroyCalled())
    }

    @Test
    fun errorTextsFollowTheCodeTheDescriptionAndTheStatus() {
        // Each error replaces the texts of the one before.
        failLoad(WebViewClient.ERROR_TIMEOUT)
        assertTrue(app.texts().containsAll(listOf("No connection", "The connection is slow.")))
        failLoad(WebViewClient.ERROR_UNKNOWN, "net::ERR_ADDRESS_UNREACHABLE")
        assertTrue(app.texts().containsAll(listOf("Address unreachable", "Your network may block it.")))
        answerHome(503)
        assertTrue(app.texts().containsAll(listOf("Server unavailable", "Error code: 503")))
    }

    @Test
    fun subresourceAndUnsupportedSchemeErrorsKeepThePage() {
        // A failed subresource (mainFrame false) and an unsupported scheme both leave no error
        // screen.
        app.client.onReceivedError(app.webView, request("https://torlelix.com/a.png", false), error(WebViewClient.ERROR_CONNECT))
        failLoad(WebViewClient.ERROR_UNSUPPORTED_SCHEME)
        assertFalse("Retry" in app.texts())
    }

    @Test
    fun pageFinishedKeepsTheErrorOfAFailedLoadAndEndsTheSplash() {
        failLoad(WebViewClient.ERROR_HOST_LOOKUP)
        app.client.onPageFinished(app.webView, HOME_URL)
        // The error page that follows a failed load does not clear the error, but it still ends
        // the splash.
        app.client.onPageStarted(app.webView, "chrome-error://chromewebdata/", null)
        app.client.onPageFinished(app.webView, "chrome-error://chromewebdata/")
        assertTrue("Address not found" in app.texts())
        assertFalse("The web, one tap away" in app.texts())
    }

    @Test
    fun offSiteLinksGoToAnotherAppAndAToastTellsWhenNoneCan() {
        assertTrue(app.client.shouldOverrideUrlLoading(app.webView, request("https://nottorlelix.com/")))
        assertEquals(Uri.parse("https://nottorlelix.com/"), shadowOf(app.activity).nextStartedActivity.data)
        // With this set, starting an activity that nothing resolves throws, so the intent link
        // falls into the toast branch.
        shadowOf(app.activity.application).checkActivities(true)
        assertTrue(app.client.shouldOverrideUrlLoading(app.webView, request("intent://scan/#Intent;scheme=zxing;end")))
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChooserThatCannotStartAnswersNull() {
        // When the chooser intent cannot be built, onShowFileChooser returns false and answers the
        // page with null.
        assertFalse(showChooser { throw IllegalStateException() })
        assertEquals(listOf<Array<Uri>?>(null), received)
    }
}
