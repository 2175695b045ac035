/*
 * Exposes two JavaScript calls to a web view: listing the apps that can open a URL, and launching
 * one of them. Both calls first check that the current page shares the origin of the URL the app
 * opened. trustedUrl and pageUrl are written during web view setup and by its page client, but
 * read on the bridge's JavaScript threads, so they are volatile. Both calls build the same
 * ACTION_VIEW intent and query the package manager for matching activities. openApp then pins the
 * intent to the chosen activity and starts it from MainActivity with request code 1000.
 */
package app.webbridge

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import com.league.fantasy11.MainActivity
import org.json.JSONArray
import org.json.JSONObject

class UpiAppBridge(private val context: Context) {

    /** The URL the app opened in the web view: pages from its origin may use the bridge. */
    @Volatile
    var trustedUrl: String? = null

    /** The page the web view shows now, set as each page starts. */
    @Volatile
    var pageUrl: String? = null

    private fun pageTrusted(): Boolean {
        val trusted = Uri.parse(trustedUrl ?: return false)
        val page = Uri.parse(pageUrl ?: return false)
        return page.scheme == trusted.scheme && page.host == trusted.host && page.port == trusted.port
    }

    /**
     * Returns the apps in the device that can open the given url, as a JSON array.
     * Each app is an object with the keys "appName" and "appPackage". A page from another origin
     * gets an empty array.
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    fun getAppList(url: String): String {
        // Checking first means an untrusted page gets "[]" without any package query.
        if (!pageTrusted()) return JSONArray().toString()
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        val packageManager = context.packageManager
        val upiAppsList =
            packageManager.queryIntentActivities(intent, 0)

        val resultList = JSONArray()

        // If one entry fails, the entries already added are still returned.
        try {
            for (app in upiAppsList) {
                val appItem = JSONObject()
                val applicationLabel = context.packageManager.getApplicationLabel(app.activityInfo.applicationInfo).toString()
                appItem.put("appName", applicationLabel)
                appItem.put("appPackage", app.activityInfo.packageName)
                resultList.put(appItem)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultList.toString()
    }

    /**
     * Opens the given url with the app of the given package, if that app can open it and the page
     * comes from the opened origin. Always returns true.
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    fun openApp(appPackage: String, url: String): Boolean {
        var isAppInstalled = false
        var appData: ResolveInfo? = null
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        val packageManager = context.packageManager
        val upiAppsList =
            packageManager.queryIntentActivities(
                intent,
                0
            )
        // The first matching activity of the package is used.
        for (app in upiAppsList) {
            if (app.activityInfo.packageName == appPackage) {
                isAppInstalled = true
                appData = app
                break
            }
        }
        if (isAppInstalled && pageTrusted()) {
            try {
                if (appData != null) {
                    // setClassName makes the intent explicit, so the chosen activity handles it
                    // with no app chooser.
                    intent.setClassName(
                        appData.activityInfo.packageName,
                        appData.activityInfo.name
                    )
                }
                // When the context is not MainActivity, nothing is started, but the call still
                // returns true.
                if (context is MainActivity) {
                    context.startActivityForResult(intent, 1000)
                }
            } catch (e: Exception) {
                Log.d("Exception UPI app", e.message.toString())
            }
        }
        return true
    }
}
