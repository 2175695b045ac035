package app.payment.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.checkout.ui.UpiResponseStore
import app.dialog.MessageDialogFragment
import app.dialog.SuccessDialogFragment
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.models.*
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
import utils.FeeCalculator
import java.math.BigDecimal
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CheckoutStartTest {
    private val gateway = GatewayStandIn()
    private lateinit var checkout: ActivityController<CheckoutPaymentInformationActivity>

    /**
     * Builds one payment mode entry; active false hides its option and slow true shows a
     * performance warning on it.
     */
    private fun mapping(id: Int, feeForward: String?, vararg slabs: FeeList, active: Boolean = true, slow: Boolean = false) =
        ActiveMapping(Paymode(id, "mode $id", active, slow), Endpoint("Bank $id"), feeForward, arrayListOf(*slabs))

    // Amount 1000 lies in both UPI slabs; the later one (15 + 2.7) applies. Debit card has no slab for it.
    private fun details(na: Boolean = false) = PaymentDetailsModel(
        "DEMO", "Demo Shop", "TXN1", "INR", 1000.0, 0f,
        if (na) "NA" else "Asha Rao", if (na) "NA" else "asha@mail.in", if (na) "NA" else "9876543210",
        donationFlag = true,
        activeMapping = arrayListOf(
            mapping(15, "Yes", FeeList(0.0, 1000.0, 10.0, 1.8), FeeList(1000.0, 5000.0, 15.0, 2.7)),
            mapping(1, null), mapping(6, "Yes", FeeList(2000.0, 5000.0, 5.0, 0.9)),
            mapping(8, "yes", FeeList(0.0, 5000.0, 12.0, 2.16)), mapping(3, null, slow = true),
            mapping(7, null, active = false), mapping(4, null)
        ),
        donationList = arrayListOf(DonationItem(11, 50f, false, "Trees"), DonationItem(12, 20.5f, false, "School")),
        donationSelectedIndex = arrayListOf()
    )

    @Before fun setUp() = SabPaisaGateway.setBaseUrl(gateway.start())

    @After fun tearDown() = gateway.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Gives background work up to ten seconds, advancing 200 ms of looper time and sleeping 10 ms
     * per step, then asserts the condition so that a timeout fails the test.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun start(d: PaymentDetailsModel): CheckoutPaymentInformationActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, CheckoutPaymentInformationActivity::class.java).putExtra("client_details", d)
        checkout = Robolectric.buildActivity(CheckoutPaymentInformationActivity::class.java, intent).setup()
        return checkout.get()
    }

    /**
     * Submits the form at once, which passes with the default details' filled-in payer fields.
     */
    private fun modeScreen(d: PaymentDetailsModel = details()): CheckoutPaymentInformationActivity =
        start(d).also { it.findViewById<View>(R.id.G).performClick(); idle() }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun CheckoutPaymentInformationActivity.screen() = supportFragmentManager.findFragmentById(R.id.checkoutContainer)
    /**
     * Reads which drawable resource a field's background came from; d marks a valid field and e an
     * invalid one throughout.
     */
    private fun bg(v: View) = shadowOf(v.background).createdFromResId

    private fun openUpi(a: Activity) {
        a.click(R.id.upiOption)
        idleUntil { a.shown(R.id.upiAppsLayout) }
    }

    /**
     * Registers an activity that answers ACTION_VIEW for the upi scheme, so only that package
     * counts as installed.
     */
    private fun install(pkg: String) {
        val c = ComponentName(pkg, "$pkg.Pay")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(c)
            addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("upi")
            })
        }
    }

    @Test fun formTakesTypedPayerDetailsOnToModeScreen() {
        // NA payer values leave the three payer fields editable, as asserted below.
        val a = start(details(na = true))
        assertEquals("DEMO", a.text(R.id.z))
        assertEquals("INR 1000.00", a.text(R.id.d))
        val email = a.findViewById<EditText>(R.id.g0)
        assertTrue(email.isEnabled && a.findViewById<View>(R.id.g1).isEnabled && a.findViewById<View>(R.id.p0).isEnabled)
        a.findViewById<EditText>(R.id.p0).setText("Asha Rao")
        a.findViewById<EditText>(R.id.g1).setText("9876543210")
        email.setText("asha@mail")
        assertFalse(a.shown(R.id.a1))
        // Clicking Z0 while the email has no domain suffix reveals the a1 message and marks the
        // field invalid.
        a.click(R.id.Z0)
        assertTrue(a.shown(R.id.a1))
        assertEquals(R.drawable.e, bg(email))
        email.setText("asha@mail.in")
        a.click(R.id.G)
        // After the email is corrected, G moves on and the next screen shows the typed payer
        // values.
        assertTrue(a.screen() is UpiPaymentFragment)
        assertEquals("asha@mail.in", a.text(R.id.payerEmailText))
        assertEquals("9876543210", a.text(R.id.payerMobileText))
        assertEquals("Asha Rao", a.text(R.id.payerNameText))
    }

    @Test fun payerFieldsAreCheckedAsTyped() {
        val a = start(details(na = true))
        // Each field is checked on every text change: email needs a dotted domain and is invalid
        // when empty, and mobile must be exactly ten digits.
        val cases = mapOf(
            R.id.g0 to listOf("a@b.in" to true, "a@b" to false, "" to false),
            R.id.g1 to listOf("9876543210" to true, "98765" to false, "98765432100" to false, "98765abcde" to false),
            R.id.p0 to listOf("Asha R" to true, "Asha" to false)
        )
        for ((id, inputs) in cases) for ((typed, valid) in inputs) {
            val field = a.findViewById<EditText>(id)
            field.setText(typed)
            assertEquals(typed, if (valid) R.drawable.d else R.drawable.e, bg(field))
        }
        // A valid name typed last does not hide the invalid email and mobile.
        a.findViewById<EditText>(R.id.p0).setText("Asha Rao")
        // Email and mobile still hold their last typed cases, empty and 98765abcde, so Submit is
        // refused and the form screen stays.
        a.click(R.id.G)
        assertTrue(a.screen() is PaymentInfoFragment)
        // Fields corrected after the refused Submit are the ones that go on.
        a.findViewById<EditText>(R.id.p0).setText("Asha Rao")
        a.findViewById<EditText>(R.id.g1).setText("9876543210")
        a.findViewById<EditText>(R.id.g0).setText("asha@mail.in")
        a.click(R.id.G)
        assertEquals("asha@mail.in", a.text(R.id.payerEmailText))
    }

    @Test fun modeScreenOffersMappedOptionsAndUpiAppsForFeeInclusiveAmount() {
        val a = modeScreen()
        listOf(R.id.upiOption, R.id.bankOption, R.id.debitCardOption, R.id.creditCardOption, R.id.walletOption, R.id.otherOption)
            .forEach { assertTrue(a.shown(it)) }
        // Mode 7 is inactive, so cash is hidden; mode 3 is slow, hence the warning on the wallet
        // option.
        assertFalse(a.shown(R.id.cashOption))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.walletOption).findViewById<View>(R.id.performanceWarning).visibility)
        // Before UPI is chosen, the amount carries no fee.
        assertEquals("INR 1000.00", a.text(R.id.amountText))
        openUpi(a)
        // The stored UPI link carries 1000 + 15 + 2.7 = 1017.7 from the later slab.
        assertTrue(UpiResponseStore.getCurrent()!!.paytm!!.contains("&am=1017.7&"))
        listOf(R.id.google_pay_view, R.id.phonepe_view, R.id.paytm, R.id.bhim, R.id.default_upi).forEach { assertTrue(a.shown(it)) }
        assertEquals("17.70", a.text(R.id.feeText))
        assertEquals("2.70", a.text(R.id.taxText))
        assertEquals("INR 1017.70", a.text(R.id.amountText))
    }

    @Test fun feeIsAddedOnlyWhenMappingForwardsIt() {
        val slab = FeeList(0.0, 5000.0, 15.0, 2.7)
        // Uppercase YES forwards the 15 + 2.7 fee onto 1000; No leaves the amount as it is.
        for ((forward, payable) in listOf("YES" to "1017.7", "No" to "1000.0"))
            assertEquals(BigDecimal(payable), FeeCalculator.calculateFee(slab, details(), ActiveMapping(feeForward = forward)))
    }

    @Test fun upiLinksNeedCoveringSlabAndAreDroppedAfterCheckoutCloses() {
        // 6000 exceeds both UPI slabs, which end at 5000, so UPI gives the slab alert and stores
        // no links.
        val a = modeScreen(details().apply { requestAmount = 6000.0 })
        a.click(R.id.upiOption)
        val alert = a.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>().single()
        assertEquals(a.getString(R.string.slab_error), alert.requireView().findViewById<TextView>(R.id.message_text).text.toString())
        assertNull(UpiResponseStore.getCurrent())
        // Links that come once the checkout has closed are not shown.
        modeScreen().findViewById<View>(R.id.upiOption).performClick()
        // The loop gives the late link reply time to arrive after destroy; the test passes only if
        // that arrival raises nothing.
        checkout.pause().stop().destroy()
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
    }

    @Test fun cardOptionNeedsCoveringSlabAndFinalPageResultIsPassedOn() {
        val a = modeScreen()
        // Debit mode 6 covers only 2000 to 5000, so 1000 is refused with the slab alert and no
        // activity starts.
        a.click(R.id.debitCardOption)
        val alert = a.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>().single()
        assertEquals(a.getString(R.string.slab_error), alert.requireView().findViewById<TextView>(R.id.message_text).text.toString())
        assertNull(shadowOf(a).nextStartedActivity)
        // Credit mode 8 covers 1000, so the final page starts for result with mode 8, and its 902
        // result is passed on before the checkout finishes.
        a.click(R.id.creditCardOption)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(FinalCheckOutPageActivity::class.java.name, started.intent.component?.className)
        assertEquals(8, started.intent.getIntExtra("payment_mode", 0))
        shadowOf(a).receiveResult(started.intent, 902, Intent())
        assertEquals(902, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test fun donationTogglesMoveTotalsAndRowState() {
        val a = modeScreen()
        val rows = a.findViewById<RecyclerView>(R.id.donationRecyclerView)
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView
        // Adding both donations gives 1000 + 50 + 20.5 = 1070.50; removing the first leaves
        // 1020.50.
        row(0).performClick(); idle()
        row(1).performClick(); idle()
        assertEquals("INR 1070.50", a.text(R.id.amountText))
        assertEquals(a.getString(R.string.donation_added), row(0).findViewById<TextView>(R.id.donationState).text.toString())
        row(0).performClick(); idle()
        assertEquals("INR 1020.50", a.text(R.id.amountText))
        assertEquals(a.getString(R.string.donation_add), row(0).findViewById<TextView>(R.id.donationState).text.toString())
        openUpi(a)
        // UPI then adds 15 + 2.7 to 1020.5, giving 1038.20, while the links are cached under the
        // pre-fee 1020.5.
        assertEquals("INR 1038.20", a.text(R.id.amountText))
        assertTrue(UpiResponseStore.getCache().containsKey(1020.5))
    }

    @Test fun newCheckoutOfSameAmountAsksForItsOwnUpiLinks() {
        openUpi(modeScreen())
        // Same amount with a new transaction id: the current links must carry TXN2, so the first
        // checkout's cached links are not reused.
        openUpi(modeScreen(details().apply { clientTxnid = "TXN2" }))
        assertTrue(UpiResponseStore.getCurrent()!!.paytm!!.contains("&tr=TXN2&"))
    }

    @Test fun upiAppGetsLinkFromPayeePartsAndItsReplyResumesPayment() {
        install("net.one97.paytm")
        val a = modeScreen()
        openUpi(a)
        // This view's app is not installed, so one alert appears and nothing starts.
        a.click(R.id.google_pay_view)
        assertEquals(1, a.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>().size)
        a.click(R.id.paytm)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals("net.one97.paytm", started.intent.`package`)
        // The link is built from the payee address, client name, client code, transaction id,
        // fee-inclusive amount and currency, each URL-encoded.
        assertEquals("upi://pay?pa=demo%40gateway&pn=Demo%20Shop&mc=DEMO&tr=TXN1&am=1017.7&cu=INR", started.intent.dataString)
        gateway.settle("TXN1", "SUCCESS")
        val reply = Intent().putExtra("response", "txnId=U1&responseCode=00&Status=SUCCESS&txnRef=TXN1")
        // The app's reply string comes back as the activity result; with TXN1 settled, the
        // checkout goes on to the success screen.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, reply)
        idleUntil { a.supportFragmentManager.fragments.any { it is SuccessDialogFragment } }
        // Back from the app, the payment is not resumed again.
        checkout.pause().resume()
        repeat(10) { Thread.sleep(50); idle() }
        val success = a.supportFragmentManager.fragments.filterIsInstance<SuccessDialogFragment>().single()
        success.requireView().findViewById<View>(R.id.success_button).performClick()
        assertEquals(902, shadowOf(a).resultCode)
    }
}
