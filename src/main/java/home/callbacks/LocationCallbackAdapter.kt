package home.callbacks

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.functions.Consumer

class LocationCallbackAdapter(
    private val function: Function1<Location?, Unit>
) : OnSuccessListener<Location?>,
    Consumer<Location?> {
    /**
     * accept and onSuccess both hand the location to the function.
     */
    override fun accept(value: Location?) {
        function(value)
    }

    override fun onSuccess(value: Location?) {
        function(value)
    }
}
