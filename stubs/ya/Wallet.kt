// Stand-in for Google Pay: Play services' wallet, under its renamed names.
package ya

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.UUID

object w_2 {
    class a_2 {
        fun b(environment: Int) = this
        fun a() = this

        companion object { fun a_3() = a_2() }
    }

    fun a(activity: Activity, options: a_2) = n_2()
}

class n_2 {
    fun s(request: f_2): Task<Boolean> =
        if ((request.json.optJSONArray("allowedPaymentMethods")?.length() ?: 0) > 0) Tasks.forResult(true)
        else Tasks.forException(Exception("Not ready to pay"))

    /**
     * Unlike Google Pay, no payment sheet is shown to the user: the task succeeds at once, with a
     * random UUID as the token and the first allowed method's type.
     */
    fun t(request: k_2): Task<j_2> {
        val type = request.json.getJSONArray("allowedPaymentMethods").getJSONObject(0)["type"]
        val token = JSONObject().put("token", UUID.randomUUID().toString())
        return Tasks.forResult(j_2(JSONObject().put("paymentMethodData", JSONObject().put("type", type).put("tokenizationData", token)).toString()))
    }
}

class f_2(val json: JSONObject) {
    companion object { fun e(json: String) = runCatching { f_2(JSONObject(json)) }.getOrNull() }
}

typealias k_2 = f_2

class j_2(private val json: String) {
    fun g() = json

    companion object { fun e(intent: Intent) = intent.getStringExtra("paymentData")?.let { j_2(it) } }
}

object b_2 {
    fun c(task: Task<j_2>, activity: Activity, requestCode: Int) = activity.startActivityForResult(
        Intent("ya.PAYMENT_SHEET").putExtra("paymentData", task.result.g()), requestCode)

    fun a(intent: Intent?) = intent?.getStringExtra("status")?.let { Status(it) }

    class Status(private val message: String) { fun k() = message }
}
