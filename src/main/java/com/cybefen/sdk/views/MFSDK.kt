/*
 * Posts JSON to the configured gateway and turns each reply into an MFResult. init stores the key,
 * URL and flag in ConfigManager, and post reads them only when a request's thread runs, so init
 * must come first. Every request runs on its own new thread, and its callback is posted to the
 * main thread. callExecutePayment chains two requests, creating an invoice and then fetching its
 * status.
 */
package com.cybefen.sdk.views

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cybefen.sdk.entity.MFError
import com.cybefen.sdk.entity.executepayment.MFExecutePaymentRequest
import com.cybefen.sdk.entity.executepayment.MFExecutePaymentResponse
import com.cybefen.sdk.entity.paymentstatus.MFGetPaymentStatusResponse
import com.cybefen.sdk.entity.updatesession.MFUpdateSessionRequest
import com.cybefen.sdk.entity.updatesession.MFUpdateSessionResponse
import com.cybefen.sdk.network.ConfigManager
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fail extends MFResult<Nothing>, and because T is out, a Fail fits any MFResult<T>;
 * callExecutePayment passes a Fail from ExecutePayment straight to the status callback this way.
 */
sealed class MFResult<out T> {
    class Success<T>(val response: T) : MFResult<T>()
    class Fail(val error: MFError) : MFResult<Nothing>()
}

object MFSDK {
    fun init(apiKey: String, baseUrl: String, isTestingMode: Boolean) {
        ConfigManager.apply { this.apiKey = apiKey; this.baseUrl = baseUrl; testingMode = isTestingMode }
    }

    fun updateSession(request: MFUpdateSessionRequest, callback: (MFResult<MFUpdateSessionResponse>) -> Unit) =
        post("UpdateSession", request, callback)
}

internal object MFSDKMain {
    fun callExecutePayment(
        activity: Activity, request: MFExecutePaymentRequest, apiLang: String, flag: Boolean,
        onInvoiceCreated: ((String) -> Unit)?, callback: (String, MFResult<MFGetPaymentStatusResponse>) -> Unit
    ) = post<MFExecutePaymentResponse>("ExecutePayment", request) { result ->
        if (result is MFResult.Success) {
            // On failure the status lookup is skipped and the callback gets an empty invoice id
            // with the ExecutePayment error.
            val invoiceId = result.response.invoiceId
            // This runs on the main thread before the status request starts, so the caller learns
            // the id even if that lookup fails.
            onInvoiceCreated?.invoke(invoiceId)
            // The body is {"key": invoiceId}; this nested post starts yet another thread.
            post<MFGetPaymentStatusResponse>("GetPaymentStatus", mapOf("key" to invoiceId)) { callback(invoiceId, it) }
        } else callback("", result as MFResult.Fail)
    }
}

/**
 * reified T lets Gson get T::class.java, and crossinline is needed because the callback runs
 * inside the Thread lambda.
 */
private inline fun <reified T> post(path: String, body: Any, crossinline callback: (MFResult<T>) -> Unit) = Thread {
    val result = try {
        with(URL("${ConfigManager.baseUrl}/$path").openConnection() as HttpURLConnection) {
            // Writing to the output stream with doOutput set makes HttpURLConnection send a POST.
            doOutput = true
            setRequestProperty("Authorization", "Bearer ${ConfigManager.apiKey}")
            outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
            // Any code below 300 is treated as success; otherwise the error body must have
            // statusCode and errorMessage keys to fill MFError.
            if (responseCode < 300) MFResult.Success(Gson().fromJson(inputStream.reader(), T::class.java))
            else MFResult.Fail(Gson().fromJson(errorStream.reader(), MFError::class.java))
        }
    } catch (e: Exception) {
        // Any thrown exception, from I/O or parsing, becomes status -1 with the exception's
        // message.
        MFResult.Fail(MFError(-1, e.message))
    }
    // Success and failure alike reach the callback on the main looper, never on the worker thread.
    Handler(Looper.getMainLooper()).post { callback(result) }
}.start()
