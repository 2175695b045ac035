/*
 * Builds gateway requests from a PaymentDetailsModel and an ActiveMapping and POSTs each one as
 * JSON to a path under the gateway base URL. All posts run on one worker thread, so requests go
 * out one at a time in call order. The parsed answer or the error is then posted to the main
 * looper. Each callback gets exactly one of onSuccess or onFailure, always on the UI thread.
 */
package h8

import android.content.Context
import android.os.Handler
import callback.ResponseCallback
import com.google.gson.Gson
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardRequest
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.IntentUpiRequestModel
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdRequestBody
import com.sabpaisa.gateway.android.sdk.models.VpaValidationUPiIdResponseBody
import utils.FeeCalculator
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The client of the payment gateway: JSON over HTTP to [SabPaisaGateway.getBaseUrl], run on a worker thread,
 * with every answer handed to its callback on the main thread.
 */
class CreditCardController(context: Context) {
    /**
     * Bound to the context's main looper, so callbacks reach the UI thread whichever thread ran
     * the request.
     */
    private val mainHandler = Handler(context.mainLooper)
    /**
     * The thread is a daemon, so a pending request does not keep the process from exiting.
     */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "gateway-client").apply { isDaemon = true } }
    private val gson = Gson()

    /** The request for paying [details] through [mapping]; the amount carries the mapping's fee when its slab covers it. */
    fun createCreditCardRequest(details: PaymentDetailsModel, mapping: ActiveMapping?): CreditCardRequest? {
        // Example: requestAmount 500 with a fee-forwarding slab from 0 to 900, fee 25 and tax 4.5,
        // sends 529.5. With no covering slab it sends 500.0, and a null requestAmount sends null.
        val amount = FeeCalculator.payableAmount(details, mapping)
        return CreditCardRequest(
            details.clientCode, details.clientName, details.clientTxnid, amount?.toPlainString(), details.donationAmount, details.amountType,
            details.payerName, details.payerEmail, details.payerMobNumber, mapping?.paymode, mapping?.endpoint?.bankName
        )
    }

    fun submitCreditCardRequest(request: CreditCardRequest, callback: ResponseCallback<CreditCardResponse>) =
        post("/card", request, CreditCardResponse::class.java, callback)

    fun validateVpa(vpa: String?, body: VpaValidationUPiIdRequestBody, callback: ResponseCallback<VpaValidationUPiIdResponseBody>) =
        post("/vpa", body, VpaValidationUPiIdResponseBody::class.java, callback)

    fun requestIntent(
        request: IntentUpiRequestModel,
        callback: ResponseCallback<IntentUPIResponseModel>,
        details: PaymentDetailsModel,
        mapping: ActiveMapping?
    ) {
        // The caller fills the payer fields, and these lines set the client and mapping fields,
        // overwriting any earlier values. Without a mapping, payMode, bankName and param9 go out
        // null, and Gson omits them.
        request.clientCode = details.clientCode
        request.clientName = details.clientName
        request.amountType = details.amountType
        request.payMode = mapping?.paymode?.paymodeId
        request.bankName = mapping?.endpoint?.bankName
        request.param9 = mapping?.param9
        post("/intent", request, IntentUPIResponseModel::class.java, callback)
    }

    fun decryptResponse(model: EncryptModel, callback: ResponseCallback<EncryptModelResponse>) =
        post("/decrypt", model, EncryptModelResponse::class.java, callback)

    fun getTransactionStatus(clientTxnId: String?, callback: ResponseCallback<TransactionResponsesModel>) =
        post("/status", mapOf("clientTxnId" to clientTxnId), TransactionResponsesModel::class.java, callback)

    /**
     * Any exception on the way ends in onFailure with its message, or its toString when the
     * message is null. This covers a refused connection, a non-2xx status and unparsable JSON.
     */
    private fun <T> post(path: String, body: Any, type: Class<T>, callback: ResponseCallback<T>) {
        worker.execute {
            try {
                val connection = URL(SabPaisaGateway.getBaseUrl() + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                // Connecting and each read give up after 30 seconds with an exception that reaches
                // onFailure.
                connection.connectTimeout = 30000
                connection.readTimeout = 30000
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // toByteArray encodes UTF-8, matching the charset in the header; use closes the
                // stream, which completes the body.
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
                val code = connection.responseCode
                // Example: a 404 with the body Not found fails as Gateway answered HTTP 404: Not
                // found. With no error body or an empty one, the colon part is left off.
                if (code !in 200..299) {
                    val text = connection.errorStream?.bufferedReader()?.use { it.readText() }
                    throw IOException("Gateway answered HTTP $code${if (text.isNullOrEmpty()) "" else ": $text"}")
                }
                // Gson gives null for an empty body, and that null then reaches onSuccess.
                val result = connection.inputStream.bufferedReader().use { gson.fromJson(it, type) }
                mainHandler.post { callback.onSuccess(result) }
            } catch (e: Exception) {
                mainHandler.post { callback.onFailure(e.message ?: e.toString(), e) }
            }
        }
    }
}
