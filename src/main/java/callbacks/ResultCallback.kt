/*
 * A single-method listener whose response pairs the chosen card type and payment mode as two
 * strings.
 */
package callbacks

import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse

/**
 * Receives the card type and payment mode chosen in the card-type sheet.
 */
interface ResultCallback {
    fun onResult(response: DebitCreditCardInfoResponse)
}
