/*
 * One fee slab, parcelled as four doubles. FeeCalculator.slabFor picks the slab that covers an
 * amount, and calculateFee adds its fee and tax when the mapping forwards fees.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

/** A fee slab: amounts from slabFloor to slabCeiling (both inclusive) carry this charge and its tax. */
class FeeList(
    var slabFloor: Double = 0.0,
    var slabCeiling: Double = 0.0,
    var fee: Double = 0.0,
    var tax: Double = 0.0
) : Parcelable {
    /**
     * Reads floor, ceiling, fee and tax, the order in which writeToParcel writes them.
     */
    constructor(p: Parcel) : this(p.next<Double>(), p.next<Double>(), p.next<Double>(), p.next<Double>())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeAll(slabFloor, slabCeiling, fee, tax)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { FeeList(it) }
    }
}
