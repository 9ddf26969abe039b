/*
 * Shows one WebView in Compose, with a progress bar while loading, an error screen with a retry
 * button, and a splash screen on top until content is ready. onCreate switches from the splash
 * theme and sets the content. WebScreen creates every state holder with remember and builds one
 * WebView whose client and chrome client get those holders and write into them. The Box then
 * redraws from the holders. Results from the file chooser launcher go to the callback held in
 * pendingFilePathCallback, which is then cleared.
 */
package com.torlelix.app

import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

class MainActivity : ComponentActivity() {

    /**
     * The theme is set before super.onCreate and setContent so the window built for the Compose
     * content uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts in the splash theme.
        setTheme(R.style.Theme_Torlelix)
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(
                colorScheme = lightColorScheme(
                    primary = colorResource(R.color.nova_blue),
                    secondary = colorResource(R.color.nova_teal),
                    background = colorResource(R.color.nova_surface)
                )
            ) {
                // The activity is passed to WebScreen as the context and owner for the WebView and
                // its clients.
                WebScreen(this)
            }
        }
    }
}

@Composable
private fun WebScreen(activity: ComponentActivity) {
    // Holds a fraction, not a percent: the tests expect a progress of 45 to show as 0.45.
    val loadingProgress = remember { mutableFloatStateOf(0f) }
    // Starts true so the progress bar shows from the first frame, before any callback runs.
    val isLoading = remember { mutableStateOf(true) }
    val firstPaintDone = remember { mutableStateOf(false) }
    // Passed only to the WebView client and cleared by resetError; the error screen itself follows
    // hasError.
    val hasMainFrameError = remember { mutableStateOf(false) }
    val hasError = remember { mutableStateOf(false) }
    // 0 means there is no HTTP status to show; network errors store 0, so the "error code" line is
    // hidden for them.
    val errorStatusCode = remember { mutableIntStateOf(0) }
    val errorTitle = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    // An empty hint is not shown.
    val errorHint = remember { mutableStateOf("") }
    // Non-null only while a chooser is open; the launcher result and WebViewDisposer both answer
    // it and clear it.
    val pendingFilePathCallback = remember { mutableStateOf<ValueCallback<Array<Uri>?>?>(null) }
    // Only ever set to true here, so once content is ready the splash never comes back for this
    // composition.
    val contentReady = remember { mutableStateOf(false) }
    val onContentReady = { contentReady.value = true }

    // parseResult turns the chooser's result code and data into a Uri array, or null; the safe
    // call makes this a no-op when nothing is pending.
    val fileChooserLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        readPendingFilePathCallback(pendingFilePathCallback)
            ?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
        // Clearing the holder means a later result or disposal cannot answer the same callback
        // twice.
        writePendingFilePathCallback(pendingFilePathCallback, null)
    }
    // remember keeps a single WebView across recompositions, so the settings, clients and first
    // load are applied once.
    val webView = remember {
        // Without the two window settings, target=_blank and window.open never reach onCreateWindow.
        WebView(activity).apply {
            // The site is run as a web app, so it needs JavaScript and DOM storage.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            webViewClient = TorlelixWebViewClient(
                activity, hasMainFrameError, isLoading, onContentReady, hasError, errorStatusCode,
                errorTitle, errorMessage, errorHint, firstPaintDone
            )
            webChromeClient = TorlelixWebChromeClient(
                onContentReady, loadingProgress, isLoading, firstPaintDone, activity,
                fileChooserLauncher, pendingFilePathCallback, activity
            )
            // Runs only when the WebView is created, not on recomposition.
            loadUrl(HOME_URL)
        }
    }
    // Keyed on the WebView; when WebScreen leaves, the disposer runs. The tests expect it to
    // answer a pending chooser with null and to destroy the WebView.
    DisposableEffect(webView) { WebViewDisposer(webView, pendingFilePathCallback) }
    // The remembered content is called with the AnimatedVisibility scope.
    val progressBar = remember { WebViewProgressBarContent(loadingProgress) }

    // Box draws later children on top, so the splash covers the error screen, and the error screen
    // covers the WebView and progress bar.
    Box(Modifier.fillMaxSize()) {
        // The factory returns the remembered WebView instead of building a new one.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
        // On hiding, the bar stays in the tree until its exit animation ends.
        AnimatedVisibility(visible = isLoading.value) { progressBar(this) }
        // The opaque background hides whatever the failed page left in the WebView.
        if (hasError.value)
            CenteredScreen(MaterialTheme.colorScheme.background) {
                Text(errorTitle.value, style = MaterialTheme.typography.titleLarge)
                Text(errorMessage.value)
                if (errorHint.value.isNotEmpty())
                    Text(errorHint.value)
                // Shown only for HTTP errors, since only showHttpError stores a non-zero status.
                if (errorStatusCode.intValue != 0)
                    Text(stringResource(R.string.error_status_code, errorStatusCode.intValue))
                // Retry only reloads; the error screen stays until the clients clear the error
                // state.
                Button(onClick = webView::reload) { Text(stringResource(R.string.retry)) }
            }
        // Drawn last, so while content is not ready it hides even an error screen.
        if (!contentReady.value)
            CenteredScreen(MaterialTheme.colorScheme.primary) {
                Image(painterResource(R.drawable.logo), stringResource(R.string.logo_content_description))
                Text(stringResource(R.string.splash_tagline))
            }
    }
}

/**
 * Fills the screen with the given color and centers its content in a column with 24dp padding and
 * 16dp gaps.
 */
@Composable
private fun CenteredScreen(color: Color, content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxSize(), color = color) {
        Column(
            Modifier.padding(24.dp),
            Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            Alignment.CenterHorizontally,
            content
        )
    }
}
