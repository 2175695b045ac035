package app.webbridge

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import codec.DefaultCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class WebViewFactory(private val context: Context) : PlatformViewFactory(DefaultCodec.INSTANCE) {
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
            webViewClient = WebViewClient()
            addJavascriptInterface(jsBridge, "Android")
        }
        val url = (args as Map<*, *>)["webUrl"]
        url?.let {
            webView.loadUrl(url.toString())
        }
        return webView
    }
}
