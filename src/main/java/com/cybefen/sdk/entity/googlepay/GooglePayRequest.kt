/*
 * Builds a Google Pay request: toJson writes the given payment methods and transaction info plus
 * fixed version 2.0; price status defaults to FINAL.
 */
package com.cybefen.sdk.entity.googlepay

import com.google.gson.Gson

class GooglePayRequest(val allowedPaymentMethods: List<Map<String, Any>>, val transactionInfo: TransactionInfo) {
    val apiVersion = 2
    val apiVersionMinor = 0
    fun toJson(): String = Gson().toJson(this)
}

class TransactionInfo(val totalPrice: String, val currencyCode: String, val totalPriceStatus: String = "FINAL")
