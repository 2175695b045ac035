/*
 * Supplies Flutter with platform views backed by a JavaScript-enabled WebView that exposes one
 * shared UpiAppBridge under the name "Android". The creation arguments carry "webUrl", which
 * becomes both the bridge's trusted origin and the first page loaded. The factory holds only the
 * most recently created web view.
 */
package app.webbridge

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class WebViewFactory(private val context: Context) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * Created once per factory, so every web view it makes shares this bridge and its URLs.
     */
    private val jsBridge: UpiAppBridge by lazy { UpiAppBridge(context) }
    var webView: WebView? = null
        private set

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val view = createWebView(context, args)
        webView = view
        return WebViewPlatformView(view)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(context: Context?, args: Any?): WebView {
        val webView = WebView(context!!).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Updating pageUrl as each page starts keeps the origin check in step with
                // navigation.
                override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
                    jsBridge.pageUrl = pageUrl
                }
            }
            addJavascriptInterface(jsBridge, "Android")
        }
        // args must be a Map, or the cast throws; without "webUrl" nothing loads and trustedUrl
        // stays null, so bridge calls fail the check.
        val url = (args as Map<*, *>)["webUrl"]
        url?.let {
            // Only pages from this URL's origin may use the bridge.
            jsBridge.trustedUrl = url.toString()
            // trustedUrl is set before loading, so calls from the first page already find it.
            webView.loadUrl(url.toString())
        }
        return webView
    }
}
