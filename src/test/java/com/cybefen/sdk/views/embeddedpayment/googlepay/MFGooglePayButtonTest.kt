/*
 * Runs MFGooglePayButton end to end under Robolectric, with the stub wallet and a loopback Gateway
 * answering the SDK's HTTP calls. start sets up and clicks the button; sheet returns the launched
 * activity's result. Callbacks are posted to the main looper, so the tests idle it to receive
 * them.
 */
package com.cybefen.sdk.views.embeddedpayment.googlepay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.cybefen.sdk.R
import com.cybefen.sdk.entity.googlepay.GooglePayRequest
import com.cybefen.sdk.entity.googlepay.TransactionInfo
import com.cybefen.sdk.entity.paymentstatus.MFGetPaymentStatusResponse
import com.cybefen.sdk.enums.ErrorsEnum
import com.cybefen.sdk.views.MFResult
import com.cybefen.sdk.views.MFSDK
import gateway.Gateway
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A single server for the whole file, started in Gateway's init and accepting only the key "key".
 */
private val gateway = Gateway("key")

@RunWith(RobolectricTestRunner::class)
class MFGooglePayButtonTest {
    // setup() takes the activity through create, start and resume before the button is built on
    // it.
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val button = MFGooglePayButton(activity)
    // start does not reset this, so it keeps the last invoice id reported.
    private var invoiceCreated: String? = null
    private var result: Pair<String, MFResult<MFGetPaymentStatusResponse>>? = null

    // Re-running init on each call lets a test switch the API key between runs; this returns null
    // when no activity was started.
    private fun start(ready: Boolean = true, apiKey: String = "key") = shadowOf(activity).run {
        result = null
        MFSDK.init(apiKey, gateway.url, true)
        // An empty method list makes the stub wallet report not ready to pay.
        val request = GooglePayRequest(if (ready) listOf(mapOf("type" to "CARD")) else listOf(), TransactionInfo("12.50", "KWD"))
        button.setupGooglePayHelper(activity, "session", request, { invoiceCreated = it }) { id, r -> result = id to r }
        // Runs main-thread work queued during setup, such as the readiness result, before the
        // click.
        shadowOf(Looper.getMainLooper()).idle()
        button.getChildAt(0).performClick()
        nextStartedActivityForResult
    }

    private fun sheet(resultCode: Int, apiKey: String = "key", data: Intent? = null) {
        val sheet = start(apiKey = apiKey)
        // By default the started intent's extras, including paymentData, are copied back as the
        // result data.
        button.onGooglePayResult(sheet.requestCode, resultCode, data ?: Intent().putExtras(sheet.intent))
        // Sleeps 20 ms per round only while result is null, so a callback gets about 5 seconds
        // (250 × 20 ms) to arrive.
        repeat(250) {
            if (result == null) Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // Throws if the result is missing or is not a Fail.
    private fun fail() = (result!!.second as MFResult.Fail).error.run { statusCode to errorMessage }

    @Test
    fun buttonByAvailability() {
        // When not ready, no activity starts, the button is GONE, and a failure with an empty
        // invoice id is reported.
        assertEquals(null to View.GONE, start(ready = false) to button.visibility)
        val unavailable = activity.getString(R.string.googlepay_status_unavailable)
        assertEquals("" to (ErrorsEnum.GOOGLE_PAY_ERROR.statusCode to unavailable), result!!.first to fail())
        // When ready, the click opens the stub sheet, whose action is ya.PAYMENT_SHEET, and no
        // result is given yet.
        assertEquals("ya.PAYMENT_SHEET" to View.VISIBLE, start().intent.action to button.visibility)
        assertEquals(null, result)
    }

    @Test
    fun paysWithGooglePay() {
        sheet(Activity.RESULT_OK)
        val status = (result!!.second as MFResult.Success).response
        // The gateway stores the invoiceValue sent to ExecutePayment; the test supplies only
        // "12.50" in TransactionInfo, so 12.5 must come from it.
        assertEquals(listOf(invoiceCreated, invoiceCreated, 12.5), listOf(result!!.first, status.invoiceId, status.invoiceValue))
        // The gateway checks the key before the path, so with "other" any call gets 401.
        sheet(Activity.RESULT_OK, "other")
        assertEquals(401 to "Invalid API key", fail())
    }

    @Test
    fun sheetCancelledOrFailed() {
        sheet(Activity.RESULT_CANCELED, data = Intent())
        assertEquals(ErrorsEnum.GOOGLE_PAY_CANCELLED.statusCode, fail().first)
        // 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); the status extra provides the
        // message.
        sheet(1, data = Intent().putExtra("status", "Card declined"))
        assertEquals(ErrorsEnum.GOOGLE_PAY_ERROR.statusCode to "Card declined", fail())
    }
}
