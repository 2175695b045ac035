package com.sabpaisa.gateway.android.sdk.models

/** Asks the gateway for the UPI app links of an amount; the client fills the client and mapping fields. */
class IntentUpiRequestModel(
    var clientTxnId: String? = null,
    var amount: String? = null,
    var payerName: String? = null,
    var payerEmail: String? = null,
    var payerMobNumber: String? = null,
    var clientCode: String? = null,
    var clientName: String? = null,
    var amountType: String? = null,
    var payMode: Int? = null,
    var bankName: String? = null,
    var param9: String? = null,
    var donationAmount: Float? = null
)
