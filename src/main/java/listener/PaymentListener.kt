/*
 * SabPaisaUpiPayment calls onSuccess or onFailure for each reply, then onFinished.
 */
package listener

import upi.TransactionDetails

/** What a launched UPI app answered. */
interface PaymentListener {
    fun onSuccess(transactionDetails: TransactionDetails)
    fun onFailure()
    fun onFinished()
}
