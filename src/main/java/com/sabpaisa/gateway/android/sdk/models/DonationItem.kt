/*
 * Parcelable, so donation lists can pass through intents. DonationAdapter changes only
 * amountAdded, which marks an item the payer has added.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

/** A donation the payer may add to the payment. */
class DonationItem(
    var donationDetailsId: Int? = null,
    var donationAmount: Float? = null,
    var amountAdded: Boolean = false,
    var donationName: String? = null
) : Parcelable {
    /**
     * The fields are read in the same order writeToParcel writes them, so the two must change
     * together.
     */
    constructor(p: Parcel) : this(p.next(), p.next(), p.next(), p.next())

    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writeAll(donationDetailsId, donationAmount, amountAdded, donationName)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { DonationItem(it) }
    }
}
