/*
 * Works out what the payer owes from requestAmount and the chosen mapping's fee slabs, formats
 * amounts for the form, and turns gateway redirects and answers into values. slabFor picks the
 * last slab whose inclusive bounds cover the amount, and calculateFee adds that slab's fee and
 * tax. payableAmount joins the two and falls back to the bare amount when no slab applies;
 * CreditCardController sends that figure. Sums stay in BigDecimal, and only format rounds.
 */
package utils

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.FeeList
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel
import java.math.BigDecimal
import java.math.RoundingMode

/** Amounts, fees and gateway answers of the checkout. */
class FeeCalculator {
    companion object {
        /** What the payer pays for requestAmount: plus the slab's fee and its tax when the mapping forwards fees. */
        fun calculateFee(fee: FeeList, details: PaymentDetailsModel?, mapping: ActiveMapping?): BigDecimal {
            // details and requestAmount must be non-null, or !! throws. payableAmount calls this
            // only after slabFor has found a slab, and slabFor needs a non-null amount to find
            // one.
            val amount = BigDecimal.valueOf(details?.requestAmount!!)
            // feeForward is compared ignoring case, and a null mapping or feeForward leaves the
            // amount bare. Example: 500 with fee 25 and tax 4.5 gives 529.5.
            return if (mapping?.feeForward.equals("Yes", true)) {
                amount.add(BigDecimal.valueOf(fee.fee)).add(BigDecimal.valueOf(fee.tax))
            } else {
                amount
            }
        }

        /** The mapping's fee slab for requestAmount: bounds inclusive, and a later slab overrides an earlier one. */
        fun slabFor(details: PaymentDetailsModel?, mapping: ActiveMapping?): FeeList? = details?.requestAmount?.let { amount ->
            mapping?.feeList?.lastOrNull { amount >= it.slabFloor && amount <= it.slabCeiling }
        }

        /** What the payer pays through the mapping: [calculateFee] with its slab, else requestAmount. */
        fun payableAmount(details: PaymentDetailsModel?, mapping: ActiveMapping?): BigDecimal? =
            slabFor(details, mapping)?.let { calculateFee(it, details, mapping) } ?: details?.requestAmount?.toBigDecimal()

        /**
         * Rounds HALF_UP to two places, so 529.5 gives 529.50 and 10.005 gives 10.01;
         * toPlainString keeps large values out of exponent form.
         */
        fun format(amount: BigDecimal): String = amount.setScale(2, RoundingMode.HALF_UP).toPlainString()

        /** Fills the form's amount (R.id.d) and total (R.id.e, with any donation) views. */
        fun render(context: Context?, view: View, details: PaymentDetailsModel?) {
            val amount = BigDecimal.valueOf(details?.requestAmount ?: 0.0)
            // The Float goes through its string form, so 0.1f adds 0.1 rather than its longer
            // binary value. For example, 500 plus 2.5f shows 502.50, and missing details show
            // 0.00.
            val total = amount.add(BigDecimal((details?.donationAmount ?: 0f).toString()))
            view.findViewById<TextView>(R.id.d).text =
                context?.getString(R.string.amount_value, details?.amountType, format(amount))
            view.findViewById<TextView>(R.id.e).text =
                context?.getString(R.string.amount_value, details?.amountType, format(total))
        }

        fun loadLogo(context: Context, imageView: ImageView, name: String) {
            // Any other name, including a different letter case of these, gets the generic UPI
            // icon.
            val logo = when (name) {
                "googlepay" -> R.drawable.logo_googlepay
                "phonepe" -> R.drawable.logo_phonepe
                "paytm" -> R.drawable.logo_paytm
                "bhim" -> R.drawable.logo_bhim
                else -> R.drawable.ic_upi
            }
            imageView.setImageDrawable(ContextCompat.getDrawable(context, logo))
        }

        /** Hands the gateway redirect's relDetail, response and clientResponse parameters to onResult. */
        fun handleRedirectUrl(
            url: String,
            activity: SabPaisaActivity,
            details: PaymentDetailsModel?,
            onResult: (relDetail: String?, response: String?, clientResponse: String?) -> Unit
        ) {
            val uri = Uri.parse(url)
            Logger.debug("Gateway redirect for ${details?.clientTxnid}: $url")
            // runOnUiThread runs onResult at once when already on the UI thread and posts it
            // otherwise, so onResult may touch views. Missing parameters arrive as null.
            activity.runOnUiThread {
                onResult(
                    uri.getQueryParameter("relDetail"),
                    uri.getQueryParameter("response"),
                    uri.getQueryParameter("clientResponse")
                )
            }
        }

        /** Reads the decrypted "status=..&clientCode=..&clientTxnId=..&amount=..&transDate=.." text. */
        fun parseTransactionResponse(value: String?): TransactionResponsesModel? {
            if (value == null) return null
            // Pairs split at the first =, so a value may contain more = signs. A pair without =
            // gets an empty value, a repeated key keeps its last value, and values are
            // percent-decoded. Example: status=SUCCESS&amount=500.00 fills those two fields and
            // leaves the rest null, and an empty text leaves all five null.
            val fields = value.split("&").associate { it.substringBefore("=") to Uri.decode(it.substringAfter("=", "")) }
            return TransactionResponsesModel(
                fields["status"], fields["clientCode"], fields["clientTxnId"], fields["amount"], fields["transDate"]
            )
        }
    }
}
