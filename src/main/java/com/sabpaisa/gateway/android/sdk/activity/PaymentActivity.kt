/*
 * Keeps the time, in epoch milliseconds, of the last onSuccessDialogShown call and logs it. The
 * value stays 0 until then, and only this class can set it.
 */
package com.sabpaisa.gateway.android.sdk.activity

import utils.Logger

/**
 * Payment screen hooks. The success screen, shown over this activity, calls [onSuccessDialogShown], which records
 * when a success was last shown.
 */
class PaymentActivity : SabPaisaActivity() {

    fun onSuccessDialogShown() {
        lastSuccessShownAt = System.currentTimeMillis()
        Logger.log("Success screen shown at $lastSuccessShownAt")
    }

    var lastSuccessShownAt = 0L
        private set
}
