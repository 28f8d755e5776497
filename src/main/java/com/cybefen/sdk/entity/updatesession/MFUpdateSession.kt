/*
 * Request and reply bodies of the UpdateSession call, handled through Gson.
 */
package com.cybefen.sdk.entity.updatesession

class MFUpdateSessionRequest(val sessionId: String, val token: String, val tokenType: String)

class MFUpdateSessionResponse(val sessionId: String)
