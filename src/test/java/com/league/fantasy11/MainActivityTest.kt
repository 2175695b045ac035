package com.league.fantasy11

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.webkit.WebView
import app.webbridge.UpiAppBridge
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val url = "https://pay.example/checkout"
    private val upiLink = "upi://pay?pa=merchant@bank&am=10.00&cu=INR"

    private fun launch(): Pair<MainActivity, WebView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = activity.flutterEngine.platformViewsController.registry
            .createView(MainActivity.WEB_VIEW_TYPE, 1, mapOf("webUrl" to url))
        return activity to view.view as WebView
    }

    private fun installApp(pkg: String, scheme: String): ComponentName {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            // nonLocalizedLabel becomes the app name that the bridge reports, which is
            // "com.upi.pay app" in the expected JSON below.
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "$pkg app" }
        })
        val component = ComponentName(pkg, "$pkg.Pay")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme(scheme) })
        return component
    }

    @Test
    fun launcherWebViewLoadsUrlAndItsBridgeListsAndOpensOnlyAppsThatHandleTheLinkForPagesOfItsOrigin() {
        val upiApp = installApp("com.upi.pay", "upi")
        // This app handles only https, so it must never be offered for the upi: link.
        installApp("com.other.web", "https")
        val (activity, webView) = launch()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as UpiAppBridge
        // The bridge goes by the page the client reports as started. This URL has the same scheme
        // and host as the loaded one, so it counts as the same origin.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://pay.example/upi", null)

        assertEquals("""[{"appName":"com.upi.pay app","appPackage":"com.upi.pay"}]""", bridge.getAppList(upiLink))

        // Opening an app that cannot handle the link is expected to start nothing.
        bridge.openApp("com.other.web", upiLink)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        bridge.openApp("com.upi.pay", upiLink)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The app is started for a result with request code 1000, addressed to its own component
        // and carrying the link as its data.
        assertEquals(1000, started.requestCode)
        assertEquals(upiApp, started.intent.component)
        assertEquals(upiLink, started.intent.dataString)

        // A page of another origin, reached from the given one, gets no apps and opens none.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://other.example/checkout", null)
        assertEquals("[]", bridge.getAppList(upiLink))
        bridge.openApp("com.upi.pay", upiLink)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
