/*
 * Failure details: a numeric status code and an optional, possibly null, message.
 */
package com.cybefen.sdk.entity

class MFError(val statusCode: Int, val errorMessage: String?)
