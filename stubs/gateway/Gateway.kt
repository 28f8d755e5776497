// Stand-in for the payment gateway's REST API on 127.0.0.1, in memory. It takes no money: invoices stay unpaid.
package gateway

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class Gateway(apiKey: String) {
    private val sessions = HashMap<String, String>()
    private val invoices = HashMap<String, Double>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val request = JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject
            val id = request["key"]?.asString
            val path = exchange.requestURI.path
            val (code, answer) = when {
                exchange.requestHeaders.getFirst("Authorization") != "Bearer $apiKey" -> error(401, "Invalid API key")
                path.endsWith("UpdateSession") -> UUID.randomUUID().toString()
                    .also { sessions[it] = request["token"].asString }.let { 200 to mapOf("sessionId" to it) }
                path.endsWith("ExecutePayment") -> if (request["sessionId"].asString in sessions) {
                    "${invoices.size + 1}".also { invoices[it] = request["invoiceValue"].asDouble }
                        .let { 200 to mapOf("invoiceId" to it) }
                } else error(400, "Unknown session")
                id in invoices -> 200 to mapOf("invoiceId" to id, "invoiceStatus" to "Unpaid", "invoiceValue" to invoices[id])
                else -> error(404, "Unknown invoice")
            }
            val body = Gson().toJson(answer).toByteArray()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    private fun error(code: Int, message: String) = code to mapOf("statusCode" to code, "errorMessage" to message)
}
