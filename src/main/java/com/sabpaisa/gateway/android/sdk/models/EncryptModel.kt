package com.sabpaisa.gateway.android.sdk.models

/** The gateway's encrypted answer (from its redirect URL), sent back to it for decryption. */
class EncryptModel(
    var clientCode: String? = null,
    var clientTxnId: String? = null,
    var amount: String? = null,
    var payerName: String? = null,
    var payerEmail: String? = null,
    var response: String? = null,
    var clientResponse: String? = null,
    var relDetail: String? = null
)
