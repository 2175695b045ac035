/*
 * Two required strings, handed to ResultCallback.onResult as a single value.
 */
package com.sabpaisa.gateway.android.sdk.models

class DebitCreditCardInfoResponse(var cardType: String, var paymentMode: String)
