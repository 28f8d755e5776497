/*
 * Process-wide settings written by MFSDK.init and read by each request.
 */
package com.cybefen.sdk.network

object ConfigManager {
    internal var apiKey = ""
    internal var baseUrl = ""
    internal var testingMode = false

    fun isTestingMode() = testingMode
}
