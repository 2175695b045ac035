/*
 * Gson fills valid from the /vpa answer; if the field is absent, it stays false.
 */
package com.sabpaisa.gateway.android.sdk.models

class VpaValidationUPiIdResponseBody(var valid: Boolean = false)
