/*
 * Parcelable, so mappings can travel inside intent extras and bundles. selectedAndroid defaults to
 * false, and every other field defaults to null.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

/** One way to pay that the gateway has switched on for the client: the mode, its bank and its fee slabs. */
class ActiveMapping(
    var paymode: Paymode? = null,
    var endpoint: Endpoint? = null,
    var feeForward: String? = null,
    var feeList: ArrayList<FeeList>? = null,
    var param9: String? = null,
    var selectedAndroid: Boolean = false
) : Parcelable {
    /**
     * The fields are read with next in exactly the order writeToParcel writes them. Adding or
     * reordering a field means changing both alike.
     */
    constructor(p: Parcel) : this(p.next(), p.next(), p.next(), p.next(), p.next(), p.next())

    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writeAll(paymode, endpoint, feeForward, feeList, param9, selectedAndroid)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { ActiveMapping(it) }
    }
}
