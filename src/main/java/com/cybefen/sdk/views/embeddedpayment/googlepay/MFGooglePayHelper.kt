/*
 * Drives a wallet checkout flow built from googlePayRequest. setGooglePayButton runs an
 * asynchronous availability check, then shows and wires the button or hides it. A click calls
 * executePayment, which starts a request from activity under googlePayRequestCODE, so the host
 * must forward its onActivityResult here. On RESULT_OK the returned token goes to updateSession
 * along with sessionId and tokenType, and the session id returned by that update drives
 * payWithGooglePay. Cancellations and errors reach callback with an empty invoice id.
 */
package com.cybefen.sdk.views.embeddedpayment.googlepay

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import com.cybefen.sdk.R
import com.cybefen.sdk.entity.MFError
import com.cybefen.sdk.entity.executepayment.MFExecutePaymentRequest
import com.cybefen.sdk.entity.googlepay.GooglePayRequest
import com.cybefen.sdk.entity.paymentstatus.MFGetPaymentStatusResponse
import com.cybefen.sdk.entity.updatesession.MFUpdateSessionRequest
import com.cybefen.sdk.entity.updatesession.MFUpdateSessionResponse
import com.cybefen.sdk.enums.ErrorsEnum
import com.cybefen.sdk.network.ConfigManager
import com.cybefen.sdk.views.MFResult
import com.cybefen.sdk.views.MFSDK
import com.cybefen.sdk.views.MFSDKMain
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.button.ButtonOptions
import com.google.android.gms.wallet.button.PayButton
import com.google.gson.Gson
import ya.b_2
import ya.f_2
import ya.j_2
import ya.k_2
import ya.n_2
import ya.w_2

internal class MFGooglePayHelper(
    val activity: Activity,
    private val googlePayRequestCODE: Int,
    private var sessionId: String,
    val googlePayRequest: GooglePayRequest,
    private val onInvoiceCreated: ((invoiceId: String) -> Unit)? = null,
    private val callback: (invoiceId: String, result: MFResult<MFGetPaymentStatusResponse>) -> Unit
) {

    internal val TAG = "MFGooglePayHelper"
    /**
     * Sent as the token type in every update-session request, alongside the token taken from the
     * returned intent.
     */
    private val tokenType = "googlepay"

    /**
     * Assigned once in init and shared by the availability check and executePayment.
     */
    private var paymentsClient: n_2

    init {
        // 3 = test environment, 1 = production environment
        val env = if (ConfigManager.isTestingMode()) 3 else 1
        // The options carry only the environment chosen above, and the client is bound to
        // activity.
        val walletOptions = w_2.a_2.a_3().b(env).a()
        paymentsClient = w_2.a(activity, walletOptions)
    }

    /**
     * function receives true or false. On failure, callback also gets GOOGLE_PAY_ERROR, so
     * setGooglePayButton's caller sees the error while the button is hidden. Because the listener
     * is registered with activity, Play Services drops it when that activity stops.
     */
    private fun checkGooglePayAvailability(function: ((Boolean) -> Unit)? = null) {

        // The !! throws if the conversion returns null, before any task is started.
        val isReadyToPayJson = f_2.e(googlePayRequest.toJson())!!
        val task = paymentsClient.s(isReadyToPayJson)

        // Execute the asynchronous task
        task.addOnCompleteListener(activity) { task ->
            // Handle completion
            if (task.isSuccessful) {
                function?.invoke(true)

                // Google Pay should be thought to be available at this point.
            } else {
                function?.invoke(false)
                Log.w(TAG, task.exception)
                // Google Pay is unavailable, report the failure
                callback.invoke(
                    "",
                    MFResult.Fail(MFError(
                        ErrorsEnum.GOOGLE_PAY_ERROR.statusCode,
                        activity.getString(R.string.googlepay_status_unavailable)
                    )
                    )
                )
            }
        }
    }

    /**
     * Nothing is returned here. The outcome arrives later through onActivityResult, matched by
     * googlePayRequestCODE.
     */
    internal fun executePayment() {
        val paymentDataRequestJson = k_2.e(googlePayRequest.toJson())!!
        val task: Task<j_2> = paymentsClient.t(paymentDataRequestJson)
        b_2.c(task, activity, googlePayRequestCODE)
    }

    private fun payWithGooglePay(updatedSessionId: String) {

        val executePaymentRequest = MFExecutePaymentRequest(
            googlePayRequest.transactionInfo.totalPrice.toDouble()
        ).apply {
            this.sessionId = updatedSessionId
        }

        // The language "en" and the true flag are fixed. onInvoiceCreated and callback pass
        // straight through to the execution call.
        MFSDKMain.callExecutePayment(
            activity,
            executePaymentRequest,
            "en",
            true,
            onInvoiceCreated,
            callback
        )
    }

    /**
     * The request uses the sessionId given to the constructor. Only the id returned in a
     * successful response is passed on to execution, and a failed update is forwarded unchanged to
     * callback.
     */
    private fun updateSession(token: String) {
        val mfUpdateSessionRequest = MFUpdateSessionRequest(sessionId, token, tokenType)

        Log.d(TAG, sessionId)
        Log.d(TAG, token)
        MFSDK.updateSession(mfUpdateSessionRequest) { result: MFResult<MFUpdateSessionResponse> ->
            if (result is MFResult.Success) {
                payWithGooglePay(result.response.sessionId)
            } else if (result is MFResult.Fail)
                callback.invoke("", MFResult.Fail(result.error))
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Other request codes return at once, so a host can forward all of its results here.
        if (requestCode != googlePayRequestCODE) return

        when (resultCode) {
            Activity.RESULT_OK -> {
                if (intent != null) {
                    // A null intent or null payment data produces no callback at all.
                    val paymentData = j_2.e(intent)
                    paymentData?.let {
                        val result = it.g()
                        updateSession(result)
                    }
                }
            }

            Activity.RESULT_CANCELED -> {
                // The user cancelled the payment attempt
                callback.invoke(
                    "",
                    MFResult.Fail(
                        MFError(
                            ErrorsEnum.GOOGLE_PAY_CANCELLED.statusCode,
                            ErrorsEnum.GOOGLE_PAY_CANCELLED.errorMessage
                        )
                    )
                )
            }

            // Error result from the payment sheet
            Activity.RESULT_FIRST_USER -> {
                // status!! throws if no status can be read from intent.
                val status = b_2.a(intent)
                callback.invoke(
                    "",
                    MFResult.Fail(
                        MFError(
                            ErrorsEnum.GOOGLE_PAY_ERROR.statusCode,
                            status!!.k()
                        )
                    )
                )
            }
        }
    }

    /**
     * Visibility is settled only after the asynchronous check finishes, not when this method
     * returns.
     */
    fun setGooglePayButton(googlePayButton: View) {
        checkGooglePayAvailability { status ->
            if (status) {
                googlePayButton.visibility = View.VISIBLE
                // Initialize the button
                var payButton: PayButton? =
                    null
                // An MFGooglePayButton is searched for an inner PayButton by id. A view of any
                // other type stays visible but is left without options or a click listener.
                if (googlePayButton is MFGooglePayButton) {
                    payButton =
                        googlePayButton.findViewById(R.id.googlePayButtonWithMF)
                } else if (googlePayButton is PayButton) {
                    payButton = googlePayButton
                }

                if (payButton == null) {
                    return@checkGooglePayAvailability
                }

                try {
                    // The allowed payment methods are serialized with Gson into the button
                    // options. Any exception here hides the button and reports GOOGLE_PAY_ERROR
                    // with the exception message.
                    payButton.a(
                        ButtonOptions.M()
                            .b(
                                Gson().toJson(
                                    googlePayRequest.allowedPaymentMethods
                                )
                            )
                            .a()
                    )

                    // Set the button click listener
                    payButton.setOnClickListener {
                        executePayment()
                    }

                } catch (e: Exception) {
                    Log.d(TAG, "Google PayButton initialization Error!!")
                    googlePayButton.visibility = View.GONE
                    callback.invoke("", MFResult.Fail(MFError(ErrorsEnum.GOOGLE_PAY_ERROR.statusCode, e.message)))
                }

            } else {
                googlePayButton.visibility = View.GONE
                Log.d(TAG, activity.getString(R.string.googlepay_status_unavailable))
            }
        }

    }
}
