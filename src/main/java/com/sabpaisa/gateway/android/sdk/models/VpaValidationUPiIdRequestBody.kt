/*
 * Gson turns this into the /vpa request body and omits null fields.
 */
package com.sabpaisa.gateway.android.sdk.models

class VpaValidationUPiIdRequestBody(var vpa: String? = null, var param9: String? = null)
