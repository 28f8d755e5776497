/*
 * Payment status reply, parsed by Gson from the GetPaymentStatus response body.
 */
package com.cybefen.sdk.entity.paymentstatus

class MFGetPaymentStatusResponse(val invoiceId: String, val invoiceStatus: String, val invoiceValue: Double)
