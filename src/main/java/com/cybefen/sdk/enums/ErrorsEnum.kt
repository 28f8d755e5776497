/*
 * Codes and messages reported when Google Pay fails or is cancelled.
 */
package com.cybefen.sdk.enums

enum class ErrorsEnum(val statusCode: Int, val errorMessage: String) {
    GOOGLE_PAY_ERROR(-10, "Google Pay failed"),
    GOOGLE_PAY_CANCELLED(-11, "Google Pay cancelled")
}
