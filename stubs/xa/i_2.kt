// Stand-in for Google Pay: Play services' Task, under its renamed name.
package xa

import android.app.Activity

class i_2<T>(val result: T?, private val exception: Exception? = null) {
    fun b(activity: Activity, listener: (i_2<T>) -> Unit) = listener(this)
    fun q() = exception == null
    fun l() = exception
}
