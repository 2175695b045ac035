/*
 * Runs as a test to start one screen of the app under Robolectric and print the visible text of
 * its view tree. The system property start chooses the screen. If it is main or absent,
 * MainActivity is built, and if webUrl is also set, the web view a page would ask for becomes the
 * content. Any other value is read as a path to a JSON file of payment details: a GatewayStandIn
 * is started, SabPaisaGateway is pointed at it, and the checkout activity opens with those
 * details. After the main looper is idled, show walks the decor view depth first, adding two
 * spaces of indent per level.
 */
package start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import com.league.fantasy11.MainActivity
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import gateway.GatewayStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The start command (see README): starts the app in Robolectric and prints what its first screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val what = System.getProperty("start") ?: "main"
        val activity: Activity = if (what == "main") {
            Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main ->
                // A page asks the engine for the web view as Flutter would: -DwebUrl=<url>
                System.getProperty("webUrl")?.let { url ->
                    main.setContentView(main.flutterEngine.platformViewsController.registry
                        .createView(MainActivity.WEB_VIEW_TYPE, 1, mapOf("webUrl" to url)).view)
                }
            }
        } else {
            val gateway = GatewayStandIn()
            SabPaisaGateway.setBaseUrl(gateway.start())
            val details = Gson().fromJson(File(what).readText(), PaymentDetailsModel::class.java)
            val intent = Intent().putExtra("client_details", details)
            Robolectric.buildActivity(CheckoutPaymentInformationActivity::class.java, intent).setup().get()
        }
        // Idling lets the work the activity posted to the main looper during setup run before the
        // tree is printed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("== ${activity.javaClass.simpleName} shows:")
        show(activity.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        val text = when (view) {
            is TextView -> if (view.text.isNullOrEmpty()) view.hint?.let { "(hint) $it" } ?: "" else view.text
            is WebView -> "url " + shadowOf(view).lastLoadedUrl
            else -> ""
        }
        // Views with nothing to show print no line, but their children are still visited.
        if (text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: $text")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
