/*
 * A process-wide settings holder. The base URL stays null until it is set, and the QR redirect
 * marker is a fixed string. @JvmStatic lets Java callers reach these as static methods.
 */
package com.sabpaisa.gateway.android.sdk

/** Gateway settings: the base URL the client talks to, and the marker of the QR payment's redirect. */
object SabPaisaGateway {
    private var url: String? = null

    @JvmStatic
    fun getBaseUrl(): String? = url

    @JvmStatic
    fun setBaseUrl(url: String?) {
        this.url = url
    }

    @JvmStatic
    fun getDynamicQrMsgFromSabpaisa(): String = "qrPaymentResponse"
}
