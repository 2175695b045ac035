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

    /**
     * Returns the apps in the device that can open the given url, as a JSON array.
     * Each app is an object with the keys "appName" and "appPackage".
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    fun getAppList(url: String): String {
        val nsIntent = Intent()
        nsIntent.action = Intent.ACTION_VIEW
        nsIntent.data = Uri.parse(url)
        val packageManager = context.packageManager
        val upiAppsList =
            packageManager.queryIntentActivities(nsIntent, 0)

        val resultList = JSONArray()

        try {
            for (app in upiAppsList) {
                val item1 = JSONObject()
                val applicationLabel = context.packageManager.getApplicationLabel(app.activityInfo.applicationInfo) as String
                item1.put("appName", (applicationLabel))
                item1.put("appPackage", app.activityInfo.packageName)
                resultList.put(item1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultList.toString()
    }

    /**
     * Opens the given url with the app of the given package, if that app can open it.
     * Always returns true.
     */
    @Suppress("UNUSED")
    @JavascriptInterface
    fun openApp(appPackage: String, url: String): Boolean {
        var isAppInstalled = false
        var appData: ResolveInfo? = null
        val nsIntent = Intent()
        nsIntent.action = Intent.ACTION_VIEW
        nsIntent.data = Uri.parse(url)
        val packageManager = context.packageManager
        val upiAppsList =
            packageManager.queryIntentActivities(
                nsIntent,
                0
            )
        for (app in upiAppsList) {
            if (app.activityInfo.packageName == appPackage) {
                isAppInstalled = true
                appData = app
                break
            }
        }
        if (isAppInstalled) {
            try {
                if (appData != null) {
                    nsIntent.setClassName(
                        appData.activityInfo.packageName,
                        appData.activityInfo.name
                    )
                }
                if (context is MainActivity) {
                    context.startActivityForResult(nsIntent, 1000)
                }
            } catch (e: Exception) {
                Log.d("Exception UPI app", e.message.toString())
            }
        }
        return true
    }
}
