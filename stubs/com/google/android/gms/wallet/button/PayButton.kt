// Stand-in for Google Pay: Play services' PayButton, a plain button, and ButtonOptions.
package com.google.android.gms.wallet.button

import android.content.Context
import android.widget.Button

class PayButton(context: Context) : Button(context) {
    fun a(options: ButtonOptions) {
        text = "Pay"
    }
}

class ButtonOptions {
    fun b(allowedPaymentMethods: String) = this
    fun a() = this

    companion object { fun M() = ButtonOptions() }
}
