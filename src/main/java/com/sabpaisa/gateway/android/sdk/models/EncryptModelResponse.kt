/*
 * Gson reads the /decrypt answer into value, which stays null when the answer lacks it.
 */
package com.sabpaisa.gateway.android.sdk.models

class EncryptModelResponse(var value: String? = null)
