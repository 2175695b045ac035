package com.sabpaisa.gateway.android.sdk.models

/** A payment request for one mapping, sent to the gateway, which answers with the bank page to open. */
class CreditCardRequest(
    var clientCode: String? = null,
    var clientName: String? = null,
    var clientTxnId: String? = null,
    var amount: String? = null,
    var donationAmount: Float? = null,
    var amountType: String? = null,
    var payerName: String? = null,
    var payerEmail: String? = null,
    var payerMobNumber: String? = null,
    var payMode: Paymode? = null,
    var bankName: String? = null,
    var udf1: String? = null
)
