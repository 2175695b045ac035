/*
 * Carries a mapping's bank name between screens as a Parcelable whose parcel holds only that one
 * value, null included.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

class Endpoint(var bankName: String? = null) : Parcelable {
    constructor(p: Parcel) : this(p.next<String?>())

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeAll(bankName)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = creator { Endpoint(it) }
    }
}
