package app.alert2

import android.location.Location
import tasks.ValueConsumer

/**
 * Passes a possibly null location on to the wrapped function as it is.
 */
class FunctionSuccessCallback(private val callback: (Location?) -> Unit) : ValueConsumer<Location?> {
    override fun onSuccess(result: Location?) {
        this.callback.invoke(result)
    }
}
