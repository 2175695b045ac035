/*
 * Carries a payment between screens as a Parcelable. All fifteen fields go through writeAll in
 * declared order and come back positionally, so a null in any field survives the trip.
 * FeeCalculator reads requestAmount, donationAmount and amountType from it, and
 * CreditCardController copies its client and payer fields into requests.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

/** The payment the client app hands to the checkout, with the modes the gateway offers for it. */
class PaymentDetailsModel(
    var clientCode: String? = null,
    var clientName: String? = null,
    var clientTxnid: String? = null,
    var amountType: String? = null,
    var requestAmount: Double? = null,
    var donationAmount: Float? = null,
    var payerName: String? = null,
    var payerEmail: String? = null,
    var payerMobNumber: String? = null,
    var chkoutCancelBtn: Boolean? = null,
    var isVpaVerify: Boolean? = null,
    var donationFlag: Boolean? = null,
    var activeMapping: ArrayList<ActiveMapping>? = null,
    var donationList: ArrayList<DonationItem>? = null,
    var donationSelectedIndex: ArrayList<Int?>? = null
) : Parcelable {
    /**
     * Each next() takes its type from the matching parameter. A field added or moved must change
     * this list and writeToParcel at the same position, or values land in the wrong fields or fail
     * with a ClassCastException.
     */
    constructor(p: Parcel) : this(
        p.next(), p.next(), p.next(), p.next(), p.next(), p.next(), p.next(), p.next(),
        p.next(), p.next(), p.next(), p.next(), p.next(), p.next(), p.next()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeAll(
        clientCode, clientName, clientTxnid, amountType, requestAmount, donationAmount, payerName, payerEmail,
        payerMobNumber, chkoutCancelBtn, isVpaVerify, donationFlag, activeMapping, donationList, donationSelectedIndex
    )

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { PaymentDetailsModel(it) }
    }
}
