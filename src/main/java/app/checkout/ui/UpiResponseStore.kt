/*
 * A single object for the whole process, so its contents outlive any one screen. getCache returns
 * the live map itself, which callers fill and clear directly. For example, 100.0 plus 10.0 is
 * stored under the key 110.0.
 */
package app.checkout.ui

import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel

/** The UPI app links on screen, and those already fetched, keyed by requestAmount + donationAmount. */
object UpiResponseStore {
    private var current: IntentUPIResponseModel? = null
    private val cache: MutableMap<Double, IntentUPIResponseModel?> = HashMap()

    fun getCurrent(): IntentUPIResponseModel? = current

    fun setCurrent(response: IntentUPIResponseModel?) {
        current = response
    }

    fun getCache(): MutableMap<Double, IntentUPIResponseModel?> = cache
}
