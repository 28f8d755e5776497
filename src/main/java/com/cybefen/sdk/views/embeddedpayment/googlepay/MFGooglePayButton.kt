/*
 * A FrameLayout that holds a single PayButton and connects it to an MFGooglePayHelper.
 * setupGooglePayHelper builds the helper, keeps it and hands it this view. The host activity must
 * forward its activity results through onGooglePayResult. Only the most recent helper receives
 * those results.
 */
package com.cybefen.sdk.views.embeddedpayment.googlepay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import com.cybefen.sdk.R
import com.cybefen.sdk.entity.googlepay.GooglePayRequest
import com.cybefen.sdk.entity.paymentstatus.MFGetPaymentStatusResponse
import com.cybefen.sdk.views.MFResult
import com.google.android.gms.wallet.button.PayButton

class MFGooglePayButton(context: Context) : FrameLayout(context) {
    /**
     * Fixed request code given to every helper; results must come back with the code the launched
     * activity received.
     */
    private val requestCode = 4411
    private var helper: MFGooglePayHelper? = null

    init {
        // The button is child 0; the tests click it through getChildAt(0).
        addView(PayButton(context).apply { id = R.id.googlePayButtonWithMF })
    }

    fun setupGooglePayHelper(
        activity: Activity, sessionId: String, googlePayRequest: GooglePayRequest,
        onInvoiceCreated: ((invoiceId: String) -> Unit)? = null,
        callback: (invoiceId: String, result: MFResult<MFGetPaymentStatusResponse>) -> Unit
    ) {
        // A second setup replaces the stored helper, so the earlier one gets no further results.
        MFGooglePayHelper(activity, requestCode, sessionId, googlePayRequest, onInvoiceCreated, callback)
            .also { helper = it }.setGooglePayButton(this)
    }

    fun onGooglePayResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that arrive before any setup are dropped because helper is still null.
        helper?.onActivityResult(requestCode, resultCode, data)
    }
}
