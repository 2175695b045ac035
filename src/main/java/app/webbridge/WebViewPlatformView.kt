/*
 * Wraps one WebView as a Flutter platform view. After dispose the WebView is destroyed and must
 * not be shown again.
 */
package app.webbridge

import android.view.View
import android.webkit.WebView
import io.flutter.plugin.platform.PlatformView

/**
 * The platform view made by [WebViewFactory]: it gives the web view and destroys it on dispose.
 */
class WebViewPlatformView(private val webView: WebView) : PlatformView {

    override fun getView(): View = webView

    override fun dispose() {
        webView.destroy()
    }
}
