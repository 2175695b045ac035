/*
 * Filled by FeeCalculator.parseTransactionResponse or by Gson from the /status answer. It is
 * parcelled as its five strings in declared order, and any of them may be null.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

/** The gateway's outcome of a transaction, handed back to the client app in the result Intent. */
class TransactionResponsesModel(
    var status: String? = null,
    var clientCode: String? = null,
    var clientTxnId: String? = null,
    var amount: String? = null,
    var transDate: String? = null
) : Parcelable {
    /**
     * The read order status, clientCode, clientTxnId, amount, transDate must match writeToParcel.
     */
    constructor(p: Parcel) : this(p.next<String?>(), p.next(), p.next(), p.next(), p.next())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeAll(status, clientCode, clientTxnId, amount, transDate)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { TransactionResponsesModel(it) }
    }
}
