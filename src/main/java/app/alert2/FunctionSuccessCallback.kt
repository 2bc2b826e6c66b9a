/*
 * Adapts a Kotlin function to a Play services success listener, passing the possibly null location
 * straight through.
 */
package app.alert2

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

class FunctionSuccessCallback(private val callback: (Location?) -> Unit) : OnSuccessListener<Location?> {
    override fun onSuccess(result: Location?) {
        this.callback.invoke(result)
    }
}
