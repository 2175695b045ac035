/*
 * Models parcel their fields with one writeAll call and rebuild them with one next() per field, in
 * the same order. readValue is given the models' classloader so that parcelled model objects and
 * lists can be recreated.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable

// Parcel plumbing shared by the models: fields are written with writeValue and read back in the same order.

@Suppress("UNCHECKED_CAST")
internal fun <T> Parcel.next(): T = readValue(PaymentDetailsModel::class.java.classLoader) as T

internal fun Parcel.writeAll(vararg values: Any?) = values.forEach { writeValue(it) }

/**
 * T is reified because arrayOfNulls must know the element class at runtime to build the typed
 * array that newArray returns.
 */
internal inline fun <reified T> creator(noinline read: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = read(source)
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
