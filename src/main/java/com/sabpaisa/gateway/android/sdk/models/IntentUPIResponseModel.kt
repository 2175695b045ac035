package com.sabpaisa.gateway.android.sdk.models

/** The UPI links ("upi://pay?pa=..&pn=..&mc=..&tr=..&tn=..&am=..&cu=..") for each UPI app. */
class IntentUPIResponseModel(
    var gpay: String? = null,
    var phonepe: String? = null,
    var paytm: String? = null,
    var bhim: String? = null,
    var default: String? = null
)
