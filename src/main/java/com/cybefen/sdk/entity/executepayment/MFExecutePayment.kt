/*
 * Request and reply bodies of ExecutePayment; sessionId is set after construction.
 */
package com.cybefen.sdk.entity.executepayment

class MFExecutePaymentRequest(val invoiceValue: Double) {
    var sessionId: String? = null
}

class MFExecutePaymentResponse(val invoiceId: String)
