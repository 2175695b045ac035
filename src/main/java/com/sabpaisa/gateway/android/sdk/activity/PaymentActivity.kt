package com.sabpaisa.gateway.android.sdk.activity

import utils.Logger

/**
 * Payment screen hooks. The success screen calls [onSuccessDialogShown] on a fresh instance, so it only records
 * when a success was last shown.
 */
class PaymentActivity : SabPaisaActivity() {

    fun onSuccessDialogShown() {
        lastSuccessShownAt = System.currentTimeMillis()
        Logger.log("Success screen shown at $lastSuccessShownAt")
    }

    companion object {
        var lastSuccessShownAt = 0L
            private set
    }
}
