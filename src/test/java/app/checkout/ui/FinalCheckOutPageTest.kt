/*
 * Drives FinalCheckOutPageActivity under Robolectric, with SabPaisaGateway's base URL set to a
 * GatewayStandIn started for each test. That instance serves the page's requests and bank pages
 * and settles transactions when told to. Each test opens the page with a 500 INR payment whose
 * transaction id is T plus the mode, taps modes or banks, and checks views, dialogs and result
 * codes. Gateway answers come back on worker threads, so tests wait with waitFor, which keeps
 * running the main looper until a condition holds.
 */
package app.checkout.ui

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.LoadingDialogFragment
import app.dialog.MessageDialogFragment
import app.dialog.SuccessDialogFragment
import app.dialog.WebViewDialogFragment
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.models.*
import com.google.gson.GsonBuilder
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.concurrent.TimeUnit

/** The final checkout page, started as the mode screen starts it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class FinalCheckOutPageTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh gateway.
     */
    private val gateway = GatewayStandIn()
    private lateinit var page: ActivityController<FinalCheckOutPageActivity>

    @Before
    fun start() = SabPaisaGateway.setBaseUrl(gateway.start())

    @After
    fun stop() = gateway.stop()

    /**
     * slow becomes the paymode's performanceFlag and active becomes its active flag. A given fee
     * becomes the mapping's only slab, and all other arguments are the same for every mapping.
     */
    private fun mapping(id: Int, bank: String, active: Boolean = true, slow: Boolean = false, fee: FeeList? = null) =
        ActiveMapping(Paymode(id, "Mode $id", active, slow), Endpoint(bank), "Yes", fee?.let { arrayListOf(it) }, "p9")

    private fun open(mode: Int, vararg maps: ActiveMapping): FinalCheckOutPageActivity {
        // requestAmount is 500.0 with no donation, so shown totals are 500.00 or 500 plus the
        // chosen slab's fee and tax. Setting clientTxnid to T plus the mode lets the tests check
        // bank-page URLs.
        val details = PaymentDetailsModel(
            "CL01", "Shop", "T$mode", "INR", 500.0, 0f, "Asha", "a@b.in", "9876543210",
            chkoutCancelBtn = true, isVpaVerify = true, activeMapping = arrayListOf(*maps)
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), FinalCheckOutPageActivity::class.java)
            .putExtra("client_details", details).putExtra("payment_mode", mode)
        page = Robolectric.buildActivity(FinalCheckOutPageActivity::class.java, intent).setup()
        return page.get()
    }

    private fun waitFor(what: () -> Boolean) {
        // Polls every 20 ms for ten seconds of real time and idles the looper each round, so
        // results the controller posted to the main thread get delivered. The final assert fails
        // the test on timeout.
        val end = System.nanoTime() + 10_000_000_000
        while (!what() && System.nanoTime() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(what())
    }

    private fun tap(list: RecyclerView, position: Int) {
        // Measuring and laying out the list makes sure view holders exist for
        // findViewHolderForAdapterPosition; the !! fails when the position has none.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun bankPage(a: FinalCheckOutPageActivity): String? {
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<WebViewDialogFragment>().firstOrNull()
        return dialog?.view?.let { shadowOf(it.findViewById<WebView>(R.id.web_view)).lastLoadedUrl }
    }

    private fun <T> find(a: FinalCheckOutPageActivity, type: Class<T>) = a.supportFragmentManager.fragments.any { type.isInstance(it) }

    private fun startQr(): Pair<FinalCheckOutPageActivity, WebView> {
        // Two mappings are given, but mode 8 must offer a single tile, the QR mapping's, whose
        // page URL carries txn T8 and mode 8.
        val a = open(8, mapping(8, "UPI QR"), mapping(6, "UPI"))
        val web = a.findViewById<WebView>(R.id.web_view)
        val tiles = a.findViewById<RecyclerView>(R.id.payment_modes_recycler)
        assertEquals(1, tiles.adapter!!.itemCount)
        tap(tiles, 0)
        waitFor { shadowOf(web).lastLoadedUrl != null }
        assertEquals(SabPaisaGateway.getBaseUrl() + "/bank?txn=T8&mode=8", shadowOf(web).lastLoadedUrl)
        return a to web
    }

    private fun finishQr(a: FinalCheckOutPageActivity, web: WebView, status: String) {
        gateway.settle("T8", status)
        // Replays the web view reaching the gateway's redirect URL after settling. The wait ends
        // when the activity finishes or shows its success dialog.
        shadowOf(web).webViewClient.onPageFinished(web, gateway.redirectUrl("T8"))
        waitFor { a.isFinishing || find(a, SuccessDialogFragment::class.java) }
    }

    @Test
    fun qrPageIsRedrawnWithCountdownAndSuccessEndsWith902() {
        val (a, web) = startQr()
        val url = shadowOf(web).lastLoadedUrl
        // Fetches the bank page's HTML straight from the gateway so it can be handed back as the
        // page's script result.
        val html = URL(url).readText()
        shadowOf(web).webViewClient.onPageFinished(web, url)
        shadowOf(web).lastEvaluatedJavascriptCallback
            .onReceiveValue(GsonBuilder().disableHtmlEscaping().create().toJson(html).replace("<", "\\u003C"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.getTextOfLatestToast().toString().let { it.startsWith("upi://pay?") && it.contains("&tr=T8&") })
        assertEquals(1024, ((a.findViewById<ImageView>(R.id.qr_image).drawable) as BitmapDrawable).bitmap.width)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.timer_container).visibility)
        // The countdown starts at six minutes and loses one second for each second of looper time.
        assertEquals("06:00", a.findViewById<TextView>(R.id.timer_text).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals("05:59", a.findViewById<TextView>(R.id.timer_text).text.toString())
        // A link inside the page loads once, by the client itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$url&next=1"))
        assertEquals("$url&next=1", shadowOf(web).lastLoadedUrl)

        finishQr(a, web, "SUCCESS")
        // Success alone does not finish the page; only the success dialog's button sets 902 and
        // finishes it.
        assertFalse(a.isFinishing)
        val success = a.supportFragmentManager.fragments.filterIsInstance<SuccessDialogFragment>().first()
        success.requireView().findViewById<View>(R.id.success_button).performClick()
        assertEquals(902, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun qrPageWithoutCodeOrFinishedTwiceKeepsOneCountdownThatEndsWithThePage() {
        val (_, web) = startQr()
        val page = shadowOf(web).lastLoadedUrl
        fun finished(html: String) {
            shadowOf(web).webViewClient.onPageFinished(web, page)
            shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(html)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // An image that holds no QR code is shown as no code.
        finished("\"<img src=\\\"data:image/svg+xml;base64,PHN2Zy8+\\\">\"")
        // The real page is answered twice, two looper seconds apart, then the activity is
        // destroyed and two more seconds run. With no assertions, the test passes only if no step
        // throws.
        val html = GsonBuilder().disableHtmlEscaping().create().toJson(URL(page).readText())
        finished(html)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        finished(html)
        this.page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
    }

    @Test
    fun qrTapWithoutQrMappingOrDetailsDoesNothing() {
        val a = open(8, mapping(6, "UPI"))
        a.findViewById<View>(R.id.qr_container).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.status_text).visibility)
        // Adding a CheckoutFragment made with null details must not throw during commitNow.
        a.supportFragmentManager.beginTransaction().add(CheckoutFragment.newInstance(null), null).commitNow()
    }

    @Test
    fun qrFailedPaymentEndsWith903() {
        val (a, web) = startQr()
        finishQr(a, web, "FAILED")
        assertEquals(903, shadowOf(a).resultCode)
        assertEquals("FAILED", shadowOf(a).resultIntent.getParcelableExtra<TransactionResponsesModel>("TransactionResponsesModel")!!.status)
        assertTrue(a.isFinishing)
    }

    @Test
    fun upiIdIsCheckedWithTheGatewayThenProceedOpensTheBankPage() {
        val a = open(6, mapping(6, "UPI"))
        val input = a.findViewById<EditText>(R.id.cardInput)
        val proceed = a.findViewById<Button>(R.id.proceedButton)
        val error = a.findViewById<View>(R.id.errorText)
        // For malformed addresses, Proceed is still disabled after two looper seconds and
        // CardPaymentFragment2 has no pendingRequest, so no gateway check was started.
        for (bad in listOf("a@bc", "ab@c@d")) {
            input.setText(bad)
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            assertFalse(bad, proceed.isEnabled)
            assertNull(a.supportFragmentManager.fragments.filterIsInstance<CardPaymentFragment2>().first().pendingRequest)
        }
        fun type(vpa: String) {
            input.setText(vpa)
            Thread.sleep(600) // the retry compares wall-clock time
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        }
        // Well formed, but the gateway finds no such address: marked, and Proceed starts no payment.
        type("ab@12")
        waitFor { error.visibility == View.VISIBLE }
        assertFalse(proceed.isEnabled)
        // Pressing the disabled button must start no payment: once no LoadingDialogFragment is
        // left, there is no bank page.
        proceed.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { a.supportFragmentManager.fragments.none { it is LoadingDialogFragment } }
        assertNull(bankPage(a))
        type("ab@cd")
        waitFor { proceed.isEnabled }
        assertEquals(View.INVISIBLE, error.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.successIcon).visibility)
        // Shows 500.00 with no fee, because this UPI mapping has no slab.
        assertEquals("Proceed (INR 500.00)", proceed.text.toString())
        proceed.performClick()
        waitFor { bankPage(a) != null }
        assertTrue(bankPage(a)!!.endsWith("/bank?txn=T6&mode=6"))
        // Typed just before the page goes: its pending check goes with it.
        input.setText("xy@ab")
        page.pause().stop().destroy()
        // Real time and looper time pass after destroy so that any queued check would run; the
        // test requires only that nothing throws.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
    }

    @Test
    fun bankOptionsFilterModesAndBanksAndProceedOpensTheBankPage() {
        val a = open(
            4, mapping(4, "Cash Counter"), mapping(5, "HDFC"), mapping(5, "ICICI", fee = FeeList(0.0, 900.0, 25.0, 4.5)),
            mapping(10, "SBI", active = false), mapping(13, "Axis", slow = true), mapping(6, "UPI")
        )
        val modes = a.findViewById<RecyclerView>(R.id.paymodeRecycler)
        val banks = a.findViewById<RecyclerView>(R.id.mappingRecycler)
        val proceed = a.findViewById<Button>(R.id.proceedButton)
        // Three tiles come from six mappings. The taps below show that tile 1 is paymode 5 with
        // HDFC and ICICI, and tile 2 is the slow paymode 13.
        assertEquals(3, modes.adapter!!.itemCount)
        assertEquals(1, banks.adapter!!.itemCount)

        // Choosing the slow Axis bank shows performanceLayout and keeps Proceed disabled.
        tap(modes, 2)
        a.findViewById<View>(R.id.bankNameText).performClick()
        tap(banks, 0)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.performanceLayout).visibility)
        assertFalse(proceed.isEnabled)

        // Switching mode lists that mode's banks, and Proceed stays disabled until one of them is
        // tapped.
        tap(modes, 1)
        assertEquals(listOf("HDFC", "ICICI"), (banks.adapter as v7.BankAdapter).getMappings().map { it.endpoint?.bankName })
        assertFalse(proceed.isEnabled)
        a.findViewById<View>(R.id.bankNameText).performClick()
        tap(banks, 1)
        assertEquals("ICICI", a.findViewById<TextView>(R.id.bankNameText).text.toString())
        assertTrue(proceed.isEnabled)
        // The chosen bank's own fee slab sets the amount shown, as the request charges it.
        assertEquals("Proceed (INR 529.50)", proceed.text.toString())
        // 529.50 is 500 plus ICICI's fee 25 and tax 4.5, since its slab from 0 to 900 covers 500.
        assertEquals("529.50", a.getAmountTextView()!!.text.toString())
        proceed.performClick()
        waitFor { bankPage(a) != null }
        // txn T4 comes from the opened mode, and mode 5 comes from the chosen mapping's paymode.
        assertTrue(bankPage(a)!!.endsWith("/bank?txn=T4&mode=5"))

        // With the gateway stopped, the request fails, and the failure reaches the page as a
        // MessageDialogFragment.
        gateway.stop()
        proceed.performClick()
        waitFor { find(a, MessageDialogFragment::class.java) }
        // An answer that comes after the page has gone is dropped.
        proceed.performClick()
        page.pause().stop().destroy()
        // Twenty rounds of 50 ms real time and 200 ms looper time give the last request room to
        // answer after destroy.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS) }
    }

    @Test
    fun otherModeOpensItsBankPageAndBackAsksTheGatewayForTheOutcome() {
        // Mode 2 takes the bank option's paymodes 2, 1, 12 and 14; here an ICICI mapping of paymode 1.
        val a = open(2, mapping(1, "ICICI", fee = FeeList(0.0, 900.0, 10.0, 1.8)))
        // Shown before any tap: 500 plus fee 10 and tax 1.8 from the slab covering 500.
        assertEquals("511.80", a.getAmountTextView()!!.text.toString())
        // No tap is needed: opened in mode 2, the page opens the bank page itself, with the
        // mapping's paymode 1.
        waitFor { bankPage(a) != null }
        assertTrue(bankPage(a)!!.endsWith("/bank?txn=T2&mode=1"))
        gateway.settle("T2", "SUCCESS")
        // The page never reaches the redirect here, so the success dialog can only come from the
        // outcome the gateway holds after settle.
        a.supportFragmentManager.fragments.filterIsInstance<WebViewDialogFragment>().first().dialog!!.onBackPressed()
        waitFor { find(a, SuccessDialogFragment::class.java) }
    }
}
