/*
 * The gateway's answer to a payment request. When bankUrl is null, no bank page opens.
 */
package com.sabpaisa.gateway.android.sdk.models

class CreditCardResponse(var bankUrl: String? = null)
