package h8

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import callback.ResponseCallback
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.models.*
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreditCardControllerTest {
    private val gateway = GatewayStandIn()
    private val controller = CreditCardController(RuntimeEnvironment.getApplication())
    private val details = PaymentDetailsModel(
        clientCode = "DEMO", clientName = "Demo Shop", clientTxnid = "TXN1", amountType = "INR",
        requestAmount = 100.0, donationAmount = 0f, payerName = "Asha", payerEmail = "a@b.in", payerMobNumber = "9876543210"
    )
    /**
     * Paymode id 8 is what the first test expects back as mode=8 in the bank URL.
     */
    private val mapping = ActiveMapping(Paymode(8, "UPI QR", true, false), Endpoint("Bank A"))

    private class Answer<T> : ResponseCallback<T> {
        var value: T? = null
        var failure: String? = null
        var error: Throwable? = null
        var done = false
        // If success arrives on another thread, this assertion throws there before done is set, so
        // ask fails with "no answer" once its time runs out.
        override fun onSuccess(response: T) { assertSame(Looper.getMainLooper(), Looper.myLooper()); value = response; done = true }
        // Failures record the message and the cause, with no thread check.
        override fun onFailure(message: String?, error: Throwable?) { failure = message; this.error = error; done = true }
    }

    private fun <T> ask(call: (ResponseCallback<T>) -> Unit): Answer<T> {
        val answer = Answer<T>()
        call(answer)
        val end = System.currentTimeMillis() + 10000
        // Idling runs what the controller posted to the main looper, and the sleep gives its
        // background work time to finish.
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer", answer.done)
        return answer
    }

    @Before fun start() = SabPaisaGateway.setBaseUrl(gateway.start())

    @After fun stop() = gateway.stop()

    @Test fun submittedRequestComesBackWithBankUrlOfItsTransaction() {
        val request = controller.createCreditCardRequest(details, mapping)!!
        val answer = ask<CreditCardResponse> { controller.submitCreditCardRequest(request, it) }
        assertEquals(SabPaisaGateway.getBaseUrl() + "/bank?txn=TXN1&mode=8", answer.value?.bankUrl)
    }

    @Test fun httpErrorAndStoppedServerReachOnFailure() {
        val unknown = ask<TransactionResponsesModel> { controller.getTransactionStatus("NO-SUCH-TXN", it) }
        assertTrue(unknown.failure!!.contains("404"))
        // With the server stopped, the request cannot connect, so the failure is expected to carry
        // both a message and the underlying error.
        gateway.stop()
        val down = ask<CreditCardResponse> { controller.submitCreditCardRequest(controller.createCreditCardRequest(details, mapping)!!, it) }
        assertFalse(down.failure.isNullOrEmpty())
        assertNotNull(down.error)
    }

    @Test fun paymentDetailsAndOutcomeSurviveBundleRoundTrip() {
        val sent = PaymentDetailsModel(
            clientCode = "DEMO", requestAmount = 250.5, donationAmount = 10f, isVpaVerify = true, chkoutCancelBtn = false,
            activeMapping = arrayListOf(ActiveMapping(Paymode(15, "UPI", true, false), Endpoint("Bank A"), "Yes",
                arrayListOf(FeeList(0.0, 1000.0, 5.0, 0.9)), "p9", true)),
            donationList = arrayListOf(DonationItem(7, 10f, true, "Trees")), donationSelectedIndex = arrayListOf(7)
        )
        val parcel = Parcel.obtain()
        // Writing the Bundle to a Parcel and rebuilding it forces the model through its Parcelable
        // code. A plain putParcelable followed by getParcelable on the same Bundle would only hand
        // back the same object.
        Bundle().apply { putParcelable("client_details", sent) }.writeToParcel(parcel, 0)
        // Reading has to start from the position where writing began.
        parcel.setDataPosition(0)
        // The class loader lets the rebuilt Bundle find the model classes when it unpacks them.
        val bundle = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = PaymentDetailsModel::class.java.classLoader }
        val got = bundle.getParcelable<PaymentDetailsModel>("client_details")!!
        val m = got.activeMapping!![0]
        val fee = m.feeList!![0]
        val donation = got.donationList!![0]
        // One assertion compares expected values with the read-back fields, including the nested
        // mapping, paymode, endpoint, fee slab and donation objects.
        assertEquals(listOf("DEMO", 250.5, 10f, true, false, 15, "Bank A", "Yes", "p9", true, 1000.0, 0.9, 7, 10f, "Trees", listOf(7)),
            listOf(got.clientCode, got.requestAmount, got.donationAmount, got.isVpaVerify, got.chkoutCancelBtn, m.paymode!!.paymodeId,
                m.endpoint!!.bankName, m.feeForward, m.param9, m.selectedAndroid, fee.slabCeiling, fee.tax,
                donation.donationDetailsId, donation.donationAmount, donation.donationName, got.donationSelectedIndex))

        val intentParcel = Parcel.obtain()
        Intent().putExtra("TransactionResponsesModel", TransactionResponsesModel("SUCCESS", "DEMO", "TXN1", "120.0", "today")).writeToParcel(intentParcel, 0)
        intentParcel.setDataPosition(0)
        // The Intent's extras need the same class loader as the Bundle above to unparcel the
        // model.
        val outcome = Intent.CREATOR.createFromParcel(intentParcel).apply { setExtrasClassLoader(PaymentDetailsModel::class.java.classLoader) }
            .getParcelableExtra<TransactionResponsesModel>("TransactionResponsesModel")!!
        assertEquals(listOf("SUCCESS", "DEMO", "TXN1", "120.0", "today"), listOf(outcome.status, outcome.clientCode, outcome.clientTxnId, outcome.amount, outcome.transDate))
    }
}
