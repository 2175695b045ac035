/*
 * One payment mode within an ActiveMapping, parcelled in field order with nulls kept;
 * CreditCardController sends its paymodeId as the intent request's payMode.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

class Paymode(
    var paymodeId: Int? = null,
    var paymodeName: String? = null,
    var active: Boolean? = null,
    var performanceFlag: Boolean? = null
) : Parcelable {
    /**
     * Reads id, name, active and performanceFlag, matching the order of writeToParcel.
     */
    constructor(p: Parcel) : this(p.next(), p.next(), p.next(), p.next())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeAll(paymodeId, paymodeName, active, performanceFlag)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { Paymode(it) }
    }
}
