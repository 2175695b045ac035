/*
 * Drives each dialog fragment through one shared host activity, the main looper and a recording
 * callback. Every test opens a dialog with open, which shows it and runs pending looper work so
 * its view exists. Tests then press views by id through click, which also idles so that dismissals
 * and callbacks finish before anything is asserted. The calls list records callback names in
 * order. JUnit makes a new instance for each test method, so each assertion states the whole
 * sequence expected from that test alone.
 */
package app.dialog

import android.graphics.Typeface
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import callbacks.ResultCallback
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The dialogs opened through their factories, and the card-type sheet. */
@RunWith(RobolectricTestRunner::class)
class DialogFactoriesTest {
    private val activity = Robolectric.buildActivity(SabPaisaActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    /**
     * One object implements both callback interfaces, so any dialog's confirm, back or done lands
     * in the same ordered list.
     */
    private val callbacks = object : callback.Callback, listener.Callback {
        override fun onConfirm() { calls += "confirm" }
        override fun onBack() { calls += "back" }
        override fun onDone() { calls += "done" }
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * Shows with a null tag, so several dialogs of one class can be open together; idling commits
     * the show transaction and creates the view before find is used.
     */
    private fun <T : DialogFragment> open(dialog: T): T = dialog.also { it.show(activity.supportFragmentManager, null); idle() }

    private fun <T : View> DialogFragment.find(id: Int): T = requireView().findViewById(id)

    private fun DialogFragment.click(id: Int) { find<View>(id).performClick(); idle() }

    @Test
    fun buttonsCloseTheirDialogsAndConfirmReachesTheCallback() {
        // The confirm dialog records its call but stays added after the click, so it is dismissed
        // by hand before the next dialogs open.
        val confirm = open(ConfirmDialogFragment.factory.create(callbacks))
        confirm.click(R.id.confirm_button)
        assertTrue(confirm.isAdded)
        assertEquals(listOf("confirm"), calls)
        confirm.dismiss()

        val cancelled = open(TwoButtonDialogFragment.factory.create(callbacks))
        cancelled.click(R.id.cancel_button)
        val confirmed = open(TwoButtonDialogFragment.factory.create(callbacks))
        confirmed.click(R.id.primary_button)
        val message = open(MessageDialogFragment.factory.create(callbacks, "Note", "Paid", true))
        message.click(R.id.ok_button)
        val button = open(ButtonDialogFragment.factory.create(callbacks))
        button.click(R.id.primary_button)
        // Four entries, not five: the cancel button closes its dialog without telling the
        // callback, while confirm, primary, OK and the button dialog's primary each add one.
        assertEquals(listOf("confirm", "confirm", "confirm", "confirm"), calls)
        val dismiss = open(DismissDialogFragment.factory.create())
        dismiss.click(R.id.ok_button)
        for (dialog in listOf(cancelled, confirmed, message, button, dismiss)) assertFalse(dialog.isAdded)
    }

    @Test
    fun feeDialogTotalsTheLastMatchingSlabWithTheDonationAndStopsItsTimer() {
        val details = PaymentDetailsModel(clientName = "Demo Shop", requestAmount = 1000.0, donationAmount = 5f)
        val slabs = arrayListOf(FeeList(0.0, 1000.0, 10.0, 1.8), FeeList(1000.0, 5000.0, 20.0, 3.6), FeeList(5000.0, 9000.0, 1.0, 1.0))
        // Amount 1000 lies in the first two slabs and the later one applies: 1000 + 20 fee + 3.6
        // tax + 5 donation gives 1028.60; the third slab does not cover 1000.
        val fee = open(FeeDialogFragment.FACTORY.create(details, ActiveMapping(feeForward = "Yes", feeList = slabs)))
        assertEquals("1028.60", fee.find<TextView>(R.id.total_amount).text.toString())
        // The timer runs on its own thread; the real sleep lets it post at least one progress
        // step, which the idle then applies.
        Thread.sleep(350)
        idle()
        assertTrue(fee.find<ProgressBar>(R.id.timer_progress).progress > 0)
        // The private ticker thread is read by reflection so the test can check that pay stops it,
        // not only that the dialog closes.
        val ticker = FeeDialogFragment::class.java.getDeclaredField("ticker").apply { isAccessible = true }.get(fee) as Thread
        fee.click(R.id.pay_button)
        ticker.join(1000)
        assertFalse(ticker.isAlive)
        assertFalse(fee.isAdded)
    }

    @Test
    fun countdownShowsTheQrAndSendsBackKeyToCallbackAndArrowToActivity() {
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg=="
        // The 6 and 0 are minutes and seconds, as the next test's title shows; the png string only
        // has to turn into some drawable.
        val qr = open(CountdownDialogFragment.FACTORY.create(png, 6, 0, callbacks))
        assertNotNull(qr.find<ImageView>(R.id.qr_image).drawable)
        // The dialog's back key reaches the callback as back and leaves the activity running,
        // while the on-screen back button finishes the host activity.
        qr.requireDialog().onBackPressed()
        assertEquals(listOf("back"), calls)
        assertFalse(activity.isFinishing)
        qr.click(R.id.back_button)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun countdownShowsTimeLeftEachSecondAndTellsCallbackAtZeroUnlessItsViewIsGone() {
        // Two minutes thirty seconds with an empty image string; the title counts down once per
        // second of looper time.
        val qr = open(CountdownDialogFragment.FACTORY.create("", 2, 30, callbacks))
        val title = qr.find<TextView>(R.id.qr_title)
        assertEquals("02:30", title.text.toString())
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals("02:27", title.text.toString())
        // After 149 seconds, one short of zero, done must not have fired; the next second reaches
        // 00:00 and fires it once.
        shadowOf(getMainLooper()).idleFor(146, TimeUnit.SECONDS)
        assertEquals(listOf<String>(), calls)
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals("00:00", title.text.toString())
        assertEquals(listOf("done"), calls)
        // A five-second countdown is dismissed at once; ten seconds later the list still holds a
        // single done, so a countdown whose view is gone stays silent.
        open(CountdownDialogFragment.FACTORY.create("", 0, 5, callbacks)).dismiss()
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertEquals(listOf("done"), calls)
    }

    @Test
    fun cardTypeSheetReportsTheChosenTypeAndTabThenCloses() {
        var result: DebitCreditCardInfoResponse? = null
        val sheet = open(CardTypeSheet.newInstance("4111", object : ResultCallback {
            override fun onResult(response: DebitCreditCardInfoResponse) { result = response }
        }))
        // Back is pressed first to show that the sheet ignores it and stays added.
        sheet.requireDialog().onBackPressed()
        idle()
        assertTrue(sheet.isAdded)
        val grid = sheet.find<RecyclerView>(R.id.recycler_view)
        // Choosing the third row marks it selected; with the debit tab this gives RUPAY with mode
        // DC.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertTrue(grid.findViewHolderForAdapterPosition(2)!!.itemView.isSelected)
        sheet.click(R.id.debit_tab)
        // The chosen tab shows a bold label and a visible icon.
        assertEquals(Typeface.DEFAULT_BOLD, sheet.find<TextView>(R.id.debit_tab_label).typeface)
        assertEquals(View.VISIBLE, sheet.find<View>(R.id.debit_tab_icon).visibility)
        sheet.click(R.id.pay_now)
        assertEquals("RUPAY", result!!.cardType)
        assertEquals("DC", result!!.paymentMode)
        assertFalse(sheet.isAdded)
    }
}
