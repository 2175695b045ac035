/*
 * Holds one card network label, shown as a cell's text in CardTypeAdapter.
 */
package com.sabpaisa.gateway.android.sdk.models

class CardTypeModel(var cardType: String)
