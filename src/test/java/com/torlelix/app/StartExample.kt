package com.torlelix.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start, not run by `mvn test`: Robolectric, standing in for a device, starts MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = StartedApp()
        println("Screen: " + app.texts())
        println("WebView loaded: " + shadowOf(app.webView).lastLoadedUrl)
    }
}
